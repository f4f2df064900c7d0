/*
 * Checks every screen by building each activity from the intent its callers would send, resuming
 * it, draining the main looper, and asserting that it did not finish at once and holds the listed
 * views. Failures go into an ErrorCollector instead of stopping the test, so one broken screen
 * does not hide the others. A Timber tree feeds map-listener exceptions into the same collector.
 * The controller of the last opened screen is kept in a field, so the next open or the @After hook
 * pauses, stops and destroys it first. Intents for screens that expose only a static show method
 * are captured by a ContextWrapper that records startActivity instead of launching.
 */
package com.prisator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.prisator.activity.*;
import com.prisator.activitynew.HistoryActionActivity;
import com.prisator.activitynew.PushMessageActivity;
import com.prisator.activitynew.RouteActivity;
import com.prisator.activitynew.SelectZoneActivity;
import com.prisator.api.model.DeviceRouteItem;
import com.prisator.controllers.LoginController;
import com.prisator.model.CountriesList;
import com.prisator.model.Country;
import com.prisator.model.RegistrationProfile;

import java.util.Date;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ErrorCollector;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import timber.log.Timber;

/**
 * Every activity of the manifest is created and resumed with the extras its callers pass, and the
 * views its code looks up are in its layout. Screens behind sign-in run with the demo account.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Gathers assertion failures and exceptions from every screen so the test goes on and reports
     * them all at the end.
     */
    @Rule
    public ErrorCollector errors = new ErrorCollector();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the screen now open, or null once it has been left; opens() and leave() use it
     * to tear down one screen at a time.
     */
    private ActivityController<? extends Activity> screen;

    /**
     * MapView logs and drops what its map listeners throw, the screens' onMapReady among them.
     */
    private final Timber.Tree mapErrors = new Timber.Tree() {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Only entries that carry a throwable and start with the MapView prefix are collected;
            // all other Timber output is ignored.
            if (t != null && message.startsWith("Exception in MapView")) {
                errors.addError(t);
            }
        }
    };

    @Before
    public void plantMapErrors() {
        // Planted for each test and uprooted after it, so the tree never adds to another test's
        // collector.
        Timber.plant(mapErrors);
    }

    @After
    public void leaveLastScreen() {
        // No open follows the last screen of a test, so that screen is torn down here.
        leave();
        Timber.uproot(mapErrors);
    }

    @Test
    public void signedOutScreensOpen() {
        // One profile with hardware support set is shared by all the registration steps below.
        RegistrationProfile profile = new RegistrationProfile("971501234567", "JTTRD3AE5G0057590");
        profile.setHardwareSupports(true);

        opens(new Intent(app, PhoneNumberActivity.class), R.id.countrySpinner, R.id.phoneView);
        // The launcher fetches the countries the registration screens pick from.
        Host.waitFor(() -> !CountriesList.getDefault().getItems().isEmpty());
        opens(new Intent(app, PinActivity.class).putExtra(PinActivity.INTENT_PARAM_PHONE, "971501234567"),
                R.id.pinCode, R.id.retryView);
        opens(new Intent(app, VinActivity.class).putExtra(VinActivity.INTENT_PARAM_PHONE, "971501234567")
                        .putExtra(VinActivity.INTENT_PARAM_COUNTRY_ID, "1")
                        .putExtra(VinActivity.INTENT_PARAM_ACTION, VinActivity.Action.REGISTER),
                R.id.textVin, R.id.nextStep);
        opens(new Intent(app, RegistrationStep1Activity.class)
                        .putExtra(RegistrationStep1Activity.INTENT_PARAM_REGISTRATION_PROFILE, profile)
                        .putExtra(RegistrationStep1Activity.INTENT_PARAM_COUNTRY_ID, "1"),
                R.id.first_name, R.id.citySpinner);
        // Country 2 (Russia) gets the default second step, the UAE its own.
        opens(shown(c -> RegistrationStep2BaseActivity.startInstance(c, Country.guessCountryFromId("2"), profile)),
                R.id.modelSpinner, R.id.plateNumber);
        opens(shown(c -> RegistrationStep2BaseActivity.startInstance(c, Country.guessCountryFromId("1"), profile)),
                R.id.categorySpinner, R.id.regionSpinner);
        opens(new Intent(app, EngineCheckActivity.class)
                        .putExtra(EngineCheckActivity.INTENT_PARAM_REGISTRATION_PROFILE, profile),
                R.id.engineStatusView, R.id.nextStep);
        opens(new Intent(app, VehicleNotFoundActivity.class)
                        .putExtra(VehicleNotFoundActivity.NON_HARDWARE_SUPPORTS_VIN, profile.getVin()),
                R.id.vin, R.id.supportButton);
    }

    @Test
    public void signedInScreensOpen() {
        // Signs in as the demo user before any screen that needs a session is opened.
        LoginController.demo(app);
        DeviceRouteItem route = new DeviceRouteItem();
        route.setId("1");

        // A fresh start asks for the PIN; the demo account's lets the user on to the other screens.
        Activity pinGate = opens(new Intent(app, PinConfirmationActivity.class)
                .putExtra(PinConfirmationActivity.EXTRA_FORCE_PIN_CONFIRMATION, true), R.id.textPin, R.id.btnConfirm);
        ((TextView) pinGate.findViewById(R.id.textPin)).setText("1111");
        // The demo PIN 1111 typed above is submitted; runStartedServices runs what the click
        // started, after which the gate must be finishing.
        pinGate.findViewById(R.id.btnConfirm).performClick();
        Host.runStartedServices();
        assertTrue("PIN accepted", pinGate.isFinishing());

        opens(new Intent(app, StartActivity.class), R.id.drawer_layout, R.id.list_slidermenu);
        opens(new Intent(app, AuthNumbersActivity.class), R.id.toolbarView);
        // Values 0 to 4 of settings_type are each opened in turn in the same activity.
        for (int type = 0; type <= 4; type++) {
            opens(new Intent(app, SettingsActivity.class).putExtra("settings_type", type), R.id.contentView);
        }
        opens(new Intent(app, SupportActivity.class), R.id.list, R.id.reload);
        opens(new Intent(app, WebViewActivity.class), R.id.webView);
        opens(new Intent(app, ActivityRAEula.class), R.id.btnExit, R.id.btnCall);
        opens(new Intent(app, ActivityPush.class).putExtra(ActivityPush.PUSH_MESSAGE, "Hello"), R.id.pushText);
        opens(new Intent(app, ActivityNotification.class).putExtra(ActivityNotification.EXTRA_OFFER_ID, "1"),
                R.id.NotificationViewer_Viewer);
        opens(new Intent(app, ActivityShouldPay.class).putExtra("from", "profile"), R.id.btnPay, R.id.webViewPayment);
        opens(shown(c -> RouteChartActivity.show(c, "1")), R.id.line_view, R.id.statisticsView);
        opens(shown(c -> RouteActivity.show(c, route)), R.id.map, R.id.lyt_footer);
        // The arguments are sample values; only the layout and the map style are checked.
        opens(shown(c -> HistoryActionActivity.show(c, 100, 0, "1", null, new Date(), new LatLng(25.2, 55.3))),
                R.id.map, R.id.txt_title);
        opens(shown(c -> PushMessageActivity.show(c, "Hello")), R.id.txt_message);
        // show takes only a context, so the method reference fits the Consumer as it is.
        opens(shown(SelectZoneActivity::show), R.id.map, R.id.view_draw);
    }

    /**
     * Leaves the screen shown before, as a user going on does, then creates and resumes the
     * intent's activity, lets its main-thread work run and checks that it stays open with the
     * given views.
     */
    @SuppressWarnings("unchecked")
    private Activity opens(Intent intent, int... ids) {
        // The previous screen is paused, stopped and destroyed first, so two screens are never
        // resumed at once and its teardown errors are reported on their own.
        leave();
        String name = intent.getComponent().getShortClassName();
        // checkSucceeds records any failure and returns null, so a failing screen gives the caller
        // null.
        return errors.checkSucceeds(() -> {
            // The class is loaded by the name in the intent's component, so one body serves every
            // screen; the unchecked cast relies on each intent naming an Activity.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, intent).setup();
            Activity activity = screen.get();
            // Draining the main looper runs posted work such as a redirect that would finish the
            // screen after the check.
            shadowOf(Looper.getMainLooper()).idle();
            // On failure the message names the activity the screen started instead, which shows
            // where it sent the user.
            assertFalse(name + " finished, started " + shadowOf(activity).peekNextStartedActivity(),
                    activity.isFinishing());
            for (int id : ids) {
                assertNotNull(name + " lacks " + app.getResources().getResourceEntryName(id), activity.findViewById(id));
            }
            // Only screens whose map view is a MapView get the style check.
            if (activity.findViewById(R.id.map) instanceof MapView) {
                // The screen's own onMapReady has run: it sets the dark style.
                MapboxMap[] map = new MapboxMap[1];
                ((MapView) activity.findViewById(R.id.map)).getMapAsync(ready -> map[0] = ready);
                // getMapAsync must call back at once for a map that is ready; if it has not,
                // map[0] stays null and the assertion reports null as the style.
                assertEquals(name + " map", "mapbox://styles/mapbox/dark-v9", map[0] == null ? null : map[0].getStyleUrl());
            }
            return activity;
        });
    }

    private void leave() {
        if (screen != null) {
            // The field is cleared before teardown, so a failing destroy does not leave it set to
            // be torn down a second time.
            ActivityController<? extends Activity> leaving = screen;
            screen = null;
            errors.checkSucceeds(() -> leaving.pause().stop().destroy());
        }
    }

    /**
     * The intent a screen's own show method starts.
     */
    private Intent shown(Consumer<Context> show) {
        // A one-element array lets the anonymous override hand the intent out, since captured
        // locals must be effectively final.
        Intent[] started = new Intent[1];
        // The wrapper only overrides startActivity(Intent); a show method that starts its screen
        // another way leaves the result null.
        show.accept(new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        });
        // The last intent started, or null when show started none.
        return started[0];
    }
}
