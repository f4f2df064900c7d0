package com.prisator;

import com.facebook.soloader.SoLoader;
import com.prisator.stub.StubServer;

import java.io.IOException;

/**
 * The app under Robolectric: the JVM host has no native library folder, so SoLoader (Fresco's native
 * loader) is put in its test mode before the real start-up runs; every server URL points at the
 * stand-in server on loopback.
 */
public class TestRemotoApplication extends RemotoApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            StubServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
