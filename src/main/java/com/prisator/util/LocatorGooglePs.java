/*
 * Keeps one process-wide fused-location tracker built on Google Play services and feeds its
 * best-known fix to registered LocatorListener objects. The constructor connects the
 * GoogleApiClient, and onConnected then seeds currentLocation from the last known fix, resumes a
 * pending active update run, starts queued sequential tasks and registers a passive listener.
 * requestLocationUpdates runs a throttled high-accuracy burst that stops after 60 s or on the
 * first good-enough fix. SequentialLocationUpdateTask serves one-off requests with their own 60 s
 * timeout. The active, passive and sequential paths all pass better fixes to setCurrentLocation,
 * which notifies listeners, and requests made off the main thread are reposted to the main looper.
 */
package com.prisator.util;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

public class LocatorGooglePs extends Locator implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created during class initialization, so the client starts connecting as soon as the class is
     * first used.
     */
    private static final LocatorGooglePs INSTANCE = new LocatorGooglePs();
    private Location currentLocation;
    private Handler mainLoopHandler = new Handler(Looper.getMainLooper());
    private LinkedHashSet<SequentialLocationUpdateTask> sequentialLocationUpdateTasks = new LinkedHashSet<SequentialLocationUpdateTask>();
    /**
     * Set by the failure paths (connection failure, or the end of an update run with no fix) and
     * cleared whenever a non-null location is adopted.
     */
    private boolean cannotDetermineLocation;
    /**
     * True from construction and from each requestLocationUpdates call until stopLocationUpdates
     * runs; onConnected reads it to resume an update run that was requested before the connection
     * was ready.
     */
    private boolean updateInProgress = false;
    /**
     * Epoch milliseconds of the last active request; it starts at 0, so the first request on a
     * connected client always passes the throttle.
     */
    private long lastLocationUpdatesRequest;
    /**
     * Active fixes go through the single-argument setCurrentLocation, so a good-enough one ends
     * the current burst.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d("Active location listener recieved location: " + locationToString(location));
            if (isBetterLocation(location, currentLocation)) {
                setCurrentLocation(location);
            }
        }
    };

    /**
     * Passive fixes pass activeMode false, so they update listeners without ending an active
     * burst.
     */
    private LocationListener passiveLocationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            Log.d("Passive location listener recieved location: " + locationToString(location));
            if (isBetterLocation(location, currentLocation)) {
                setCurrentLocation(location, false);
            }
        }
    };

    public static LocatorGooglePs getInstance() {
        return INSTANCE;
    }

    /**
     * Package-private and assigned in buildGoogleApiClient, which the constructor must call before
     * connect().
     */
    GoogleApiClient mGoogleApiClient;
    private LocationRequest locationRequest;
    private LocationRequest passiveLocationRequest;
    private List<LocatorListener> listeners = new LinkedList<LocatorListener>();

    private LocatorGooglePs() {
        Log.d("Google play services locator started");
        // Set before connecting so that onConnected starts an active update run as soon as the
        // client is ready.
        updateInProgress = true;
        buildGoogleApiClient();
        mGoogleApiClient.connect();

        // Both requests use a 1000 ms interval; the passive one uses PRIORITY_NO_POWER, so it only
        // receives fixes that other requests produce.
        locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(1000);

        passiveLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_NO_POWER);
        passiveLocationRequest.setInterval(1000);
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Iterates over a copy because the loop removes from the set; every queued task is dropped
        // and its listener is told the request failed.
        for (SequentialLocationUpdateTask sequentialTask : new ArrayList<SequentialLocationUpdateTask>(sequentialLocationUpdateTasks)) {
            sequentialLocationUpdateTasks.remove(sequentialTask);
            if (sequentialTask.listener != null) {
                sequentialTask.listener.onRequestFailed();
            }
        }
        // An earlier fix keeps the locator usable, so only a locator with no fix reports that it
        // cannot determine a location.
        if (currentLocation == null) {
            setCannotDetermineLocation(true);
        }
    }

    @Override
    public void requestLocationUpdateSequential(
            final Order order,
            final LocatorSequentialRequestListener listener) {

        // Re-entering on the main looper keeps the task set and the handler callbacks on one
        // thread.
        if(Looper.myLooper() != Looper.getMainLooper()){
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
        updateInProgress = true;
        // Three cases: a disconnected client starts connecting, and onConnected re-enters this
        // method because updateInProgress is set; a connecting client does nothing for the same
        // reason; a connected client goes on to the throttled request on the main thread.
        if(!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        } else if (!mGoogleApiClient.isConnecting()) {
            if(Looper.myLooper() != Looper.getMainLooper()){
                mainLoopHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        requestLocationUpdates();
                    }
                });
            } else if (mGoogleApiClient.isConnected()){
                // Example: after a request at t=0 with no fix, the next one goes through at t=61
                // s; with a fix it waits until t=180 s. Skipped calls still leave updateInProgress
                // true.
                long now = new Date().getTime();
                // Throttle: retry after 61 s while no location is known, otherwise after 3 min
                if ((currentLocation == null && now - lastLocationUpdatesRequest >= 61 * 1000) ||
                        (currentLocation != null && now - lastLocationUpdatesRequest >= 3 * 60 * 1000)) {
                    Log.d("Location updates requested");
                    lastLocationUpdatesRequest = now;
                    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, locationListener);

                    // The 60 s stop is posted unconditionally, so it still runs even when a
                    // good-enough fix has already stopped the burst.
                    mainLoopHandler.postDelayed(new Runnable() {
                        public void run() {
                            stopLocationUpdates();
                        }
                    }, 60 * 1000);
                }
            }
        }
    }

    private void stopLocationUpdates() {
        Log.d("Location updates stopped");
        // Removing updates needs a connected client; the flag and the no-location notice are
        // updated either way.
        if(mGoogleApiClient!=null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, locationListener);
        }
        updateInProgress = false;
        if (currentLocation == null) {
            setCannotDetermineLocation(true);
        }
    }

    @Override
    public boolean isLocationServicesEnabled() {
        // Reports the client state, and a connection still in progress counts as enabled.
        return mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting();
    }

    /**
     * Only a true value notifies listeners, and clearing the flag is silent. Listeners are
     * iterated from a copy, so one may add or remove listeners inside its callback.
     */
    private void setCannotDetermineLocation(boolean cannotDetermineLocation) {
        this.cannotDetermineLocation = cannotDetermineLocation;
        if (cannotDetermineLocation) {
            List<LocatorListener> listenersSync = new ArrayList<LocatorListener>(listeners);
            for(LocatorListener listener : listenersSync) {
                listener.onCannotDetermineLocation();
            }
        }
    }

    @Override
    public boolean cannotDetermineLocation() {
        return cannotDetermineLocation;
    }

    /**
     * Used for fixes that may be null, such as getLastLocation results; a fix replaces
     * currentLocation only when isBetterLocation prefers it.
     */
    private void setBetterLocationAsCurrent(Location newLoc, Location oldLoc) {
        if (isBetterLocation(newLoc, oldLoc)) {
            setCurrentLocation(newLoc);
        }
    }

    private void setCurrentLocation(Location currentLocation) {
        setCurrentLocation(currentLocation, true);
    }

    /**
     * activeMode true means the fix came from an active or sequential request, so a good-enough
     * fix ends the active burst through stopLocationUpdates. A null location is stored without
     * notifying listeners.
     */
    private void setCurrentLocation(Location currentLocation, boolean activeMode) {
        // Logged before assignment, so locationToString rates the new fix against the previous
        // one.
        Log.v("New location set: " + locationToString(currentLocation));
        this.currentLocation = currentLocation;
        if (currentLocation != null) {
            boolean locationIsGoodEnough = isLocationGoodEnough(currentLocation);
            // Clearing the flag sends no notice; listeners learn of recovery through
            // onLocationUpdated.
            setCannotDetermineLocation(false);
            List<LocatorListener> listenersSync = new ArrayList<Locator.LocatorListener>(listeners);
            for(LocatorListener listener : listenersSync) {
                listener.onLocationUpdated(currentLocation, locationIsGoodEnough);
            }
        }

        if (activeMode && isLocationGoodEnough(currentLocation)) {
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
        // Duplicates are rejected by equals, so each listener is called once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeLocatorListener(LocatorListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns null when logging is off, so it only serves as a log argument; the better/worse
     * label compares with the location stored at call time.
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

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("Google play services locator connected to services");

        // The last known fix is adopted before the burst is resumed, so requestLocationUpdates
        // already applies the 3-minute throttle when that fix exists.
        Location loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        setBetterLocationAsCurrent(loc, currentLocation);
        Log.d("Last location received: " + locationToString(loc));

        if (updateInProgress) {
            requestLocationUpdates();
        }

        if(sequentialLocationUpdateTasks.size()!=0) {
            // The client is now connected, so startRequest registers the task's updates and
            // timeout instead of queuing it again, and the task is then dropped from the queue.
            for (SequentialLocationUpdateTask sequentialTask : new ArrayList<SequentialLocationUpdateTask>(sequentialLocationUpdateTasks)) {
                sequentialTask.startRequest();
                sequentialLocationUpdateTasks.remove(sequentialTask);
            }
        }

        // The passive listener is registered again on every connection.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, passiveLocationRequest, passiveLocationListener);

    }

    /**
     * One-off request that reports through its own listener: the first good-enough fix completes
     * it; otherwise, after 60 s, it completes with the latest fix seen or fails.
     */
    private class SequentialLocationUpdateTask{
        private LocatorSequentialRequestListener listener;
        private LocationRequest sequentialLocRequest;
        /**
         * Latest fix from this task, whether good enough or not, kept so that the timeout can
         * still report something.
         */
        private Location lastKnownSequentuialLocation;

        private LocationListener sequentialLocationListener = new LocationListener() {


            @Override
            public void onLocationChanged(Location location) {
                lastKnownSequentuialLocation = location;
                // Only a good-enough fix ends the task. Updates are removed and the pending
                // timeout is cancelled, so the timeout does not report again; the fix may then
                // become currentLocation.
                if (isLocationGoodEnough(location)) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(
                            mGoogleApiClient, sequentialLocationListener);
                    mainLoopHandler.removeCallbacks(timeoutRequest);
                    if (listener!=null)
                        listener.onRequestComplete(location);
                    setBetterLocationAsCurrent(location, currentLocation);
                }
            }
        };

        private Runnable timeoutRequest = new Runnable() {

            @Override
            public void run() {
                // Removing updates needs a connected client; the listener is told the outcome
                // either way.
                if (mGoogleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(
                            mGoogleApiClient, sequentialLocationListener);
                }
                if (listener!=null) {
                    if (lastKnownSequentuialLocation != null) {
                        listener.onRequestComplete(lastKnownSequentuialLocation);
                    } else {
                        listener.onRequestFailed();
                    }
                }
            }
        };

        public SequentialLocationUpdateTask(Order order, LocatorSequentialRequestListener listener) {
            this.listener = listener;
            sequentialLocRequest = LocationRequest.create();
            // A null order uses balanced power with the request's default intervals. A non-null
            // order sets a 1000 ms interval and a 100 ms fastest interval, with COARSE_FIRST on
            // low power and FINE_FIRST on high accuracy.
            if (order == null) {
                sequentialLocRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            } else {
                switch (order) {
                    case COARSE_FIRST:
                        sequentialLocRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                        break;
                    case FINE_FIRST:
                        sequentialLocRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        break;
                }
                sequentialLocRequest.setFastestInterval(100);
                sequentialLocRequest.setInterval(1000);
            }
        }

        /**
         * Queues itself while the client is not connected so onConnected can start it. The 60 s timeout starts only once
         * updates are actually requested.
         */
        public void startRequest() {
            if (!mGoogleApiClient.isConnected()) {
                sequentialLocationUpdateTasks.add(this);
            }
            // While the client is connecting, nothing more happens here; onConnected later calls
            // startRequest on the queued task.
            if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            } else if (!mGoogleApiClient.isConnecting()) {
                // The timeout is posted just before updates are registered, so every registered
                // request has a pending timeout.
                mainLoopHandler.postDelayed(timeoutRequest, 60 * 1000);
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, sequentialLocRequest, sequentialLocationListener);
            }
        }

    }

    @Override
    public void onConnectionSuspended(int i) {}
}
