/*
 * Exercises the history screens under Robolectric with native graphics: the paged feed with its
 * map images, the calendar filter, a trip's route, chart and sharing, and an event's details
 * opened from the feed and from a push. Two shadows let StartActivity and Fresco run on the JVM.
 * PlayServices reports Play services as present, and NativeMemory keeps Fresco's native buffers in
 * Java arrays. Each test starts a StubServer, signs in a created account or the demo user, and
 * opens drawer item 3 through history. It then uses Host.waitFor and frames to wait for lists,
 * maps and activities. Screens started by a click are built from the Intent that waitForStarted
 * returns.
 */
package com.prisator;

import static com.prisator.Host.frames;
import static com.prisator.Host.openDrawerItem;
import static com.prisator.Host.waitFor;
import static com.prisator.Host.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.prisator.activity.RouteChartActivity;
import com.prisator.activity.StartActivity;
import com.prisator.activitynew.HistoryActionActivity;
import com.prisator.activitynew.RouteActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.api.model.DeviceRouteItem;
import com.prisator.api.model.History;
import com.prisator.api.model.Routes;
import com.prisator.controllers.LoginController;
import com.prisator.entity.CommandInfo;
import com.prisator.entity.Info;
import com.prisator.entity.RemotoOptions;
import com.prisator.server.RemotoConnector;
import com.prisator.service.InternetIntentService;
import com.prisator.stub.StubServer;
import com.prisator.util.DateUtil;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The car's history: the feed with its pages, days and map images, a trip with its route and
 * chart, an event with its details, also as a push opens it; for an account on the stand-in and
 * for the demo user, whose car the stand-in gives a trip yesterday (doors locked on the way) and
 * one today.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HistoryTest.PlayServices.class, HistoryTest.NativeMemory.class},
        instrumentedPackages = {"com.google.android.gms.common", "com.facebook.imagepipeline.memory"})
public class HistoryTest {

    /**
     * HistoryAdapter's row types (getItemViewType).
     */
    private static final int TRIP_ROW = 1;
    // rows() counts this type to check a picked day's events, which is three for yesterday in the
    // demo feed.
    private static final int EVENT_ROW = 3;

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    /**
     * The phone's Google Play services, which StartActivity asks for before it opens the history.
     */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // SUCCESS lets StartActivity's check pass without Play services installed.
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * Fresco's native memory (libimagepipeline, which can't load on the JVM) in Java arrays.
     */
    @Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk")
    public static class NativeMemory {
        /**
         * Blocks keyed by the address handed out for them. A TreeMap is used so that floorEntry
         * can map any address inside a block back to the block holding it.
         */
        private static final TreeMap<Long, byte[]> blocks = new TreeMap<>();
        /**
         * Addresses start at 1048576 (1 << 20) and only grow, so no two blocks get the same key.
         */
        private static long next = 1 << 20;

        /**
         * Every method here is synchronized on the class, because the static map and counter are
         * shared and TreeMap has no locking of its own.
         */
        @Implementation
        protected static synchronized long nativeAllocate(int size) {
            // The block takes the current address and the counter moves past it plus 16 bytes. For
            // example, a first 100-byte allocation moves next to 1048692 and returns 1048692 - 100
            // - 16 = 1048576.
            blocks.put(next, new byte[size]);
            next += size + 16;
            return next - size - 16;
        }

        @Implementation
        protected static synchronized void nativeFree(long address) {
            // Freeing an address that was never handed out removes nothing.
            blocks.remove(address);
        }

        @Implementation
        protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
            // floorEntry finds the block starting at or below the address, and the difference is
            // the offset into its array, so start + 10 reads from index 10.
            Map.Entry<Long, byte[]> block = blocks.floorEntry(address);
            System.arraycopy(block.getValue(), (int) (address - block.getKey()), array, offset, count);
        }

        @Implementation
        protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
            Map.Entry<Long, byte[]> block = blocks.floorEntry(address);
            // Same lookup as the read, with source and destination swapped.
            System.arraycopy(array, offset, block.getValue(), (int) (address - block.getKey()), count);
        }

        @Implementation
        protected static synchronized void nativeMemcpy(long to, long from, int count) {
            // Copying through a temporary array means overlapping source and destination ranges
            // still get the bytes as they were before the copy.
            byte[] bytes = new byte[count];
            nativeCopyToByteArray(from, bytes, 0, count);
            nativeCopyFromByteArray(to, bytes, 0, count);
        }

        @Implementation
        protected static synchronized byte nativeReadByte(long address) {
            Map.Entry<Long, byte[]> block = blocks.floorEntry(address);
            return block.getValue()[(int) (address - block.getKey())];
        }
    }

    @Before
    public void signedOut() throws Exception {
        server = StubServer.start();
        // The app's window is on screen, so its images are visible and load.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        signOut();
    }

    @After
    public void signOut() {
        // Cleared after each test so that the property does not carry into other test classes.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        RemotoOptions.getInstance(app).setSignedIn(false);
        RemotoPreferences.getInstance().setUserCredentials(null, null);
    }

    @Test
    public void feedPagesBackToTheFirstDayWithMapImages() {
        // A new paid account on the StubServer, signed in by confirming its PIN, so its feed holds
        // the trips made below.
        server.addAccount("+971507000001", "4321", "XW8NW000000000701", "Hana", "Karim");
        server.markPaid("+971507000001");
        LoginController.pinConfirmed(app, "+971507000001", "4321", null);
        RemotoApplication.setBG();
        // Each pass sends command 100 and then 102 as the car screen would. Eleven passes give
        // more items than one page of 20.
        for (int i = 0; i < 11; i++) {
            command(100);
            command(102);
        }
        StartActivity start = history();
        RecyclerView list = (RecyclerView) start.findViewById(R.id.list);

        // 11 trips, each a row with its start and stop below, between 12 parkings: 23 items in
        // pages of 20, loaded as the list is scrolled down to its end.
        waitFor(() -> {
            // Scrolling to the last item on each round makes the list ask for the next page.
            // frames lets layout and loading run before the counts are checked.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            frames(start);
            return list.getAdapter().getItemCount() == 45 && rows(list, TRIP_ROW) == 11;
        });
        // Position 44, the last of the 45 items, is the earliest parking, and its address text is
        // checked.
        View first = list.findViewHolderForAdapterPosition(44).itemView;
        assertEquals("25.2048, 55.2708", ((TextView) first.findViewById(R.id.txt_address)).getText().toString());
        // The trips' maps came through RemotoNetworkFetcher and were decoded.
        waitFor(() -> Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().getCount() > 0);
    }

    @Test
    public void calendarPicksADay() {
        StartActivity start = demoHistory();
        RecyclerView list = (RecyclerView) start.findViewById(R.id.list);
        Toolbar toolbar = (Toolbar) start.findViewById(R.id.toolbar);
        // Yesterday in the default time zone, the day of the demo feed's first trip.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);

        // The date action shows the calendar. day() moves it to yesterday's month and finds that
        // day's cell, which is then clicked as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.action_date, 0);
        frames(start);
        day(start.findViewById(R.id.calendar_view), CalendarDay.from(yesterday)).performClick();
        // A picked day leaves only that day's trip with three event rows, the door lock among
        // them, and the subtitle shows the day in long form.
        waitFor(() -> rows(list, TRIP_ROW) == 1 && rows(list, EVENT_ROW) == 3);
        assertEquals(DateUtil.formatLongDate(start, yesterday.getTime()), toolbar.getSubtitle().toString());

        // Clearing the date brings back the whole feed with both trips and removes the subtitle.
        toolbar.getMenu().performIdentifierAction(R.id.action_clear, 0);
        waitFor(() -> rows(list, TRIP_ROW) == 2);
        assertNull(toolbar.getSubtitle());
    }

    @Test
    public void aTripShowsItsRouteAndChartAndSharesThem() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An app that takes shared pictures with text.
        ComponentName share = new ComponentName("com.example.share", "com.example.share.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter(Intent.ACTION_SEND, "image/*"));
        StartActivity start = demoHistory();
        RecyclerView list = (RecyclerView) start.findViewById(R.id.list);
        // Today's trip: 0.92 km from where yesterday's had ended back home, in a minute.
        list.scrollToPosition(1);
        frames(start);
        assertEquals("55 km/h", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.txt_speed)).getText().toString());
        // Clicking the trip row starts RouteActivity. Robolectric does not launch started
        // activities by itself, so the activity is built from the Intent that waitForStarted
        // returns.
        click(start, list, 1);
        RouteActivity route = Robolectric.buildActivity(RouteActivity.class, waitForStarted(start)).setup().get();

        MapboxMap map = map(route);
        // The route's two markers. The first one is tapped at the screen point the map's
        // projection gives for it.
        waitFor(() -> map.getMarkers().size() == 2);
        tap((MapView) route.findViewById(R.id.map), map, map.getMarkers().get(0));
        TextView address = (TextView) route.findViewById(R.id.txt_address);
        // Today's trip started where yesterday's had ended, and went back home.
        waitFor(() -> "25.1972, 55.2744".equals(address.getText().toString()));
        assertEquals("Region 25, 55", ((TextView) route.findViewById(R.id.txt_country)).getText().toString());

        // Sharing starts a chooser. Its EXTRA_INTENT is the share itself, whose text ends with the
        // coordinates as a q= query, with %2C standing for the URL-encoded comma.
        shadowOf(route).clickMenuItem(R.id.action_share);
        Intent shared = waitForStarted(route).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("q=25.2048%2C55.2708"));
        // The share activity registered above must match the inner intent.
        assertFalse(app.getPackageManager().queryIntentActivities(shared, 0).isEmpty());

        route.findViewById(R.id.btn_stat).performClick();
        // The stats button starts RouteChartActivity, which is built the same way from the started
        // Intent.
        RouteChartActivity chart = Robolectric.buildActivity(RouteChartActivity.class, waitForStarted(route)).setup().get();
        ArcProgress score = (ArcProgress) chart.findViewById(R.id.circularPoints);
        // The test waits for the score to reach 100; the chart's shared text then puts that score
        // into the rating string.
        waitFor(() -> score.getProgress() == 100);
        // Mileage is shown in whole kilometres, so the 0.92 km trip shows 1.
        assertEquals("1", text(chart, R.id.mileage));
        shadowOf(chart).clickMenuItem(R.id.action_share);
        shared = waitForStarted(chart).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(String.format(app.getString(R.string.charts_my_rating_is_ld), 100),
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anEventShowsItsDetailsAlsoFromAPush() {
        StartActivity start = demoHistory();
        RecyclerView list = (RecyclerView) start.findViewById(R.id.list);
        // The rows: parking, today's trip, start, stop, parking, yesterday's trip, start, lock.
        click(start, list, 7);
        HistoryActionActivity event = Robolectric.buildActivity(HistoryActionActivity.class, waitForStarted(start))
                .setup().get();
        assertEquals(app.getString(R.string.timeline_door_lock), text(event, R.id.txt_title));
        assertEquals(app.getString(R.string.timeline_event_close_doors), text(event, R.id.txt_descr));
        // The date and time are kept to compare with the same event opened from a push.
        String date = text(event, R.id.txt_date);
        String time = text(event, R.id.txt_time);

        // A push names the event by its id, as the feed has it.
        Routes feed = RemotoConnector.getInstance().api().remoto().feed(System.currentTimeMillis()).blockingFirst();
        DeviceRouteItem trip = feed.getRouteItems().get(3);
        History lock = trip.getEvents().get(1);
        // pushed() captures the Intent that show() starts and builds the activity from it. The
        // copy into a local that is never reassigned lets the lambda below read it, since event is
        // reassigned.
        event = pushed(c -> HistoryActionActivity.show(c, lock.getActionType(), lock.getId(), null, true));
        HistoryActionActivity pushed = event;
        waitFor(() -> date.equals(text(pushed, R.id.txt_date)));
        assertEquals(time, text(event, R.id.txt_time));
        assertEquals(app.getString(R.string.timeline_door_lock), text(event, R.id.txt_title));

        // A towing push carries the towing's date; its route is drawn.
        event = pushed(c -> HistoryActionActivity.show(c, 101, trip.getId(),
                "/Date(" + trip.getDateStart().getTime() + ")/", true));
        assertEquals(app.getString(R.string.timeline_event_towing), text(event, R.id.txt_title));
        assertEquals(DateUtil.formatHistoryDate(app, trip.getDateStart()), text(event, R.id.txt_date));
        MapboxMap map = map(event);
        waitFor(() -> map.getMarkers().size() == 2);
        // Back from a push's screen goes to the app.
        event.onBackPressed();
        assertEquals(StartActivity.class.getName(), waitForStarted(event).getComponent().getClassName());
    }

    /**
     * Starts the app signed in as the demo user and opens the history from the drawer, once its two
     * trips are listed.
     */
    private StartActivity demoHistory() {
        LoginController.demo(app);
        StartActivity start = history();
        RecyclerView list = (RecyclerView) start.findViewById(R.id.list);
        waitFor(() -> rows(list, TRIP_ROW) == 2);
        return start;
    }

    // Drawer item 3 opens the history list. Callers wait for the rows they need themselves.
    private StartActivity history() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        openDrawerItem(start, 3);
        return start;
    }

    /**
     * Sends a command as the car screen does (InternetIntentService 110).
     */
    private void command(int type) {
        // The command is stored on RemotoOptions as the pending post. The intent service is then
        // created and handles action 110 on this thread, so the StubServer has the command when
        // this returns.
        Info info = new Info();
        info.setCommandType(type);
        CommandInfo commandInfo = new CommandInfo();
        commandInfo.setInfo(info);
        RemotoOptions.getInstance(app).setCommandInfoPost(commandInfo);
        Robolectric.buildIntentService(InternetIntentService.class,
                new Intent(app, InternetIntentService.class).putExtra("extra_name_action", 110)).create().handleIntent();
    }

    // Counts adapter items of one view type over the whole adapter, including rows that are not
    // laid out.
    private static int rows(RecyclerView list, int type) {
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows += list.getAdapter().getItemViewType(i) == type ? 1 : 0;
        }
        return rows;
    }

    // Scrolls and runs frames first so that the holder at that position exists;
    // findViewHolderForAdapterPosition returns null for rows that are not laid out.
    private static void click(Activity activity, RecyclerView list, int position) {
        list.scrollToPosition(position);
        frames(activity);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The calendar's cell of that day, in the month it shows.
     */
    private static View day(View calendar, CalendarDay day) {
        ((com.prolificinteractive.materialcalendarview.MaterialCalendarView) calendar).setCurrentDate(day);
        // frames lets the calendar lay out the new month before its cells are searched.
        frames((Activity) calendar.getContext());
        return find(calendar, day);
    }

    // Depth-first search for a shown, enabled DayView whose getDate equals the day. A DayView of
    // another day returns null at once instead of being searched further. setAccessible lets
    // invoke succeed even when the declaring class is not public.
    private static View find(View view, CalendarDay day) {
        if (view.getClass().getSimpleName().equals("DayView") && view.isShown() && view.isEnabled()) {
            try {
                java.lang.reflect.Method date = view.getClass().getMethod("getDate");
                date.setAccessible(true);
                return day.equals(date.invoke(view)) ? view : null;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), day);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static MapboxMap map(Activity activity) {
        // getMapAsync hands the map to a callback, so a one-element array carries it out while
        // waitFor polls until it is set.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private static void tap(MapView view, MapboxMap map, Marker marker) {
        PointF point = map.getProjection().toScreenLocation(marker.getPosition());
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the marker's screen point make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));
        // A single tap is told from a double tap once the double tap's time is over.
        frames((Activity) view.getContext());
    }

    private HistoryActionActivity pushed(java.util.function.Consumer<Context> show) {
        Intent[] started = new Intent[1];
        // A ContextWrapper that records the Intent instead of starting it, so the activity can be
        // built from that Intent with Robolectric.
        show.accept(new android.content.ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                started[0] = intent;
            }
        });
        return Robolectric.buildActivity(HistoryActionActivity.class, started[0]).setup().get();
    }

    // The checked exception for a malformed MIME type is rethrown as an AssertionError.
    // CATEGORY_DEFAULT is added because implicit activity intents given to startActivity match
    // only filters that carry it.
    private static IntentFilter filter(String action, String type) {
        try {
            IntentFilter filter = new IntentFilter(action, type);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            return filter;
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
