// Stand-in for Mapbox 5.5.1's FileSource, the native renderer's (libmapbox-gl) tile and style
// cache, which can't load on the JVM. Compiled into target/classes over the AAR's copy. Nothing is
// fetched or cached, so there is nothing to switch on or off.
package com.mapbox.mapboxsdk.storage;

import android.content.Context;

public class FileSource {

    private static FileSource instance;

    public static synchronized FileSource getInstance(Context context) {
        if (instance == null) {
            instance = new FileSource();
        }
        return instance;
    }

    public void activate() {
    }

    public void deactivate() {
    }
}
