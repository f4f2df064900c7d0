package com.prisator;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric: the JVM host has no native library folder, so SoLoader (Fresco's native
 * loader) is put in its test mode before the real start-up runs.
 */
public class TestRemotoApplication extends RemotoApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
