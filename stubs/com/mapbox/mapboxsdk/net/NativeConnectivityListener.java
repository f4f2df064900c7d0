// Stand-in for Mapbox 5.5.1's NativeConnectivityListener, which tells the native renderer
// (libmapbox-gl, which can't load on the JVM) when the network comes and goes. Compiled into
// target/classes over the AAR's copy. Without a renderer there is no one to tell.
package com.mapbox.mapboxsdk.net;

class NativeConnectivityListener implements ConnectivityListener {

    @Override
    public void onNetworkStateChanged(boolean connected) {
    }
}
