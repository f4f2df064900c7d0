/*
 * Drives the push screens, services and token registration against a StubServer started before
 * each test. Each test first signs in its own paid account through LoginController.pinConfirmed.
 * Screens are built from intents that carry the push extras, checked for their text, then checked
 * by the shared leadsToStart helper for starting StartActivity while finishing. The token test
 * walks the started services until the registration one comes up and runs it. The valet test
 * changes settings with Server.sendRequest and reads them back through valetMode.
 */
package com.prisator;

import static com.prisator.Host.runStartedServices;
import static com.prisator.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.prisator.activity.ActivityNotification;
import com.prisator.activity.ActivityPush;
import com.prisator.activity.StartActivity;
import com.prisator.activitynew.PushMessageActivity;
import com.prisator.controllers.LoginController;
import com.prisator.entity.UserSettings;
import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Server;
import com.prisator.service.MyFirebaseInstanceIDService;
import com.prisator.service.NotificationActionService;
import com.prisator.service.RegistrationIntentService;
import com.prisator.stub.StubServer;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What a push brings: its screens, opened from the extras a push carries, lead on to the start
 * screen; the push token reaches the server; a notification's action turns valet mode off.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void server() throws Exception {
        // Started before each test; each test also uses its own phone number and VIN, so the
        // accounts it adds do not collide with another test's.
        server = StubServer.start();
    }

    @Test
    public void pushScreensShowTheirPushAndLeadToTheStartScreen() {
        // signIn creates the account with PIN 4321, marks it paid and confirms that PIN, so the
        // screens below run with a session.
        signIn("+971501000031", "XW8NW000000001031");

        // The message comes in the PUSH_MESSAGE extra, as a push delivers it; setup() creates,
        // starts and resumes the screen.
        Activity push = Robolectric.buildActivity(ActivityPush.class, new Intent(app, ActivityPush.class)
                .putExtra(ActivityPush.PUSH_MESSAGE, "Your car was started")).setup().get();
        assertEquals("Your car was started", text(push, R.id.pushText));
        // Exit must start StartActivity and finish this screen, which is what leadsToStart checks.
        push.findViewById(R.id.btnExit).performClick();
        leadsToStart(push);

        // Two ways in: the intent show() starts from an existing screen, and one built by
        // fillIntent on a bare intent. Both must show the same message and lead to the start
        // screen on back.
        PushMessageActivity.show(push, "Service is due");
        // getNextStartedActivity pops the intent show() started from the push screen's shadow, so
        // leadsToStart(push) above has already consumed its own.
        Intent shown = shadowOf(push).getNextStartedActivity();
        Intent filled = new Intent(app, PushMessageActivity.class);
        PushMessageActivity.fillIntent(filled, "Service is due");
        for (Intent intent : new Intent[]{shown, filled}) {
            Activity message = Robolectric.buildActivity(PushMessageActivity.class, intent).setup().get();
            assertEquals("Service is due", text(message, R.id.txt_message));
            message.onBackPressed();
            leadsToStart(message);
        }

        // addSpecial returns the offer id the screen loads; the phone number given here is the one
        // the call button dials.
        String offer = server.addSpecial("Winter check", "<p>Free battery check</p>", "+97140000200");
        Activity special = Robolectric.buildActivity(ActivityNotification.class, new Intent(app, ActivityNotification.class)
                .putExtra(ActivityNotification.EXTRA_OFFER_ID, offer)
                .putExtra(ActivityNotification.EXTRA_FROM_PUSH, true)).setup().get();
        // The offer is loaded from the server after setup returns, so the title is polled rather
        // than read at once.
        waitFor(() -> "Winter check".equals(text(special, R.id.NotificationViewer_TextTitle)));
        special.findViewById(R.id.NotificationViewer_ButtonCall).performClick();
        // The call button starts an intent whose data is a tel: URI built from the offer's phone.
        assertEquals("tel:+97140000200", shadowOf(special).getNextStartedActivity().getDataString());
        special.onBackPressed();
        leadsToStart(special);

        // An offer the server no longer has: the spinner goes and the user is told.
        Activity gone = Robolectric.buildActivity(ActivityNotification.class, new Intent(app, ActivityNotification.class)
                .putExtra(ActivityNotification.EXTRA_OFFER_ID, "999")).setup().get();
        // Id 999 was never added, so the load fails; the loading view turning GONE marks the end
        // of that request, after which the toast must exist.
        waitFor(() -> gone.findViewById(R.id.NotificationViewer_Loading).getVisibility() == View.GONE);
        assertNotNull(ShadowToast.getLatestToast());
        // HistoryActionActivity's push form: HistoryTest.anEventShowsItsDetailsAlsoFromAPush.
    }

    @Test
    public void refreshedTokenIsSubscribedOnTheServer() {
        signIn("+971501000032", "XW8NW000000001032");
        // The loop skips any other service the refresh starts and stops at the
        // RegistrationIntentService intent.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        Intent registration;
        do {
            registration = shadowOf(app).getNextStartedService();
        } while (!RegistrationIntentService.class.getName().equals(registration.getComponent().getClassName()));
        // The intent service is run on this thread with the captured intent; runStartedServices
        // then runs what it started before the server is asked for the token list.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        runStartedServices();
        // Exactly one token must be stored for the account, and it must equal the one the Firebase
        // instance reports now.
        assertEquals(Collections.singletonList(FirebaseInstanceId.getInstance().getToken()),
                server.pushTokens("+971501000032"));
    }

    @Test
    public void notificationActionTurnsValetModeOff() {
        signIn("+971501000033", "XW8NW000000001033");
        // Valet mode is switched on through the settings endpoint first, so the notification
        // action has something to turn off.
        Server.sendRequest(new Request(RequestMethod.POST, Method.SETTINGS_SPECIFIED,
                "{\"ModesSettings\":{\"IsValetModeEnabled\":true}}", true));
        assertTrue(valetMode());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 7 is posted so its cancellation can be seen; the same number goes in the
        // intent's id extra.
        notifications.notify(7, new Notification());

        // The type extra 1 selects the action this test expects to turn valet mode off;
        // startCommand runs onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(NotificationActionService.class,
                new Intent(app, NotificationActionService.class).putExtra("type", 1).putExtra("id", 7))
                .create().startCommand(0, 1);
        assertNull(shadowOf(notifications).getNotification(7));
        // The settings change goes out asynchronously, so the server is polled until it reports
        // valet mode off.
        waitFor(() -> !valetMode());
    }

    private void signIn(String phone, String vin) {
        // The PIN 4321 set on the account here is the one confirmed below; markPaid marks the
        // account paid before the sign-in.
        server.addAccount(phone, "4321", vin, "Sara", "Khan");
        server.markPaid(phone);
        LoginController.pinConfirmed(app, phone, "4321", null);
    }

    private static boolean valetMode() {
        // Asks the server on each call, so polling it from waitFor sees the server's current
        // value.
        return Server.sendRequest(new Request(RequestMethod.GET, Method.SETTINGS, true))
                .getResponseObjectOfType(UserSettings.class).getModesSettings().isValetModeEnabled();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void leadsToStart(Activity screen) {
        // getNextStartedActivity pops the intent, so each call consumes one started screen; the
        // screen must also be finishing so it is left behind.
        assertEquals(StartActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
