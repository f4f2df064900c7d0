package com.prisator;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone has Google Play services, which the start screen asks for before it opens a map
 * (history, map) and before it subscribes to pushes. Tests name it with
 * {@code @Config(shadows = ShadowPlayServices.class, instrumentedPackages = "com.google.android.gms.common")};
 * tests sharing a Robolectric sandbox must use this one class, as two shadows of one class clash.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
