package com.prisator;

import static com.prisator.Host.runStartedServices;
import static com.prisator.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.prisator.activity.ActivityShouldPay;
import com.prisator.activity.StartActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.controllers.LoginController;
import com.prisator.entity.RemotoOptions;
import com.prisator.entity.UserProfile;
import com.prisator.stub.StubServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The payment gate: an account whose payment has run out is held on the pay screen, which shows
 * the payment page and lets the user back only out of the app until the server takes the payment.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<ActivityShouldPay> gate;

    @Before
    public void signedOut() throws Exception {
        server = StubServer.start();
        signOut();
    }

    @After
    public void signOut() {
        // The pay screen goes away, and its poll with it.
        if (gate != null) {
            gate.pause();
        }
        // The pop-ups shown go away: the start screen's "pop-up showing" flag is static.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        RemotoOptions.getInstance(app).setSignedIn(false);
        RemotoPreferences.getInstance().setUserCredentials(null, null);
    }

    @Test
    public void a402HoldsTheUserOnThePayScreenUntilPaid() throws Exception {
        ActivityShouldPay pay = gate("+971501000001", "XW8NW000000001001").get();

        pay.findViewById(R.id.btnPay).performClick();
        WebView page = (WebView) pay.findViewById(R.id.webViewPayment);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The pay info's user and sum, on the payment page (the stand-in's).
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/Merchant/Index.aspx?"));
        assertTrue(url, url.contains("OutSum=1000") && url.endsWith("shpUserId=+971501000001"));
        assertTrue(page.isShown());

        // Back leaves the page, then goes to the home screen; the gate stays.
        pay.onBackPressed();
        assertTrue(pay.findViewById(R.id.btnPay).isShown());
        pay.onBackPressed();
        Intent home = shadowOf(pay).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(pay.isFinishing());

        // A profile update still refused with 402 keeps the gate.
        UserProfile.startUpdate();
        runStartedServices();
        assertFalse(pay.isFinishing());

        // Paid: the screen's own profile poll lets the user in.
        server.markPaid("+971501000001");
        Thread.sleep(ActivityShouldPay.PERIOD_UPDATE_INFO);
        waitFor(() -> {
            runStartedServices();
            return pay.isFinishing();
        });
    }

    @Test
    public void payInfoFailureIsShownAndPayCanBeTriedAgain() {
        gate("+971501000002", "XW8NW000000001002");
        ActivityShouldPay pay = gate.get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        WebView page = (WebView) pay.findViewById(R.id.webViewPayment);

        // The user leaves the app and comes back offline.
        gate.pause();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        gate.resume();
        pay.findViewById(R.id.btnPay).performClick();
        waitFor(() -> pay.findViewById(R.id.llPopUpLayout).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(page).getLastLoadedUrl());

        // Online again, Pay is tried again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        pay.findViewById(R.id.btnPay).performClick();
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
    }

    /**
     * A signed-in account whose car is unpaid opens the app: the car screen's first request is
     * refused with 402, and the pay screen it opens is shown.
     */
    private ActivityController<ActivityShouldPay> gate(String phone, String vin) {
        server.addAccount(phone, "4321", vin, "Huda", "Nasser");
        LoginController.pinConfirmed(app, phone, "4321", null);
        RemotoApplication.setBG();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent[] started = new Intent[1];
        waitFor(() -> {
            runStartedServices();
            return (started[0] = shadowOf(start).getNextStartedActivity()) != null;
        });
        assertEquals(ActivityShouldPay.class.getName(), started[0].getComponent().getClassName());
        gate = Robolectric.buildActivity(ActivityShouldPay.class, started[0]).setup();
        return gate;
    }
}
