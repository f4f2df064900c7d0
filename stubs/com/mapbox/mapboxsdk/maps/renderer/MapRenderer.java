// Stand-in for Mapbox 5.5.1's MapRenderer, whose constructor starts the native renderer
// (libmapbox-gl), which can't load on the JVM. Compiled into target/classes over the AAR's copy.
// Nothing is rendered: the lifecycle calls do nothing, as in the library's own base class.
package com.mapbox.mapboxsdk.maps.renderer;

import android.content.Context;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class MapRenderer implements MapRendererScheduler {

    public MapRenderer(Context context, String localIdeographFontFamily) {
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void setOnFpsChangedListener(MapboxMap.OnFpsChangedListener listener) {
    }

    protected void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }
}
