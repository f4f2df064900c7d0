package com.prisator;

import android.support.v4.content.LocalBroadcastManager;

import com.facebook.soloader.SoLoader;
import com.prisator.api.RemotoPreferences;
import com.prisator.entity.RemotoOptions;
import com.prisator.model.CarBrandsList;
import com.prisator.model.CountriesList;
import com.prisator.model.TransmissionTypesList;
import com.prisator.model.base.SharedDatabase;
import com.prisator.service.RemotoServiceEmulator;
import com.prisator.stub.StubServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The app under Robolectric: the JVM host has no native library folder, so SoLoader (Fresco's native
 * loader) is put in its test mode before the real start-up runs; every server URL points at the
 * stand-in server on loopback.
 */
public class TestRemotoApplication extends RemotoApplication {

    static {
        // This host has no network but loopback: names resolve from a hosts file that holds only
        // localhost, so a library's own lookup (Mixpanel looks up its servers at start) fails at
        // once instead of asking the network's resolver.
        try {
            Path hosts = Files.createTempFile("hosts", "");
            Files.write(hosts, "127.0.0.1 localhost\n::1 localhost\n".getBytes(StandardCharsets.US_ASCII));
            System.setProperty("jdk.net.hosts.file", hosts.toString());
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        forgetStoredState();
        try {
            StubServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        forgetDemoCar();
    }

    /**
     * The demo emulator is one object for the process (RemotoServiceEmulator.INSTANCE): its car
     * starts anew with each application, on this application's storage, as in a new process.
     */
    private void forgetDemoCar() {
        RemotoServiceEmulator emulator = RemotoServiceEmulator.INSTANCE;
        clear(RemotoServiceEmulator.class, "mContext", emulator);
        emulator.setContext(this);
        clear(RemotoServiceEmulator.class, "CommandMessage", emulator);
        try {
            Field engine = RemotoServiceEmulator.class.getDeclaredField("engineIsStarted");
            engine.setAccessible(true);
            engine.setBoolean(emulator, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric starts each test with a new application and empty storage but keeps the classes
     * loaded, so the singletons that cache what is stored (options, settings, credentials, the
     * catalogue database and its lists) are dropped, as a new process starts without them.
     */
    static void forgetStoredState() {
        clear(RemotoOptions.class, "instance", null);
        clear(RemotoSettings.class, "instance", null);
        clear(RemotoPreferences.class, "userCredentials", RemotoPreferences.getInstance());
        clear(SharedDatabase.class, "instance", null);
        clear(CountriesList.class, "instance", null);
        clear(CarBrandsList.class, "instance", null);
        clear(TransmissionTypesList.class, "instance", null);
        // Nor do the receivers of screens an earlier test left open hear this test's broadcasts.
        clear(LocalBroadcastManager.class, "mInstance", null);
    }

    private static void clear(Class<?> type, String name, Object owner) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(owner, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
