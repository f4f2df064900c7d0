package com.prisator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.prisator.Host.runStartedServices;
import static com.prisator.Host.waitFor;
import static com.prisator.Host.waitForStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prisator.activity.PhoneNumberActivity;
import com.prisator.activity.PinActivity;
import com.prisator.activity.StartActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.entity.RemotoOptions;
import com.prisator.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-in of an account on the stand-in server, as a user does it: phone number, PIN, start
 * screen. Both request layers reach the stand-in and their answers are shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void server() throws Exception {
        server = StubServer.start();
    }

    @Test
    public void signsInOncePaidAndShowsTheServersData() {
        server.addAccount("+971501110001", "4321", "XW8NW000000000101", "Amal", "Haddad");
        ActivityController<PinActivity> pin = pinScreen("501110001");

        // Not paid yet: the server answers 402 and the user stays on the PIN screen.
        enterPin(pin.get(), "4321");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(pin.get()).getNextStartedActivity());
        assertNull(RemotoPreferences.getInstance().getPhone());

        server.markPaid("+971501110001");
        enterPin(pin.get(), "4321");
        Intent start = waitForStarted(pin.get());
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertEquals("+971501110001", RemotoPreferences.getInstance().getPhone());
        pin.pause();

        StartActivity startActivity = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        // The Retrofit client: the drawer header.
        TextView name = (TextView) startActivity.findViewById(R.id.header_name);
        waitFor(() -> "Amal Haddad".equals(name.getText().toString()));
        assertEquals("Northwind Compact",
                ((TextView) startActivity.findViewById(R.id.header_description)).getText().toString());
        // The old client: the car screen shows the device info (InternetIntentService 101) of
        // the stand-in, whose cars report 42 % fuel.
        TextView fuel = (TextView) startActivity.findViewById(R.id.fuel);
        waitFor(() -> {
            runStartedServices();
            return "42.0".equals(fuel.getText().toString());
        });
    }

    @Test
    public void wrongPinIsRefused() {
        server.addAccount("+971501110002", "4321", "XW8NW000000000102", "Omar", "Saleh");
        server.markPaid("+971501110002");
        ActivityController<PinActivity> pin = pinScreen("501110002");

        enterPin(pin.get(), "1234");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(pin.get()).getNextStartedActivity());
        assertNull(RemotoPreferences.getInstance().getPhone());
        assertFalse(RemotoOptions.getInstance(app).isSignedIn());
    }

    /**
     * Types the national number on the phone screen (the default country, +971) and goes on.
     */
    private ActivityController<PinActivity> pinScreen(String number) {
        Activity phone = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        ((TextView) phone.findViewById(R.id.phoneView)).setText(number);
        // Enabled once the countries have come from the server and the number fits the mask.
        View next = phone.findViewById(R.id.nextStep);
        waitFor(next::isEnabled);
        next.performClick();
        Intent intent = waitForStarted(phone);
        assertEquals(PinActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PinActivity.class, intent).setup();
    }

    /**
     * Types the PIN and confirms it; the progress dialog stays up until the server has answered.
     */
    private void enterPin(PinActivity pin, String digits) {
        ((TextView) pin.findViewById(R.id.pinCode)).setText(digits);
        pin.findViewById(R.id.nextStep).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
