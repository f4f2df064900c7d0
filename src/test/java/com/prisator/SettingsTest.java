/*
 * Exercises each settings section by opening SettingsActivity with a settings_type, changing
 * controls as a user would, then closing and reopening it to check what is read back. Most tests
 * loop over a new server account and the demo account, signing out at the end of each pass so the
 * next one starts clean. The helpers look up views inside the fragment hosted in contentView.
 * After each action, runStartedServices runs the request the change started, so it has landed
 * before the next step. The last test draws an allowed zone on SelectZoneActivity's map with touch
 * events and reopens that screen to compare the saved polygon.
 */
package com.prisator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static com.prisator.Host.frames;
import static com.prisator.Host.openDrawerItem;
import static com.prisator.Host.runStartedServices;
import static com.prisator.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.prisator.activity.SettingsActivity;
import com.prisator.activity.StartActivity;
import com.prisator.activitynew.SelectZoneActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.controllers.LoginController;
import com.prisator.entity.RemotoOptions;
import com.prisator.fragments.SettingsConvenienceFragment;
import com.prisator.stub.StubServer;
import com.prisator.util.DateUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The car settings screens. Each change is saved and reads back the same when the screen is opened
 * again, for an account on the stand-in server and for the demo user.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    /**
     * Controller of the open settings screen: open sets it, close destroys it, and find and the
     * other view helpers read through it.
     */
    private ActivityController<SettingsActivity> screen;

    @Before
    public void signedOut() throws Exception {
        server = StubServer.start();
        signOut();
    }

    @After
    public void signOut() {
        // Clears the sign-in state held in the app options and preferences; it also runs before
        // each test and between the passes of each loop.
        RemotoOptions.getInstance(app).setSignedIn(false);
        RemotoPreferences.getInstance().setUserCredentials(null, null);
    }

    @Test
    public void settingsTabShowsTheSectionsAndOpensEach() {
        signIn("+971509000001");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Drawer item 6 is the one whose tab and tiles the assertions below check.
        openDrawerItem(start, 6);

        TabLayout tabs = (TabLayout) start.findViewById(R.id.tabLayout);
        assertTrue(tabs.isShown());
        // Exactly two tabs: comfort first, notifications second.
        assertEquals(2, tabs.getTabCount());
        assertEquals(app.getString(R.string.settings_comfort_in_auto), tabs.getTabAt(0).getText());
        assertEquals(app.getString(R.string.settings_notification), tabs.getTabAt(1).getText());

        Toolbar toolbar = (Toolbar) ((View) tabs.getParent()).findViewById(R.id.toolbarView);
        // The info action shows a toast with the app version, recognised by its " v. " separator.
        toolbar.getMenu().performIdentifierAction(R.id.action_info, 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" v. "));

        int[] tiles = {R.id.settingsComfort, R.id.settingsNotification, R.id.settingsAuto, R.id.settingsConvenience, R.id.settingsOther};
        // The tile at index i must open SettingsActivity with settings_type i, the numbering
        // open() relies on in the other tests.
        for (int type = 0; type < tiles.length; type++) {
            start.findViewById(tiles[type]).performClick();
            Intent opened = shadowOf(start).getNextStartedActivity();
            assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(type, opened.getIntExtra("settings_type", -1));
        }
    }

    @Test
    public void comfortSettingsAreKept() {
        // Each pass runs the same steps, first for a server account and then for the demo account.
        for (String phone : new String[]{"+971509000002", "demo"}) {
            signIn(phone);
            open(0);
            // Progress 14 reads back as 15 minutes after reopening, so the label is the progress
            // plus one.
            drag(R.id.comfortDurationSb, 14);
            CompoundButton low = (CompoundButton) find(R.id.comfortTempSwh);
            // The expected state is the opposite of the current one, so the check does not depend
            // on the starting value.
            boolean lowOn = !low.isChecked();
            low.performClick();
            runStartedServices();
            click(R.id.comfortTemp2Swh);
            // The high threshold is kept above the low one: -25 °C pulls the low one down to -26.
            drag(R.id.comfortTemp2Sb, 80 + 25);
            find(R.id.comfortAddDayAndTime).performClick();
            // The add button opens a MaterialDialog with a time picker and a day spinner; the
            // preselected day is kept to find its row later.
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((TimePicker) dialog.getCustomView().findViewById(R.id.timePicker)).setHour(6);
            ((TimePicker) dialog.getCustomView().findViewById(R.id.timePicker)).setMinute(45);
            String day = ((Spinner) dialog.getCustomView().findViewById(R.id.spinner)).getSelectedItem().toString();
            // Confirming adds or updates the row for that day; its text is read once the request
            // has run.
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            runStartedServices();
            String time = dayRow(day).getText().toString();

            // Closing and reopening reloads the section from the saved settings, so the checks
            // below see stored values, not the controls' current state.
            reopen(0);
            assertEquals(phone, "15 " + app.getString(R.string.settings_min), text(R.id.comfortDurationTv));
            assertEquals(lowOn, ((CompoundButton) find(R.id.comfortTempSwh)).isChecked());
            assertTrue(((CompoundButton) find(R.id.comfortTemp2Swh)).isChecked());
            // The low bar stores degrees plus 40, so the -26 °C it was pulled down to reads as
            // progress 14.
            assertEquals(-26 + 40, ((SeekBar) find(R.id.comfortTempSb)).getProgress());
            // Progress 105 is the -25 °C position of the high bar given in the comment above.
            assertEquals(80 + 25, ((SeekBar) find(R.id.comfortTemp2Sb)).getProgress());
            assertEquals(time, dayRow(day).getText().toString());
            // The row must not show the off label, which shows a time was stored for that day.
            assertNotEquals(app.getString(R.string.car_off), time);
            close();
            signOut();
        }
    }

    @Test
    public void notificationSettingsAreKept() {
        for (String phone : new String[]{"+971509000003", "demo"}) {
            signIn(phone);
            open(1);
            // Both switches are turned off first, so the towing switch starts from a state in
            // which the dialog appears.
            if (((CompoundButton) find(R.id.notifImpactSwh)).isChecked()) {
                click(R.id.notifImpactSwh);
            }
            if (((CompoundButton) find(R.id.notifEvacuationSwh)).isChecked()) {
                click(R.id.notifEvacuationSwh);
            }
            // Towing while impact alerts are off: the app offers to turn those on too.
            find(R.id.notifEvacuationSwh).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            // Confirming the dialog turns on towing and impact alerts together, which the checks
            // after the reopen expect.
            runStartedServices();
            assertTrue(((CompoundButton) find(R.id.notifEvacuationSwh)).isChecked());
            // Progress 85 is the value that reads back as the maximum label on the impact bar.
            drag(R.id.notifImpactSb, 85);
            // The speed bar needs its switch on, since drag asserts that the bar is shown and
            // enabled.
            if (!((CompoundButton) find(R.id.notifSpeedSwh)).isChecked()) {
                click(R.id.notifSpeedSwh);
            }
            drag(R.id.notifSpeedSb, 150);
            // The expected state is captured as the opposite of the current one before the click
            // flips it.
            boolean autostart = !((CompoundButton) find(R.id.notifAutostartSwh)).isChecked();
            click(R.id.notifAutostartSwh);

            reopen(1);
            assertTrue(phone, ((CompoundButton) find(R.id.notifEvacuationSwh)).isChecked());
            assertTrue(((CompoundButton) find(R.id.notifImpactSwh)).isChecked());
            assertEquals(app.getString(R.string.settings_maximum), text(R.id.notifImpactTv));
            assertEquals(150, ((SeekBar) find(R.id.notifSpeedSb)).getProgress());
            assertEquals(autostart, ((CompoundButton) find(R.id.notifAutostartSwh)).isChecked());
            close();
            signOut();
        }
    }

    @Test
    public void convenienceModesAreKept() {
        for (String phone : new String[]{"+971509000004", "demo"}) {
            signIn(phone);
            open(3);
            // Turning travel mode on opens a dialog; spinner position 2 and 08:30 are chosen, and
            // the day and time labels the screen then shows are kept for the reopen.
            find(R.id.convenienceTravelModeSwh).performClick();
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((Spinner) dialog.getCustomView().findViewById(R.id.spinner)).setSelection(2);
            ((TimePicker) dialog.getCustomView().findViewById(R.id.timePicker)).setHour(8);
            ((TimePicker) dialog.getCustomView().findViewById(R.id.timePicker)).setMinute(30);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            runStartedServices();
            String day = text(R.id.travelDayWeek);
            String time = text(R.id.travelTime);
            // The demo account skips valet mode; only the server account goes through the
            // permission flow.
            if (!phone.equals("demo")) {
                // Valet mode asks for the location permission, then sends the phone's location.
                find(R.id.convenienceValetModeSwh).performClick();
                assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions[0]);
                shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                // The result is delivered by hand with code 104 and both permissions granted,
                // since Robolectric does not answer a permission request by itself.
                screen.get().onRequestPermissionsResult(104, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(((CompoundButton) find(R.id.convenienceValetModeSwh)).isChecked());
                // This host has no Play services, so the app's location request fails and it says
                // so; on a phone the fused location provider answers with the last location.
                ((SettingsConvenienceFragment) section()).updateMyLocation(25.1, 55.2);
                // Runs the request carrying the location, so the reopen reads back the sent
                // latitude.
                runStartedServices();
            }

            reopen(3);
            assertTrue(phone, ((CompoundButton) find(R.id.convenienceTravelModeSwh)).isChecked());
            assertEquals(day, text(R.id.travelDayWeek));
            assertEquals(time, text(R.id.travelTime));
            if (!phone.equals("demo")) {
                assertTrue(((CompoundButton) find(R.id.convenienceValetModeSwh)).isChecked());
                // The latitude is read from the locally held settings after the reopen, within a
                // tolerance of 1e-9.
                assertEquals(25.1, RemotoOptions.getInstance(app).getUserSettings().getModesSettings()
                        .getValetModeParams().getCurrentPhoneLocation().getLat(), 1e-9);
            }
            // Travel mode off again: it locks the comfort settings, and the demo car keeps its
            // settings for the rest of this process.
            click(R.id.convenienceTravelModeSwh);
            // Read from the local options, not from the screen, so the off state must be stored
            // there before close.
            assertFalse(RemotoOptions.getInstance(app).getUserSettings().getModesSettings().isTravelModeEnabled());
            close();
            signOut();
        }
    }

    @Test
    public void careSettingsAreKept() {
        for (String phone : new String[]{"+971509000005", "demo"}) {
            signIn(phone);
            open(2);
            // Lights and turbo timer each ask for confirmation; the positive button applies the
            // change and the following run sends it.
            boolean lights = !((CompoundButton) find(R.id.careTurnLightSwh)).isChecked();
            find(R.id.careTurnLightSwh).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            runStartedServices();
            find(R.id.careTurbotimerSwh).performClick();
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            runStartedServices();
            // The turbo timer bar is enabled only once its switch is on, which drag also requires.
            assertTrue(find(R.id.careTurbotimerSb).isEnabled());
            // Progress 4 reads back as 5 minutes, the same plus-one label as the comfort duration.
            drag(R.id.careTurbotimerSb, 4);
            // Each door switch's expected state is taken before its click flips it.
            boolean unlock = !((CompoundButton) find(R.id.careOpenDoorsShw)).isChecked();
            click(R.id.careOpenDoorsShw);
            boolean lock = !((CompoundButton) find(R.id.careCloseDoorsSwh)).isChecked();
            click(R.id.careCloseDoorsSwh);

            reopen(2);
            assertEquals(phone, lights, ((CompoundButton) find(R.id.careTurnLightSwh)).isChecked());
            assertTrue(((CompoundButton) find(R.id.careTurbotimerSwh)).isChecked());
            assertEquals("5 " + app.getString(R.string.settings_min), text(R.id.careTurbotimerTv));
            assertEquals(unlock, ((CompoundButton) find(R.id.careOpenDoorsShw)).isChecked());
            assertEquals(lock, ((CompoundButton) find(R.id.careCloseDoorsSwh)).isChecked());
            close();
            signOut();
        }
    }

    @Test
    public void utcOffsetIsKept() {
        for (String phone : new String[]{"+971509000006", "demo"}) {
            signIn(phone);
            open(4);
            // Turning on the manual offset makes the spinner's selection count.
            click(R.id.otherTimeZoneSwh);
            ((Spinner) find(R.id.otherTimeZoneSp)).setSelection(5 + 11);
            // frames is called so the spinner's selection is handled before the started services
            // run.
            frames(screen.get());
            runStartedServices();
            if (!phone.equals("demo")) {
                // server.utcDiff is only asked for the server account.
                assertEquals(5, server.utcDiff(phone));
            }

            reopen(4);
            assertTrue(phone, ((CompoundButton) find(R.id.otherTimeZoneSwh)).isChecked());
            assertEquals(5 + 11, ((Spinner) find(R.id.otherTimeZoneSp)).getSelectedItemPosition());
            // Back to the phone's own offset.
            click(R.id.otherTimeZoneSwh);
            if (!phone.equals("demo")) {
                // With the switch off, the server must hold the phone's own offset from
                // DateUtil.getTimeZoneOffset.
                assertEquals(DateUtil.getTimeZoneOffset(), server.utcDiff(phone));
            }
            close();
            signOut();
        }
    }

    @Test
    public void allowedZoneIsDrawnOnTheMapAndKept() {
        signIn("+971509000007");
        open(1);
        // Forced on so the zone setting is active before the zone screen opens.
        if (!((CompoundButton) find(R.id.notifZoneSwh)).isChecked()) {
            click(R.id.notifZoneSwh);
        }
        find(R.id.notifZone).performClick();
        Intent zone = shadowOf(screen.get()).getNextStartedActivity();
        // The settings screen is paused and stopped, as when the map screen comes over it.
        screen.pause().stop();
        ActivityController<SelectZoneActivity> first = Robolectric.buildActivity(SelectZoneActivity.class, zone).setup();
        MapboxMap map = map(first.get());
        // The car is shown; no zone is set yet.
        waitFor(() -> map.getMarkers().size() == 1);
        assertTrue(map.getPolygons().isEmpty());

        // The user circles the zone with a finger.
        first.get().findViewById(R.id.btn_edit).performClick();
        View pad = first.get().findViewById(R.id.view_draw);
        // Event times count up from one uptime base, so the gesture's times are increasing.
        long now = SystemClock.uptimeMillis();
        // 37 points at 10° steps trace a full circle of radius 100 px around the pad centre, DOWN
        // at 0°, MOVE between, UP at 360°; for example i = 9 gives 90°, the point 100 px below the
        // centre.
        for (int i = 0; i <= 36; i++) {
            double angle = Math.toRadians(i * 10);
            float x = (float) (pad.getWidth() / 2 + 100 * Math.cos(angle));
            float y = (float) (pad.getHeight() / 2 + 100 * Math.sin(angle));
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 36 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event comes 20 ms after the previous one, with meta state 0.
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, x, y, 0));
        }
        // The polygon is read before saving, so the reloaded one can be compared point by point.
        List<LatLng> drawn = map.getPolygons().get(0).getPoints();
        assertTrue(drawn.size() > 4);
        shadowOf(first.get()).clickMenuItem(R.id.action_save);
        TextView popup = (TextView) first.get().findViewById(R.id.tvPopUpMessageDetail);
        // The popup text is polled, since the save result arrives after the menu click returns.
        waitFor(() -> app.getString(R.string.alert_settings_saved).equals(popup.getText().toString()));
        first.pause().stop().destroy();

        // A new screen built from the same intent must load and draw the saved zone.
        SelectZoneActivity again = Robolectric.buildActivity(SelectZoneActivity.class, zone).setup().get();
        MapboxMap shown = map(again);
        waitFor(() -> shown.getPolygons().size() == 1);
        // The reloaded points must equal the drawn ones in the same order.
        assertEquals(drawn, shown.getPolygons().get(0).getPoints());
    }

    /**
     * Signs in as the app does once the PIN is confirmed; "demo" is the demo account.
     */
    private void signIn(String phone) {
        if (phone.equals("demo")) {
            LoginController.demo(app);
            return;
        }
        // The VIN ends in the phone's last six digits, so each account has its own: +971509000002
        // gives XW8NW000000000002.
        server.addAccount(phone, "4321", "XW8NW000000" + phone.substring(phone.length() - 6), "Lina", "Aziz");
        server.markPaid(phone);
        LoginController.pinConfirmed(app, phone, "4321", null);
        // The PIN screen has just gone to the background.
        RemotoApplication.setBG();
    }

    /**
     * Opens the section as its tile does and lets the settings load.
     */
    private void open(int type) {
        screen = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class).putExtra("settings_type", type)).setup();
        // The section's load request runs first, then frames lets the screen fill its views before
        // the test reads them.
        runStartedServices();
        frames(screen.get());
    }

    private void reopen(int type) {
        close();
        open(type);
    }

    private void close() {
        // A full teardown, so the next open gets a new activity and fragment.
        screen.pause().stop().destroy();
    }

    private Fragment section() {
        // The section is the fragment in contentView; find and the other helpers look only inside
        // its view.
        return screen.get().getSupportFragmentManager().findFragmentById(R.id.contentView);
    }

    private View find(int id) {
        return section().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    private void click(int id) {
        find(id).performClick();
        // Runs the request the click started, so the change is saved before the next step.
        runStartedServices();
    }

    /**
     * The user drags the bar to the progress and lets go.
     */
    private void drag(int id, int progress) {
        SeekBar bar = (SeekBar) find(id);
        // The bar must be shown and enabled, so a drag on a bar whose switch is off fails here.
        assertTrue(bar.isShown() && bar.isEnabled());
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The listener's start and stop calls wrap setProgress as a real drag does, so code tied
        // to the end of a drag runs.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        // Runs the request sent at the end of the drag before the test goes on.
        runStartedServices();
    }

    private TextView dayRow(String day) {
        ViewGroup days = (ViewGroup) find(R.id.DaysOfWeekContainer);
        // Rows are matched by their day label; the time text sits in the same row.
        for (int i = 0; i < days.getChildCount(); i++) {
            if (day.equals(((TextView) days.getChildAt(i).findViewById(R.id.llDay)).getText().toString())) {
                return (TextView) days.getChildAt(i).findViewById(R.id.llTimeText);
            }
        }
        // No row has that day, which fails the test.
        throw new AssertionError("no row for " + day);
    }

    private static MapboxMap map(Activity activity) {
        // The array takes the map from the async callback; waitFor polls until it is set.
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }
}
