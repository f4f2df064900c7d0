/*
 * Drives the map screen end to end against a StubServer. Each test registers a paid account with a
 * car and signs it in. It opens the map from the start screen's drawer, then checks the
 * MapboxMap's markers, the address views, the geocoder cache table or the shared text. Host
 * supplies the work in between: running started InternetIntentService requests, idling the main
 * looper and polling with waitFor. answer() reads the controller that mapScreen stores, so
 * mapScreen must run before any permission is answered. signOut both clears state before a test
 * and tears the screen down after it.
 */
package com.prisator;

import static com.prisator.Host.runStartedServices;
import static com.prisator.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapzen.android.lost.internal.FusedLocationProviderService;
import com.prisator.activity.StartActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.api.database.RemotoDatabase;
import com.prisator.controllers.LoginController;
import com.prisator.entity.RemotoOptions;
import com.prisator.stub.StubServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The map screen: the car where the server says it is, followed while the screen is open; the
 * phone's own position; the car's address; both positions shared as text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
public class MapTest {

    /**
     * The Robolectric application; the location manager and the shadow used to bind the location
     * service both come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh before each test; mapScreen adds accounts to it, and the first test moves a
     * vehicle on it between polls.
     */
    private StubServer server;
    private ActivityController<StartActivity> screen;

    /**
     * Calls signOut after starting the server so no signed-in flag or credentials left by an
     * earlier test reach mapScreen.
     */
    @Before
    public void signedOut() throws Exception {
        server = StubServer.start();
        signOut();
    }

    @After
    public void signOut() {
        // Pause, stop and destroy run in lifecycle order so the activity ends as Android would end
        // it.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // Both the options flag and the stored credentials are cleared; mapScreen then signs in
        // from a clean state.
        RemotoOptions.getInstance(app).setSignedIn(false);
        RemotoPreferences.getInstance().setUserCredentials(null, null);
    }

    @Test
    public void mapFollowsTheCarShowsThePhoneAndSharesBoth() {
        StartActivity start = mapScreen("+971506000021", "XW8NW000000000621");
        MapboxMap map = map(start);
        // Waits until exactly one marker, the car, is on the map before its position is read.
        waitFor(() -> map.getMarkers().size() == 1);
        // The marker object is kept and read again later, so the test expects this marker to be
        // moved rather than replaced.
        Marker car = map.getMarkers().get(0);
        assertEquals(new LatLng(25.2048, 55.2708), car.getPosition());

        // The app asks where the phone is; the user lets it know, and the phone reports it.
        answer(true);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Pushes a GPS fix at 25.1972, 55.2744 once permission is granted; these coordinates must
        // reappear in the shared text.
        shadowOf(locations).simulateLocation(location(25.1972, 55.2744));

        // The car is driven away; the next poll moves the marker there.
        server.moveVehicle("XW8NW000000000621", 25.0800, 55.1400);
        waitFor(() -> {
            // Each try moves the main looper's clock on by a second, so delayed work posted there
            // runs; waitFor also idles and sleeps 20 ms, for at most 500 tries.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return car.getPosition().equals(new LatLng(25.0800, 55.1400));
        });

        // Sharing asks for storage (for the map picture), which Android 13 and later refuse; the
        // positions are shared as text.
        Toolbar toolbar = (Toolbar) start.findViewById(R.id.toolbar);
        // Runs the share action as a tap on the toolbar item would; the flags argument is 0.
        toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        answer(false);
        // Taken only after answer() has consumed the permission screen's intent, so the next
        // started activity is the share chooser.
        Intent chooser = Host.waitForStarted(start);
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = shared.getStringExtra(Intent.EXTRA_TEXT);
        // Double.toString(25.0800) gives "25.08", hence "(25.08,55.14)" for the moved car; the
        // whole text is the failure message.
        assertTrue(text, text.contains("(25.1972,55.2744)") && text.contains("(25.08,55.14)"));
        // Storage was refused, so no picture is attached as a stream.
        assertNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tappingTheCarShowsItsAddressAndKeepsIt() {
        StartActivity start = mapScreen("+971506000022", "XW8NW000000000622");
        MapboxMap map = map(start);
        waitFor(() -> map.getMarkers().size() == 1);
        MapView mapView = (MapView) start.findViewById(R.id.map);
        // The projection turns the marker's LatLng into screen pixels; a DOWN then UP at that
        // point 50 ms apart is a tap on the car.
        PointF point = map.getProjection().toScreenLocation(map.getMarkers().get(0).getPosition());
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point.x, point.y, 0));

        TextView address = (TextView) start.findViewById(R.id.txt_address);
        // The address text is the car's coordinates written as "25.2048, 55.2708".
        waitFor(() -> "25.2048, 55.2708".equals(address.getText().toString()));
        assertEquals("Region 25, 55", ((TextView) start.findViewById(R.id.txt_country)).getText().toString());
        // The cache is keyed by "lat,lng" without a space; exactly one row means the lookup was
        // stored once. try-with-resources closes the cursor.
        try (Cursor cached = RemotoDatabase.getInstance().getDatabaseOpenHelper().getReadableDatabase()
                .query("GeocoderResponse", null, "location = ?", new String[]{"25.2048,55.2708"}, null, null, null)) {
            assertEquals(1, cached.getCount());
        }
    }

    /**
     * A signed-in account opens the map from the drawer, on a phone that knows where it is.
     */
    private StartActivity mapScreen(String phone, String vin) {
        // Arguments are phone, PIN, VIN, first and last name; markPaid keeps the payment gate
        // away.
        server.addAccount(phone, "4321", vin, "Maha", "Saeed");
        server.markPaid(phone);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled so a fix can be delivered to the app.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The location library's service (LOST, which Mapbox's LocationSource uses), bound by the
        // app as Android would bind it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FusedLocationProviderService.class),
                Robolectric.buildService(FusedLocationProviderService.class).create().get().onBind(new Intent()));

        // Signs in as the PIN screen would on success, with PIN 4321 matching the server account.
        LoginController.pinConfirmed(app, phone, "4321", null);
        RemotoApplication.setBG();
        screen = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = screen.get();
        // Runs the requests the start screen started during setup, so the drawer opens on loaded
        // data.
        runStartedServices();
        // Drawer item id 4 is the map.
        Host.openDrawerItem(start, 4);
        return start;
    }

    /**
     * The user answers the app's last permission request, while the request covers the screen.
     */
    private void answer(boolean grant) {
        // Only the most recent request is answered; answer must follow a request or request is
        // null.
        ShadowActivity.PermissionsRequest request = shadowOf(screen.get()).getLastRequestedPermission();
        // Android's permission screen.
        shadowOf(screen.get()).getNextStartedActivity();
        // One result per requested permission, all granted or all denied.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting also updates the application's permission state, so later permission checks
            // agree with the result.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // The pause and resume around the result mirror the permission screen covering the
        // activity and then leaving it.
        screen.pause();
        screen.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getMapAsync delivers the map in a callback; a one-element array holds it because a lambda
     * can't assign a local.
     */
    private static MapboxMap map(StartActivity start) {
        MapboxMap[] map = new MapboxMap[1];
        ((MapView) start.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Accuracy, wall time and elapsed realtime are all set because Android treats a Location
     * lacking any of them as incomplete.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
