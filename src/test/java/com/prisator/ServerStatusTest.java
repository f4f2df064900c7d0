/*
 * Checks the polling of server status: a signed-in StartActivity starts ServiceStatusUpdate, which
 * sends getServerStatus requests through InternetIntentService. runServices takes the started
 * services from the application shadow, counts the status requests, and the main looper clock is
 * moved on by 30 s to reach the next poll. Server status and the local sign-in state are reset
 * before and after each test by signOut.
 */
package com.prisator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prisator.activity.StartActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.controllers.LoginController;
import com.prisator.entity.RemotoOptions;
import com.prisator.service.InternetIntentService;
import com.prisator.service.ServiceStatusUpdate;
import com.prisator.stub.StubServer;
import com.prisator.util.DateUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The status server's maintenance notice: ServiceStatusUpdate asks it every 30 s while a screen
 * is open, and the start screen shows the notice once the server reports maintenance.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStatusTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Kept across runServices calls, so the status service runs in one instance and keeps its
     * state, as a started service would on a device.
     */
    private ServiceController<ServiceStatusUpdate> statusService;
    /**
     * Counts the getServerStatus requests seen by runServices; the assertions pin the polling
     * schedule to this number.
     */
    private int statusRequests;

    @Before
    public void signedOut() throws Exception {
        server = StubServer.start();
        // Run before the test as well, so it starts signed out with no maintenance status even if
        // an earlier test left one.
        signOut();
    }

    @After
    public void signOut() {
        // Status 0 with no start or end leaves the notice hidden, as the first check below
        // expects.
        server.setServiceStatus(0, null, null);
        RemotoOptions.getInstance(app).setSignedIn(false);
        RemotoPreferences.getInstance().setUserCredentials(null, null);
    }

    @Test
    public void maintenanceNoticeIsShownOnceTheServerReportsIt() {
        server.addAccount("+971506000011", "4321", "XW8NW000000000611", "Nour", "Hamdan");
        server.markPaid("+971506000011");
        LoginController.pinConfirmed(app, "+971506000011", "4321", null);
        RemotoApplication.setBG();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        View notice = controller.get().findViewById(R.id.llAttention);

        // Opening the screen starts the status service; one pass gives exactly one request, and
        // the notice stays hidden.
        runServices();
        assertEquals(1, statusRequests);
        assertEquals(View.GONE, notice.getVisibility());

        String end = "2030-01-01T12:00:00.000Z";
        // Status 2 with a window ending at the end value; the notice must contain that end time as
        // formatted by DateUtil.normalizeServerServiceTime.
        server.setServiceStatus(2, "2030-01-01T10:00:00.000Z", end);
        // Moving the looper clock 30 s fires the next scheduled poll; runServices then serves it,
        // which gives the second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        runServices();
        assertEquals(2, statusRequests);
        assertEquals(View.VISIBLE, notice.getVisibility());
        String text = ((TextView) notice.findViewById(R.id.description)).getText().toString();
        assertTrue(text, text.startsWith("Maintenance work is in progress")
                && text.contains(DateUtil.normalizeServerServiceTime(end)));

        // No screen open: no more requests.
        controller.pause();
        // After pause, the first pass handles anything already queued; then 31 s pass, one more
        // than the interval, and still no third request goes out.
        runServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        runServices();
        assertEquals(2, statusRequests);
    }

    /**
     * Runs what the app has started, as Android would: the status service in one instance, and
     * each request of InternetIntentService.
     */
    private void runServices() {
        // Idle first, so intents posted from the main thread are queued before the loop reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService pops each intent, so the loop also picks up services started while
        // earlier ones were handled and ends when none are left.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (ServiceStatusUpdate.class.getName().equals(name)) {
                if (statusService == null) {
                    statusService = Robolectric.buildService(ServiceStatusUpdate.class, intent).create();
                }
                // withIntent sets the new intent, so each start command sees its own intent while
                // the one service instance keeps its state.
                statusService.withIntent(intent).startCommand(0, 1);
            } else if (InternetIntentService.class.getName().equals(name)) {
                if (intent.getIntExtra(InternetIntentService.EXTRA_EVENT_NAME, -1) == InternetIntentService.EVENT_getServerStatus) {
                    statusRequests++;
                }
                // Each request gets a new IntentService instance and is handled on this thread
                // before the loop goes on.
                Robolectric.buildIntentService(InternetIntentService.class, intent).create().handleIntent();
            }
            // Idle after each intent, so results posted back to the main thread reach the screen
            // before the next one.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
