/*
 * Drives StartActivity in Robolectric against a StubServer started before each test. carScreen
 * signs an account in through LoginController and opens the screen. hold presses a command button
 * long enough for it to fire. shows waits for a view's text and runs started services on each
 * round, because the screen's requests and polls only advance when those services and the main
 * looper run. The screen's controller is kept in a field so signOut can tear it down. signOut also
 * runs from the @Before method, so each test begins with the getInstance options and preferences
 * cleared.
 */
package com.prisator;

import static com.prisator.Host.runStartedServices;
import static com.prisator.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prisator.activity.ActivityShouldPay;
import com.prisator.activity.PhoneNumberActivity;
import com.prisator.activity.StartActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.controllers.LoginController;
import com.prisator.entity.RemotoOptions;
import com.prisator.stub.StubServer;
import com.prisator.ui.RVToggleButton;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The car screen: the car's state from the server, refreshed while the screen is open, and the
 * commands sent by holding its buttons, for an account on the stand-in and for the demo user; the
 * server's refusals of its requests (a changed PIN signs out, an unpaid car opens the pay screen).
 */
@RunWith(RobolectricTestRunner.class)
public class CarTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Set by carScreen and by the demo test; it stays null until then, which signOut checks.
     */
    private ActivityController<StartActivity> screen;

    @Before
    public void signedOut() throws Exception {
        server = StubServer.start();
        // Clears the sign-in flag and credentials an earlier test may have left in these
        // getInstance objects. screen is still null in the new test instance, so nothing is torn
        // down here.
        signOut();
    }

    @After
    public void signOut() {
        if (screen != null) {
            // Ends the screen's lifecycle before its sign-in state is cleared.
            screen.pause().stop().destroy();
        }
        RemotoOptions.getInstance(app).setSignedIn(false);
        RemotoPreferences.getInstance().setUserCredentials(null, null);
    }

    @Test
    public void heldCommandsChangeTheCarAndTheScreenShowsIt() {
        server.addAccount("+971506000001", "4321", "XW8NW000000000601", "Rana", "Aziz");
        server.markPaid("+971506000001");
        StartActivity start = carScreen("+971506000001", "4321");
        RVToggleButton engine = (RVToggleButton) start.findViewById(R.id.engineToggle);
        // engineToggle is held to start and stop the engine. closeDoors is the lock button, and
        // its enabled state follows the doors.
        View lock = start.findViewById(R.id.closeDoors);

        // The stand-in's car: parked, locked, 12.6 V, 42 % fuel, 18 degrees.
        shows(start, R.id.fuel, "42.0");
        // Read only after fuel shows 42.0, the sign that the car's state has arrived.
        assertEquals("12.6", text(start, R.id.voltage));
        assertEquals("18 C\u00B0", text(start, R.id.tempInCar));
        assertFalse(engine.isChecked());
        // Locked already: locking is offered only when the doors are unlocked.
        assertFalse(lock.isEnabled());

        hold(engine);
        // Holding the unchecked toggle starts the engine: voltage rises to 14.2, the toggle
        // becomes checked and the inside temperature reads 22. The status bar only has to end with
        // the event, since other text may come before it.
        shows(start, R.id.voltage, "14.2");
        assertTrue(engine.isChecked());
        assertTrue(text(start, R.id.statusBar).endsWith(" Engine started"));
        assertEquals("22 C\u00B0", text(start, R.id.tempInCar));

        hold(start.findViewById(R.id.blink));
        // Lights and horn change none of the values checked here, so only the status line is
        // awaited.
        waitFor(() -> {
            runStartedServices();
            return text(start, R.id.statusBar).endsWith(" Lights and horn");
        });

        hold(engine);
        // The same button held again stops the engine, and voltage falls back to 12.6.
        shows(start, R.id.voltage, "12.6");
        assertFalse(engine.isChecked());

        // StartActivity's hold-to-unlock, confirmed in its dialog; the screen's own poll shows it.
        hold(start.findViewById(R.id.emergencyUnlock));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> {
            runStartedServices();
            return text(start, R.id.statusBar).endsWith(" Doors unlocked");
        });
        // Unlocked doors make the lock button available; holding it locks them and disables it
        // again.
        assertTrue(lock.isEnabled());

        hold(lock);
        waitFor(() -> {
            runStartedServices();
            return text(start, R.id.statusBar).endsWith(" Doors locked");
        });
        assertFalse(lock.isEnabled());
    }

    @Test
    public void carOfflineOrInServiceIsShownAndCannotBeCommanded() {
        server.addAccount("+971506000004", "4321", "XW8NW000000000604", "Adel", "Mansour");
        server.markPaid("+971506000004");
        server.setOnline("XW8NW000000000604", false);
        StartActivity start = carScreen("+971506000004", "4321");

        // With the car offline the mode bar says so, and each command button checked here is
        // disabled.
        shows(start, R.id.statusModeBar, "No connection with the car");
        assertFalse(start.findViewById(R.id.engineToggle).isEnabled());
        assertFalse(start.findViewById(R.id.blink).isEnabled());
        assertFalse(start.findViewById(R.id.emergencyUnlock).isEnabled());

        // Back online, but the dealer has the car in service mode: the screen's poll shows it.
        server.setOnline("XW8NW000000000604", true);
        server.setServiceMode("XW8NW000000000604", true);
        // The poll picks up the new mode, and the engine toggle stays disabled in service mode as
        // well.
        shows(start, R.id.statusModeBar, "Service mode is on");
        assertFalse(start.findViewById(R.id.engineToggle).isEnabled());
    }

    @Test
    public void demoCommandsChangeTheEmulatorsCar() {
        LoginController.demo(app);
        screen = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = screen.get();
        RVToggleButton engine = (RVToggleButton) start.findViewById(R.id.engineToggle);
        waitFor(() -> {
            runStartedServices();
            return "Demo mode".equals(text(start, R.id.statusBar));
        });

        hold(engine);
        // A single run of started services is enough for a demo command's effect to show, so no
        // polling loop is used here.
        runStartedServices();
        assertEquals(app.getString(R.string.demo_demo_engine_on), text(start, R.id.statusBar));
        assertTrue(engine.isChecked());
        assertEquals(app.getString(R.string.engine_started), text(start, R.id.message).trim());

        hold(start.findViewById(R.id.closeDoors));
        runStartedServices();
        assertEquals(app.getString(R.string.demo_demo_doors_close), text(start, R.id.statusBar));
        // Closing the doors in the demo leaves the engine running.
        assertTrue(engine.isChecked());
    }

    @Test
    public void unpaidCarOpensThePayScreenOnce() {
        server.addAccount("+971506000002", "4321", "XW8NW000000000602", "Sami", "Khalil");
        StartActivity start = carScreen("+971506000002", "4321");
        // A one-element array lets the lambda store the intent it found, because a captured local
        // must be effectively final.
        Intent[] pay = new Intent[1];
        waitFor(() -> {
            runStartedServices();
            return (pay[0] = shadowOf(start).getNextStartedActivity()) != null;
        });
        assertEquals(ActivityShouldPay.class.getName(), pay[0].getComponent().getClassName());
        // No second pay screen is started, and the start screen itself stays open.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertFalse(start.isFinishing());
    }

    @Test
    public void refusedPinSignsOut() {
        server.addAccount("+971506000003", "4321", "XW8NW000000000603", "Lina", "Yousef");
        server.markPaid("+971506000003");
        StartActivity start = carScreen("+971506000003", "4321");
        shows(start, R.id.fuel, "42.0");

        // The PIN is changed elsewhere: the next poll of the car screen is refused.
        server.addAccount("+971506000003", "8765", "XW8NW000000000603", "Lina", "Yousef");
        // The same phone added again with another PIN leaves the client's stored PIN out of date,
        // and that stale PIN is what the test relies on to get the refusal.
        Intent[] phone = new Intent[1];
        waitFor(() -> {
            runStartedServices();
            return (phone[0] = shadowOf(start).getNextStartedActivity()) != null;
        });
        // Every request refused on the way signs out the same way; no other screen opens.
        for (; phone[0] != null; phone[0] = shadowOf(start).getNextStartedActivity()) {
            assertEquals(PhoneNumberActivity.class.getName(), phone[0].getComponent().getClassName());
        }
        // Signing out finishes the screen and clears both the stored phone and the signed-in flag.
        assertTrue(start.isFinishing());
        assertNull(RemotoPreferences.getInstance().getPhone());
        assertFalse(RemotoOptions.getInstance(app).isSignedIn());
    }

    /**
     * Signs in as the PIN screen does on the server's yes, leaves it and opens the start screen.
     */
    private StartActivity carScreen(String phone, String pin) {
        LoginController.pinConfirmed(app, phone, pin, null);
        RemotoApplication.setBG();
        // The start screen is created with no intent, and its controller is kept in screen so
        // signOut can end it.
        screen = Robolectric.buildActivity(StartActivity.class).setup();
        return screen.get();
    }

    /**
     * Holds a button until its progress has gone round, then lets go.
     */
    static void hold(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Idling the main looper for 3100 ms advances Robolectric's clock and runs whatever the
        // button posts in that time. The second uptimeMillis read is therefore 3100 ms after the
        // first. Both events are at (0, 0) with no meta state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void shows(StartActivity start, int id, String expected) {
        // Polls until the view's text equals expected, running started services on each round so
        // the screen's requests can get their answers.
        waitFor(() -> {
            runStartedServices();
            return expected.equals(text(start, id));
        });
    }

    private static String text(StartActivity start, int id) {
        // Every id passed here must belong to a TextView, or the cast throws.
        return ((TextView) start.findViewById(id)).getText().toString();
    }
}
