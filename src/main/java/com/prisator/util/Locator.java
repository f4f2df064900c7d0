package com.prisator.util;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.prisator.RemotoApplication;

import java.util.Date;

/**
 * Request location based on Google Play services availability (FusedLocatorApi vs standard
 * LocationManager based API).
 */
public class Locator {
    /**
     * Derived values: MAX_UPDATING_TIME_MS is 60,000 and MAX_UPDATING_FREQUENCY_MS and
     * SUFFICIENT_RECENCY_MS are both 180,000.
     */
    protected static final float SUFFICIENT_ACCURACY_M = 100;  // 100 meters
    protected static final int UPDATING_INTERVAL = 1000, MINUTE_MS = 60 * 1000,
            MAX_UPDATING_TIME_MS = 1 * MINUTE_MS,
            MAX_UPDATING_FREQUENCY_MS = 3 * MINUTE_MS,
            // the latest available location will be used if it is not older than this threshold
            SUFFICIENT_RECENCY_MS = MAX_UPDATING_FREQUENCY_MS,
            MAX_UPDATING_INTERVAL = 100;
    /**
     * Built at class load. The constructor calls getContext, so the application context must exist
     * before Locator is first touched.
     */
    private static final Locator INSTANCE = new Locator();

    // Falls back to the standard locator when Google Play services cannot be connected
    protected final GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult result) {
                    Log.d("Failed to connect to google play services, using standart locator instead");
                    // From here on every delegating method goes to the standard locator.
                    actualLocator = LocatorStd.getInstance();
                }
            };

    private Locator actualLocator;

    public static Context getContext() {
        return RemotoApplication.getContext();
    }

    protected Locator() {
        boolean gps_is_available = false;

        // Any exception while checking is treated as "not available".
        try {
            int gps_status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext());
            gps_is_available = (gps_status == ConnectionResult.SUCCESS);
        } catch (Exception e) {
            Log.e("Cannot determine google play services availability", e);
        }

        if (gps_is_available) {
            actualLocator = LocatorGooglePs.getInstance();
        } else {
            actualLocator = LocatorStd.getInstance();
        }
    }


    /**
     * Always returns the single instance created at class load.
     */
    public static Locator getInstance() throws IllegalStateException {
        return INSTANCE;
    }

    public void requestLocationUpdateSequential(Order o, LocatorSequentialRequestListener l) {
        actualLocator.requestLocationUpdateSequential(o, l);
    }

    public void requestLocationUpdates() {
        actualLocator.requestLocationUpdates();
    }

    public boolean isLocationServicesEnabled() {
        return actualLocator.isLocationServicesEnabled();
    }

    public boolean cannotDetermineLocation() {
        return actualLocator.cannotDetermineLocation();
    }

    public boolean hasValidCurrentLocation() {
        return actualLocator.hasValidCurrentLocation();
    }

    public Location getCurrentLocation() {
        return actualLocator.getCurrentLocation();
    }

    public void addLocatorListener(LocatorListener listener) {
        actualLocator.addLocatorListener(listener);
    }

    public void removeLocatorListener(LocatorListener listener) {
        actualLocator.removeLocatorListener(listener);
    }

    /**
     * Both limits are strict. A fix 2 min old with 50 m accuracy passes; one 3 min old, or with
     * exactly 100 m, fails. null gives false.
     */
    protected static boolean isLocationGoodEnough(Location location) {
        boolean ok = false;

        if (location != null) {
            long age = new Date().getTime() - location.getTime();
            float accuracy = location.getAccuracy();

            if (age < SUFFICIENT_RECENCY_MS && accuracy < SUFFICIENT_ACCURACY_M) {
                ok = true;
            }
        }

        return ok;
    }

    public enum Order {
        COARSE_FIRST, FINE_FIRST
    }

    public interface LocatorSequentialRequestListener {

        public void onRequestComplete(Location location);

        public void onRequestFailed();
    }

    /**
     * Callback interface used to notify subscribers of any changes in location data.
     */
    public interface LocatorListener {
        /**
         * Called when the location has been determined or updated (to a known value).
         */
        public void onLocationUpdated(Location location, boolean cached);

        public void onCannotDetermineLocation();

    }

    /**
     * Determines whether one Location reading is better than the current Location fix.
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new
     *                            one
     */
    protected static boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean result = false;

        if (location == null) {
            result = false;
        } else if (currentBestLocation == null) {
            // A new location is always better than no location
            result = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // The window is 5 × 60,000 = 300,000 ms either way.
            boolean isSignificantlyNewer = timeDelta > 5 * MINUTE_MS;
            boolean isSignificantlyOlder = timeDelta < -5 * MINUTE_MS;
            boolean isNewer = timeDelta > 0;

            // If it's been more than five minutes since the current location, use the new
            // location
            if (isSignificantlyNewer) {
                result =  true;
                // If the new location is more than five minutes older, it must be worse
            } else if (isSignificantlyOlder) {
                result =  false;
            } else {

                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // More than 200 m worse.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(),
                        currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    result =  true;
                } else if (isNewer && !isLessAccurate) {
                    result =  true;
                } else result = isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
            }
        }
        return result;
    }

    /**
     * Checks whether two providers are the same
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same provider.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
