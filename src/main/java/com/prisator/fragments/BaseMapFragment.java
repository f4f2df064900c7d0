package com.prisator.fragments;

import android.os.Bundle;
import android.view.View;

import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.prisator.R;
import com.prisator.service.MixPanelService;

/**
 * Fragment counterpart of activitynew.BaseMapActivity: hosts the Mapbox map of the fragment's
 * layout (id map) and forwards the fragment lifecycle to it. Subclasses handle map readiness, map
 * clicks and marker clicks.
 */
public abstract class BaseMapFragment extends BaseFragment {
    private MapView mapboxView;
    private MapboxMap mapboxMap;

    /**
     * Initialises Mapbox with the token before the subclass inflates a layout holding the MapView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mapbox.getInstance(getActivity().getApplicationContext(), getString(R.string.mapbox_token));
        MixPanelService.INSTANCE.trackMapOpened();
    }

    /**
     * Subclasses call super first, so the map view is set up before they touch the layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapboxView = (MapView) view.findViewById(R.id.map);
        mapboxView.onCreate(savedInstanceState);
        mapboxView.getMapAsync(this::mapReady);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapboxView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapboxView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapboxView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapboxView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapboxView.onLowMemory();
    }

    /**
     * The map view goes with the fragment's view; the fragment itself may be kept and get a new
     * view later.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapboxView.onDestroy();
        mapboxView = null;
        mapboxMap = null;
    }

    /**
     * May be called after onDestroyView, when there is no map view left to save.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapboxView != null) {
            mapboxView.onSaveInstanceState(outState);
        }
    }

    protected MapboxMap map() {
        return mapboxMap;
    }

    /**
     * Stores the map and installs the click listeners before the subclass hook runs, so map() is
     * non-null inside onMapReady.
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
}
