/*
 * Hosts a Mapbox map for the activities that subclass it. onCreate initializes the Mapbox SDK with
 * the token and records a map-opened event. After setting its layout, the subclass calls
 * onViewSettled, which binds the MapView and requests the map. mapReady then stores the map,
 * applies the dark style, routes marker and map clicks to the abstract handlers and calls
 * onMapReady. Each lifecycle callback is forwarded to the MapView, and drawWayPoints renders a
 * time-ordered route onto the stored map.
 */
package com.prisator.activitynew;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.prisator.R;
import com.prisator.activity.BaseActivity;
import com.prisator.api.model.WayPoint;
import com.prisator.service.MixPanelService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseMapActivity extends BaseActivity {
    /**
     * Set only in onViewSettled, while the lifecycle forwards below dereference it, so a subclass
     * must call onViewSettled from onCreate or onStart throws a NullPointerException.
     */
    private MapView mapboxView;
    /**
     * Null until the asynchronous getMapAsync callback runs mapReady, so map() can return null
     * before then.
     */
    private MapboxMap mapboxMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mapbox.getInstance(this, getString(R.string.mapbox_token));
        MixPanelService.INSTANCE.trackMapOpened();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapboxView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapboxView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapboxView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapboxView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapboxView.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapboxView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapboxView.onSaveInstanceState(outState);
    }

    /**
     * Must run after setContentView, because it looks up the map view in the inflated layout;
     * passing the saved state lets the MapView restore itself.
     */
    protected void onViewSettled(Bundle savedInstanceState) {
        mapboxView = (MapView) findViewById(R.id.map);
        mapboxView.onCreate(savedInstanceState);
        mapboxView.getMapAsync(this::mapReady);
    }

    protected MapboxMap map() {
        return mapboxMap;
    }

    protected MapView mapView() {
        return mapboxView;
    }

    /**
     * Stores the map before calling onMapReady, so subclass code invoked from there can already
     * use map().
     */
    final void mapReady(MapboxMap map) {
        this.mapboxMap = map;
        this.mapboxMap.setStyle("mapbox://styles/mapbox/dark-v9");
        mapboxMap.setOnMarkerClickListener(this::omMarkerClicked);
        mapboxMap.setOnMapClickListener(this::onMapClicked);
        onMapReady();
    }

    protected abstract void onMapReady();

    protected abstract void onMapClicked(LatLng position);

    protected abstract boolean omMarkerClicked(Marker marker);

    /**
     * Sorts the given list in place by time, marks the first point with the parking icon and the
     * last with the car icon, and draws a red polyline of width 5 through the points. Returns
     * bounds covering every point so the caller can fit the camera. Needs a non-empty list, since
     * get(0) is read without a check.
     */
    public LatLngBounds drawWayPoints(List<WayPoint> wayPoints) {
        IconFactory iconFactory = IconFactory.getInstance(this);

        // Ascending by millisecond timestamp, compared with < and > rather than subtraction so
        // large long differences cannot overflow; for example times 300, 100, 200 become 100, 200,
        // 300.
        Collections.sort(wayPoints, (a, b) -> {
            return a.getTime().getTime() > b.getTime().getTime() ? 1 : a.getTime().getTime() < b.getTime().getTime() ? -1 : 0;
        });

        LatLng currentLatLng = new LatLng(wayPoints.get(0).getLatitude(), wayPoints.get(0).getLongitude());
        MarkerOptions markerStart = new MarkerOptions()
                .position(currentLatLng)
                .icon(iconFactory.fromResource(R.drawable.ic_parking));
        map().addMarker(markerStart);

        PolylineOptions polylineOptions = new PolylineOptions();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // Each point extends both the bounds and the line, so the returned bounds cover the whole
        // route.
        for (WayPoint currentWayPoint : wayPoints) {
            LatLng ll = new LatLng(currentWayPoint.getLatitude(), currentWayPoint.getLongitude());
            builder.include(ll);
            polylineOptions.add(ll);
        }
        LatLngBounds routeBounds = builder.build();

        LatLng currentLatLng1 = new LatLng(wayPoints.get(wayPoints.size() - 1).getLatitude(), wayPoints.get(wayPoints.size() - 1).getLongitude());
        MarkerOptions markerFinish = new MarkerOptions()
                .position(currentLatLng1)
                .icon(iconFactory.fromResource(R.drawable.ic_cars));
        map().addMarker(markerFinish);

        polylineOptions
                .add(currentLatLng1)
                .color(ContextCompat.getColor(this, R.color.red))
                .width(5f);
        map().addPolyline(polylineOptions);

        return routeBounds;
    }
}
