/*
 * Keeps one process-wide location tracker on the platform LocationManager and feeds its best-known
 * fix to registered LocatorListener objects. The constructor checks which of the GPS and network
 * providers exist, seeds currentLocation from their last known fixes and registers a passive
 * listener. requestLocationUpdates runs a throttled burst on both providers for 60 s.
 * SequentialLocationUpdateTask runs a one-off request on one provider at a time with a 60 s
 * timeout, and may fall back to the other provider. Every path adopts a fix through
 * setCurrentLocation, which notifies listeners and ends the active burst once a fix is good
 * enough.
 */
package com.prisator.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class LocatorStd extends Locator {

    /**
     * Created during class initialization, so the provider lookup and passive registration happen
     * on first use of the class.
     */
    private static final LocatorStd INSTANCE = new LocatorStd();


    private static final String TAG = "Log - LocatorStd";

    public static LocatorStd getInstance() {
        return INSTANCE;
    }

    private LocationManager manager;
    /**
     * Whether the device has the provider at all, checked once; whether it is switched on is
     * checked separately with isProviderEnabled.
     */
    private boolean hasGpsSupport;
    private boolean hasNetworkSupport;
    /**
     * Epoch milliseconds of the last burst; it starts at 0, so the first call always passes the
     * throttle.
     */
    private long lastLocationUpdatesRequest;
    private Location currentLocation;
    private Handler mainLoopHandler = new Handler(Looper.getMainLooper());
    private boolean cannotDetermineLocation;
    /**
     * Passive fixes go through the same setCurrentLocation as active ones, so a good-enough
     * passive fix also ends an active burst.
     */
    private LocationListener passiveLocationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "Passive location listener recieved location: " + locationToString(location));
            if (isBetterLocation(location, currentLocation)) {
                setCurrentLocation(location);
            }
        }
    };
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, "Active location listener recieved location: " + locationToString(location));
            if (isBetterLocation(location, currentLocation)) {
                setCurrentLocation(location);
            }
        }
    };
    /**
     * Field initializers run before the constructor body, so this list and both listeners exist
     * when the constructor adopts a seed fix.
     */
    private List<LocatorListener> listeners = new LinkedList<LocatorListener>();

    private LocatorStd() {
        Log.d(TAG, "Starting locator");

        manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        hasGpsSupport = manager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
        hasNetworkSupport = manager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER);

        Log.d(TAG, "GPS support enabled: " + hasGpsSupport);

        Location loc;
        // The network fix is adopted whenever present, since currentLocation is still null here;
        // the GPS fix then replaces it only if isBetterLocation prefers it.
        if (hasNetworkSupport) {
            loc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Log.d(TAG, "Last known network location: " + locationToString(loc));
            if (loc != null)
                setCurrentLocation(loc);
        }

        if (hasGpsSupport) {
            loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Log.d(TAG, "Last known gps location: " + locationToString(loc));
            if (isBetterLocation(loc, currentLocation)) {
                setCurrentLocation(loc);
            }
        }

        // PASSIVE_PROVIDER exists from API level 8; the passive listener asks for fixes at most
        // every 60000 ms and 100 m.
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 60000, 100, passiveLocationListener);
        }
    }

    @Override
    public void requestLocationUpdateSequential(
            final Order order,
            final LocatorSequentialRequestListener listener) {

        // requestLocationUpdates without a Looper argument delivers callbacks on the calling
        // thread's looper, so registering from the main thread keeps all listener callbacks and
        // handler timeouts on one thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainLoopHandler.post(new Runnable() {

                @Override
                public void run() {
                    requestLocationUpdateSequential(order, listener);
                }
            });
        } else {
            new SequentialLocationUpdateTask(order, listener).startRequest();
        }
    }

    @Override
    public void requestLocationUpdates() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainLoopHandler.post(new Runnable() {

                @Override
                public void run() {
                    requestLocationUpdates();
                }
            });
        } else {
            // Example: after a burst at t=0 with a fix known, no further burst starts until t=180
            // s; with no fix the next burst may start at t=61 s, just after the 60 s stop.
            long now = new Date().getTime();
            // Throttle: retry after 61 s while no location is known, otherwise after 3 min
            if ((currentLocation == null && now - lastLocationUpdatesRequest >= 61 * 1000) ||
                    (currentLocation != null && now - lastLocationUpdatesRequest >= 3 * 60 * 1000)) {
                Log.d(TAG, "Location updates requested");
                lastLocationUpdatesRequest = now;
                // Zero minimum time and distance, so every fix from each supported provider
                // reaches locationListener.
                if (hasNetworkSupport)
                    manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                if (hasGpsSupport)
                    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

                // The stop is posted unconditionally, so it still runs even when a good-enough fix
                // has already stopped the burst.
                mainLoopHandler.postDelayed(new Runnable() {
                    public void run() {
                        stopLocationUpdates();
                    }
                }, 60 * 1000);
            }
        }
    }

    private void stopLocationUpdates() {
        Log.d(TAG, "Location updates stoped");
        // Only the active listener is removed; the passive and sequential listeners stay
        // registered.
        manager.removeUpdates(locationListener);
        if (currentLocation == null) {
            setCannotDetermineLocation(true);
        }
    }

    @Override
    public boolean isLocationServicesEnabled() {
        // A provider counts only if the device has it and it is currently switched on.
        boolean networkEnabled = hasNetworkSupport && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = hasGpsSupport && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return networkEnabled || gpsEnabled;
    }

    /**
     * Only true notifies listeners; iterating over a copy lets a listener add or remove listeners
     * during its callback.
     */
    private void setCannotDetermineLocation(boolean cannotDetermineLocation) {
        this.cannotDetermineLocation = cannotDetermineLocation;
        if (cannotDetermineLocation) {
            List<LocatorListener> listenersSync = new ArrayList<Locator.LocatorListener>(listeners);
            for (LocatorListener listener : listenersSync) {
                listener.onCannotDetermineLocation();
            }
        }
    }

    @Override
    public boolean cannotDetermineLocation() {
        return cannotDetermineLocation;
    }

    /**
     * Logged before assignment, so the better/worse label compares with the previous fix. A null
     * location is stored without notice, and a good-enough fix ends the burst even when it came
     * from the passive or sequential path.
     */
    private void setCurrentLocation(Location currentLocation) {
        Log.v(TAG, "New location set: " + locationToString(currentLocation));
        this.currentLocation = currentLocation;

        if (currentLocation != null) {
            boolean locationIsGoodEnough = isLocationGoodEnough(currentLocation);
            // Recovery is signalled through onLocationUpdated rather than by a separate notice.
            setCannotDetermineLocation(false);
            List<LocatorListener> listenersSync = new ArrayList<Locator.LocatorListener>(listeners);
            for (LocatorListener listener : listenersSync) {
                listener.onLocationUpdated(currentLocation, locationIsGoodEnough);
            }
        }

        if (isLocationGoodEnough(currentLocation)) {
            stopLocationUpdates();
        }
    }

    @Override
    public boolean hasValidCurrentLocation() {
        return isLocationGoodEnough(currentLocation);
    }

    @Override
    public Location getCurrentLocation() {
        return currentLocation;
    }

    @Override
    public void addLocatorListener(LocatorListener listener) {
        // The equality check keeps a listener from being called twice per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeLocatorListener(LocatorListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns null when logging is disabled, so it only serves as a log argument.
     */
    private String locationToString(Location location) {
        String description = null;
        if (Log.LOG_ENABLED) {
            if (location == null) {
                description = "unknown";
            } else {
                boolean isGoodEnough = isLocationGoodEnough(location);
                boolean isBetter = isBetterLocation(location, currentLocation);
                description = (isGoodEnough ? "good " : "bad ") + (isBetter ? "better " : "worse ") + location.toString();
            }
        }
        return description;
    }

    /**
     * One-off request that listens to one provider at a time, each with a 60 s timeout; the first
     * good-enough fix completes it. Example: FINE_FIRST with GPS and network enabled listens to
     * GPS for 60 s, then to network for 60 s, then calls onRequestFailed, so the listener hears
     * back within about 120 s.
     */
    private class SequentialLocationUpdateTask {

        /**
         * Snapshots taken at construction, so later provider switches do not change the fallback
         * decisions.
         */
        private boolean gpsEnabled;
        private boolean networkEnabled;
        private Order order;
        private LocatorSequentialRequestListener listener;

        /**
         * Mark which provider phase is running, so the timeout and proceedLocation know which
         * listener to remove.
         */
        private boolean fineInProgress;
        private boolean coarseInProgress;

        /**
         * Both provider listeners share proceedLocation, so a fix from either ends the task the
         * same way.
         */
        private LocationListener fineLocationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(Location location) {
                proceedLocation(location);
            }
        };

        private LocationListener coarseLocationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(Location location) {
                proceedLocation(location);
            }
        };

        /**
         * One Runnable serves both phases, so removeCallbacks in proceedLocation cancels whichever
         * timeout is pending. After a GPS timeout, FINE_FIRST falls back to network when network
         * is enabled; after a network timeout, COARSE_FIRST falls back to GPS when GPS is enabled.
         * In every other case the listener is told the request failed.
         */
        private Runnable timeoutRequest = new Runnable() {

            @Override
            public void run() {
                if (fineInProgress) {
                    fineInProgress = false;
                    manager.removeUpdates(fineLocationListener);
                    if (order == Order.FINE_FIRST && networkEnabled) {
                        requestCoarse();
                    } else {
                        if (listener != null)
                            listener.onRequestFailed();
                    }
                } else if (coarseInProgress) {
                    coarseInProgress = false;
                    manager.removeUpdates(coarseLocationListener);
                    if (order == Order.COARSE_FIRST && gpsEnabled) {
                        requestFine();
                    } else {
                        if (listener != null)
                            listener.onRequestFailed();
                    }
                }
            }
        };

        public SequentialLocationUpdateTask(Order order, LocatorSequentialRequestListener listener) {
            this.order = order;
            this.listener = listener;
            gpsEnabled = hasGpsSupport && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = hasNetworkSupport && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }

        public void startRequest() {
            // Only FINE_FIRST and COARSE_FIRST start a phase. FINE_FIRST without GPS enabled
            // starts with network; COARSE_FIRST without an enabled network provider starts with
            // GPS.
            if (order == Order.FINE_FIRST) {
                if (gpsEnabled) {
                    requestFine();
                } else {
                    requestCoarse();
                }
            } else if (order == Order.COARSE_FIRST) {
                if (hasNetworkSupport) {
                    if (networkEnabled) {
                        requestCoarse();
                    } else {
                        requestFine();
                    }
                } else {
                    requestFine();
                }
            }
        }

        private void requestFine() {
            fineInProgress = true;
            // Each phase posts its own 60 s timeout before registering updates with zero minimum
            // time and distance.
            mainLoopHandler.postDelayed(timeoutRequest, 60 * 1000);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, fineLocationListener);
        }

        private void requestCoarse() {
            coarseInProgress = true;
            mainLoopHandler.postDelayed(timeoutRequest, 60 * 1000);
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, coarseLocationListener);
        }

        private void proceedLocation(Location location) {
            // A fix that is not good enough is ignored, and the phase keeps listening until its
            // timeout.
            if (isLocationGoodEnough(location)) {
                if (fineInProgress) {
                    fineInProgress = false;
                    manager.removeUpdates(fineLocationListener);
                }
                if (coarseInProgress) {
                    coarseInProgress = false;
                    manager.removeUpdates(coarseLocationListener);
                }
                // Cancelled after the updates are removed, so the timeout cannot report again
                // after the listener has been told.
                mainLoopHandler.removeCallbacks(timeoutRequest);
                if (listener != null)
                    listener.onRequestComplete(location);
                // The fix is also offered to the shared locator state, which can end an active
                // burst through setCurrentLocation.
                if (isBetterLocation(location, currentLocation)) {
                    setCurrentLocation(location);
                }
            }
        }
    }
}
