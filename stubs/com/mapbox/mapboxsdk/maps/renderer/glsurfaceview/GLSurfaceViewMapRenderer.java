// Stand-in for Mapbox 5.5.1's GLSurfaceViewMapRenderer, which draws the map through OpenGL on a
// GLSurfaceView thread; the JVM host has no GL surface. Compiled into target/classes over the AAR's
// copy. It starts no GL thread and reports the surface as created once the view is attached, which
// is what lets MapView set up its MapboxMap.
package com.mapbox.mapboxsdk.maps.renderer.glsurfaceview;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.mapbox.mapboxsdk.maps.renderer.MapRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLSurfaceViewMapRenderer extends MapRenderer implements GLSurfaceView.Renderer {

    public GLSurfaceViewMapRenderer(Context context, GLSurfaceView glSurfaceView, String localIdeographFontFamily) {
        super(context, localIdeographFontFamily);
        glSurfaceView.post(() -> onSurfaceCreated(null, null));
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public void requestRender() {
    }

    @Override
    public void queueEvent(Runnable runnable) {
        runnable.run();
    }
}
