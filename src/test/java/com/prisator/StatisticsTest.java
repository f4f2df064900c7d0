package com.prisator;

import static com.prisator.Host.frames;
import static com.prisator.Host.openDrawerItem;
import static com.prisator.Host.waitFor;
import static com.prisator.Host.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.prisator.activity.StartActivity;
import com.prisator.adapters.GraphPeriodAdapter;
import com.prisator.controllers.LoginController;
import com.prisator.entity.CommandInfo;
import com.prisator.entity.Info;
import com.prisator.entity.RemotoOptions;
import com.prisator.service.InternetIntentService;
import com.prisator.stub.StubServer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The statistics screen: the week's score bars, a day's chart behind its bar, the motivational
 * message and sharing the score; from the stand-in for an account, from the emulator for the
 * demo user.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private ActivityController<StartActivity> shown;

    @Before
    public void server() throws Exception {
        server = StubServer.start();
    }

    @Test
    public void weekAndDayScoresAndTheServersMessage() {
        server.addAccount("+971507000002", "4321", "XW8NW000000000702", "Nour", "Haddad");
        LoginController.pinConfirmed(app, "+971507000002", "4321", null);
        RemotoApplication.setBG();
        // Unpaid, the message is refused (402); the next statistics screen asks for it again.
        statistics();
        waitFor(() -> RemotoOptions.getInstance(app).getMotivationMessage().needsUpdate());
        server.markPaid("+971507000002");
        command(100);
        // Driven 19.1 km from home.
        server.moveVehicle("XW8NW000000000702", 25.0800, 55.1400);
        command(102);
        View screen = statistics();
        View week = screen.findViewById(R.id.WeekFragment);
        View day = screen.findViewById(R.id.DayFragment);

        // The one trip of the week scores full marks on its day and for the week.
        ArcProgress weekScore = (ArcProgress) week.findViewById(R.id.circularPoints);
        waitFor(() -> weekScore.getProgress() == 100);
        assertEquals("19", ((TextView) week.findViewById(R.id.mileage)).getText().toString());
        TextView message = (TextView) week.findViewById(R.id.motionMessage);
        TextView message2 = (TextView) week.findViewById(R.id.motionMessage2);
        waitFor(() -> "You sent your car 2 commands this week.".equals(message2.getText().toString()));
        assertEquals("Keep it up! ", message.getText().toString());

        tap(week, Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        assertEquals(1, ((ViewFlipper) screen.findViewById(R.id.flipper)).getDisplayedChild());
        assertEquals(100, ((ArcProgress) day.findViewById(R.id.circularPoints)).getProgress());
        assertEquals("19", ((TextView) day.findViewById(R.id.mileage)).getText().toString());
        assertEquals("Keep it up! You sent your car 2 commands this week.",
                ((TextView) day.findViewById(R.id.motionMessage)).getText().toString());

        // Storage is asked for first; the score is shared once the user allows it.
        ((Toolbar) screen.findViewById(R.id.toolbarView)).getMenu().performIdentifierAction(R.id.action_share, 0);
        StartActivity start = (StartActivity) screen.getContext();
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        start.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent shared = waitForStarted(start).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(String.format(app.getString(R.string.charts_my_rating_is_ld), 100),
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The week pager reaches back to the week in which the history starts, also when it starts on
     * a Saturday.
     */
    @Test
    public void weekPagesReachAHistoryStartingOnASaturday() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.WEEK_OF_YEAR, -2);
        start.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        start.set(Calendar.HOUR_OF_DAY, 10);
        assertEquals(3, new GraphPeriodAdapter(app, start.getTime(), 1, null).getCount());
    }

    @Test
    public void demoWeekComesFromTheEmulator() {
        LoginController.demo(app);
        View screen = statistics();
        View week = screen.findViewById(R.id.WeekFragment);
        waitFor(() -> ((ArcProgress) week.findViewById(R.id.circularPoints)).getProgress() > 0);

        // The emulator has driven every day until today, none after: tomorrow's bar is empty.
        int today = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        if (today < 6) {
            tap(week, today + 1);
            assertEquals(0, ((ViewFlipper) screen.findViewById(R.id.flipper)).getDisplayedChild());
        }
        // It drives one of its three routes a day: 65 min at 40 km/h, 75 min at 35 km/h or 90 min
        // at 50 km/h.
        tap(week, today);
        String mileage = ((TextView) screen.findViewById(R.id.DayFragment).findViewById(R.id.mileage)).getText().toString();
        assertTrue(mileage, Arrays.asList("43", "75").contains(mileage));
    }

    /**
     * Starts the app, leaving the one started before, and opens the statistics from the drawer;
     * the screen's view.
     */
    private View statistics() {
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        shown = Robolectric.buildActivity(StartActivity.class).setup();
        openDrawerItem(shown.get(), 2);
        return shown.get().getSupportFragmentManager().findFragmentByTag("StatisticFragment").getView();
    }

    /**
     * Taps the bar of a day of the week, which starts on Sunday, 00:00 UTC (0 Sunday).
     */
    private static void tap(View week, int day) {
        View bars = week.findViewById(R.id.bar_view);
        float x = bars.getWidth() * (day + 0.5f) / 7;
        long time = SystemClock.uptimeMillis();
        bars.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        bars.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 10, 0));
        frames((StartActivity) week.getContext());
    }

    /**
     * Sends a command as the car screen does (InternetIntentService 110).
     */
    private void command(int type) {
        Info info = new Info();
        info.setCommandType(type);
        CommandInfo commandInfo = new CommandInfo();
        commandInfo.setInfo(info);
        RemotoOptions.getInstance(app).setCommandInfoPost(commandInfo);
        Robolectric.buildIntentService(InternetIntentService.class,
                new Intent(app, InternetIntentService.class).putExtra("extra_name_action", 110)).create().handleIntent();
    }
}
