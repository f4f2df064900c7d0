/*
 * Shows one device route on a map, taking the whole DeviceRouteItem as a parcelable extra. When
 * BaseMapActivity reports the map ready, the route's waypoints are requested on the io scheduler
 * and drawn on the main thread. The camera is then fitted to their bounds, and that camera update
 * is kept so the find-car button can return to it. Tapping a marker opens a footer with the
 * marker's icon and a reverse-geocoded address, and tapping the map closes it. Share snapshots the
 * map and offers it, with a text of start and end links, through a chooser. Each subscription is
 * passed to register.
 */
package com.prisator.activitynew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.transition.Scene;
import android.support.transition.TransitionManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.activity.RouteChartActivity;
import com.prisator.api.model.DeviceRouteItem;
import com.prisator.api.model.WayPoint;
import com.prisator.api.util.GeoUtil;
import com.prisator.entity.RemotoOptions;
import com.prisator.server.RemotoConnector;
import com.prisator.service.MixPanelService;
import com.prisator.ui.UiUtils;
import com.prisator.util.GoogleAnaliticsUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class RouteActivity extends BaseMapActivity {

    /**
     * show stores the whole DeviceRouteItem under this key, not just an id, and onCreate reads it
     * back.
     */
    private static final String PARAMETER_ROUTE_ID = "parameter.route_id";
    private DeviceRouteItem routeItem;
    /**
     * Stays null until drawRoute runs, so the find-car button does nothing before the route is
     * drawn.
     */
    private CameraUpdate cameraUpdate;
    private View footer;
    private TextView country;
    private TextView address;
    private AppCompatImageView pin;
    /**
     * Wraps the scene layout; footerToggle animates the footer's height change within it.
     */
    private Scene scene;

    private enum FooterState {
        EXPANDED,
        HIDDEN
    }

    public static void show(Context context, DeviceRouteItem item) {
        Intent intent = new Intent(context, RouteActivity.class);
        intent.putExtra(PARAMETER_ROUTE_ID, item);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        onViewSettled(savedInstanceState);

        footer = findViewById(R.id.lyt_footer);
        country = (TextView) findViewById(R.id.txt_country);
        address = (TextView) findViewById(R.id.txt_address);
        pin = (AppCompatImageView) findViewById(R.id.img_pin);
        scene = new Scene((ViewGroup) findViewById(R.id.lyt_scene));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.btn_findcar).setOnClickListener(view -> {
            if (cameraUpdate != null) {
                map().moveCamera(cameraUpdate);
            }
        });
        // The listener reads routeItem only when clicked, so it may be set later in onCreate.
        findViewById(R.id.btn_stat)
                .setOnClickListener(view -> RouteChartActivity.show(this, routeItem.getId()));

        // update, the stat button and the share text all read this, so it must be set before any
        // of them runs.
        routeItem = getIntent().getParcelableExtra(PARAMETER_ROUTE_ID);

        MixPanelService.INSTANCE.trackRouteOpened();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        // Respond to a click on the "Up" arrow button in the app bar
        case android.R.id.home:
            onBackPressed();
            break;
        // The share item from the map menu starts the snapshot-and-send flow.
        case R.id.action_share:
            share();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onMapReady() {
        update();
    }

    @Override
    protected void onMapClicked(LatLng latLng) {
        // A tap on empty map closes the footer that a marker tap opened.
        footerToggle(FooterState.HIDDEN);
    }

    @Override
    protected boolean omMarkerClicked(Marker marker) {
        // The footer opens and the camera centres on the marker before the address lookup
        // finishes.
        footerToggle(FooterState.EXPANDED);
        map().animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        // The pin shows the same bitmap as the tapped marker's icon.
        pin.setImageBitmap(marker.getIcon().getBitmap());
        LatLng latlng = marker.getPosition();
        // The reverse geocode runs on the io scheduler and the result is applied on the main
        // thread. Errors clear the address text, so the footer shows no earlier marker's address.
        Disposable disposable = GeoUtil.positionToLocalAddress(latlng.getLatitude(), latlng.getLongitude())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(localAddress -> {
                    address.setText(localAddress.getAddress());
                    country.setText(localAddress.getRegion());
                }, throwable -> {
                    address.setText("");
                    country.setText("");
                });
        register(disposable);
        return true;
    }

    /**
     * Height 0 collapses the footer, and WRAP_CONTENT sizes it to its content. The params are set
     * back on the view, and TransitionManager.go animates the change within the scene.
     */
    private void footerToggle(FooterState newState) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) footer.getLayoutParams();
        switch (newState) {
        case HIDDEN:
            lp.height = 0;
            break;
        case EXPANDED:
            lp.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            break;
        default:
            break;
        }
        footer.setLayoutParams(lp);
        TransitionManager.go(scene);
    }

    private void update() {
        // Requests the waypoints for routeItem's id. Errors are ignored, so the map keeps what it
        // showed, and cameraUpdate stays null if nothing was drawn before.
        Disposable disposable = RemotoConnector.getInstance()
                .api()
                .remoto()
                .route(routeItem.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(wayPoints -> drawRoute(wayPoints),throwable -> {
                    // do nothing;
                });
        register(disposable);
    }

    /**
     * Clears earlier drawings first; drawWayPoints returns the bounds that the camera is fitted
     * to, with a 56 dp margin converted to pixels.
     */
    final void drawRoute(List<WayPoint> route) {
        map().clear();
        LatLngBounds latLngBounds = drawWayPoints(route);
        int padding = UiUtils.dip2px(56);
        this.cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, padding);
        map().moveCamera(cameraUpdate);
    }

    private void share() {
        // On API 23 and later, sharing stops when checkPermission(105) returns false; no check
        // runs here on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!checkPermission(105)) {
                return;
            }
        }
        // All sharing work happens in the snapshot callback, once the map bitmap is ready.
        map().snapshot(bitmap -> {
            // Google Analytics tracks the share only for demo users, while MixPanel tracks every
            // share.
            if (RemotoOptions.getInstance(RemotoApplication.getContext()).isDemoUser()) {
                GoogleAnaliticsUtil.trackRouteShared();
            }
            MixPanelService.INSTANCE.trackRouteShared();
            String msg_body = getSharedRouteText();

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("image/*");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg_body);
            emailIntent.putExtra("sms_body", msg_body);
            // The image is attached only if permission 105 is already held, checked with no
            // dialog, and saving succeeds; otherwise the share is text only.
            if (checkPermissionWithoutDialog(105)) {
                Uri uri = saveImageLocally(bitmap);
                if (null != uri) {
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                }
            }
            startActivity(Intent.createChooser(emailIntent, "Sharing Options"));

        });
    }

    /**
     * insertImage returns the stored image's content URI as a string, or null on failure; null is
     * passed back so the caller leaves out the stream.
     */
    private Uri saveImageLocally(Bitmap bitmap) {
        String bmpFile = MediaStore.Images.Media
                .insertImage(getContentResolver(), bitmap, "title", null);
        if (bmpFile == null) {
            return null;
        }
        return Uri.parse(bmpFile);
    }

    /**
     * Builds the share text from the route's start and end points, each as a map query link with
     * latitude and longitude joined by an encoded comma (%2C).
     */
    private String getSharedRouteText() {
        LatLng start = new LatLng(routeItem.getLocationStart().lat, routeItem.getLocationStart().lng); // start of route
        LatLng end = new LatLng(routeItem.getLocationEnd().lat, routeItem.getLocationEnd().lng); // end of route

        return "" +
                getString(R.string.map_i_drove_from) + " http://maps.google.com/maps?" +
                "q=" + start.getLatitude() +
                "%2C" + start.getLongitude() +
                " " + getString(R.string.map_to) + " http://maps.google.com/maps?" +
                "q=" + end.getLatitude() +
                "%2C" + end.getLongitude();
    }
}
