/*
 * Shows the user's own position and a vehicle's position on one map, and shares both. Once the map
 * is ready, toggleLocations asks for location permission, reads one device fix into myLocation,
 * and starts polling the server for the vehicle's position every five seconds. Each vehicle fix
 * moves a single marker smoothly, and showLocations moves the camera to fit whichever positions
 * are known. Tapping the marker opens a footer with the reverse-geocoded address, and tapping the
 * map closes it. The share action takes a map snapshot and sends both positions as text, adding
 * the image only when storage permission is granted.
 */
package com.prisator.fragments;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.transition.Scene;
import android.support.transition.TransitionManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationSource;
import com.mapbox.services.android.telemetry.location.LocationEngine;
import com.mapbox.services.android.telemetry.location.LocationEngineListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsListener;
import com.mapbox.services.android.telemetry.permissions.PermissionsManager;
import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.activity.StartActivity;
import com.prisator.api.util.GeoUtil;
import com.prisator.entity.RemotoOptions;
import com.prisator.server.RemotoConnector;
import com.prisator.service.MixPanelService;
import com.prisator.ui.DrawerArrowDrawable;
import com.prisator.ui.UiUtils;
import com.prisator.util.GoogleAnaliticsUtil;
import com.prisator.util.LocationUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

public class MyLocationFragment extends BaseMapFragment implements PermissionsListener {

    private View footer;
    private TextView country;
    private TextView address;
    private AppCompatImageView pin;
    /**
     * Replaced on every toggleGps call. It is the object that forwards the answer to the
     * location-permission request back to onPermissionResult or onExplanationNeeded.
     */
    private PermissionsManager permissionsManager;

    private LocationEngine locationEngine;
    /**
     * Non-null once enableLocation has activated the engine. onPause and onHiddenChanged check it
     * to decide whether to deactivate the engine, and then clear it.
     */
    private LocationEngineListener locationEngineListener;

    /**
     * Created on the first vehicle fix and reused afterwards; later fixes only animate its
     * position.
     */
    private Marker vehicleMarker;

    private Scene scene;

    private LatLng myLocation;
    private LatLng vehicleLocation;

    /**
     * Set only by onMapReady. Until then, onResume and unhiding skip polling because drawPoint
     * needs the map.
     */
    private boolean mapReady;
    /**
     * Makes the camera follow only the first vehicle fix after each toggleLocations, so the
     * five-second polls do not keep pulling the view back.
     */
    private boolean vehicleLocationShown;

    /**
     * The storage permission has been answered (BaseLoginActivity.shareMap): the share goes out,
     * with the map picture only if it was granted.
     */
    private final BroadcastReceiver shareMapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Passing true skips the permission check in share; the check inside the snapshot
            // callback still decides whether the image is attached.
            share(true);
        }
    };

    public static MyLocationFragment newInstance() {
        return new MyLocationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver stays active through
        // pause, resume, hide and show.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(shareMapReceiver,
                new IntentFilter("com.prisator.service.permission.ACTION_PERMISSION_SHARE_MAP"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout has its own toolbar, so the activity's bar is hidden while this fragment is
        // shown; onHiddenChanged shows it again when the fragment is hidden.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_location, container, false);
    }
 

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.map);

        DrawerArrowDrawable drawerArrowDrawable = new DrawerArrowDrawable(getActivity());
        drawerArrowDrawable.setColor(R.color.main_text_color);

        toolbar.setNavigationIcon(drawerArrowDrawable);
        // The host activity must be a StartActivity, or the cast throws.
        toolbar.setNavigationOnClickListener(view1 -> ((StartActivity) getActivity()).openSlidingMenu());
        toolbar.setTitle(R.string.car_map);

        toolbar.getMenu()
                .findItem(R.id.action_share)
                .setOnMenuItemClickListener(item -> share(false));

        footer = view.findViewById(R.id.lyt_footer);
        country = view.findViewById(R.id.txt_country);
        address = view.findViewById(R.id.txt_address);
        pin = view.findViewById(R.id.img_pin);
        // footerToggle changes the footer height and then runs a transition on this scene, so the
        // change is animated.
        scene = new Scene((ViewGroup) view.findViewById(R.id.lyt_scene));


        view.findViewById(R.id.btn_findcar).setOnClickListener(v -> toggleLocations());

        // Created here but only activated in enableLocation, once permission and location services
        // are confirmed.
        locationEngine = new LocationSource(getActivity());



    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts vehicle polling on every resume. Before the map is ready it is skipped, because
        // onMapReady starts polling itself.
        if (mapReady) {
            vehicleLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field stays set even after the listener has removed itself on its first fix, so the
        // engine is still deactivated here.
        if (locationEngineListener != null) {
            locationEngine.removeLocationEngineListener(locationEngineListener);
            locationEngine.deactivate();
            locationEngineListener = null;
        }
        dispose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(shareMapReceiver);
        if (locationEngineListener != null) {
            locationEngine.removeLocationEngineListener(locationEngineListener);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Hiding does the same teardown as onPause, and showing does the same restart as onResume.
        // This matters because fragments switched by hide/show are not paused.
        if (hidden) {
            if (actionBar != null) {
                actionBar.show();
            }
            dispose();
            if (locationEngineListener != null) {
                locationEngine.removeLocationEngineListener(locationEngineListener);
                locationEngine.deactivate();
                locationEngineListener = null;
            }
        } else {
            if (actionBar != null) {
                actionBar.hide();
            }
            if (mapReady) {
                vehicleLocation();
            }
        }
    }

    @Override
    protected void onMapReady() {
        // The flag is set before toggleLocations, so any resume or unhide from now on restarts
        // polling.
        mapReady = true;
        toggleLocations();
    }


    @Override
    protected void onMapClicked(LatLng position) {
        footerToggle(FooterState.HIDDEN);
    }

    @Override
    protected boolean omMarkerClicked(Marker marker) {
        footerToggle(FooterState.EXPANDED);
        map().animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        // The footer pin shows the same icon bitmap as the tapped marker.
        pin.setImageBitmap(marker.getIcon().getBitmap());


        LatLng latLng = marker.getPosition();
        // The address lookup runs on the io scheduler and updates the views on the main thread. On
        // an error both fields are cleared, so the footer never shows the address of an earlier
        // marker.
        Disposable disposable = GeoUtil.positionToLocalAddress(latLng.getLatitude(), latLng.getLongitude())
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


        // Returning false lets the map's default marker-click handling run as well.
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // permissionsManager is created in toggleGps(), which is what issued the request arriving
        // here.
        // After recreation it is null until onMapReady() calls toggleGps(), which checks again.
        if (permissionsManager != null) {
            permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onExplanationNeeded(List<String> permissionsToExplain) {
        Toast.makeText(getActivity(), "This app needs location permissions in order to show its functionality.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionResult(boolean granted) {
        if (granted) {
            enableLocation();
        }
    }



    /**
     * Runs at map ready and on the find-car button. Resetting the flag before polling makes the
     * next vehicle fix frame the camera again.
     */
    private void toggleLocations() {
        toggleGps();
        vehicleLocationShown = false;
        vehicleLocation();
    }

    private void vehicleLocation() {
        // Earlier subscriptions are cleared before subscribing, so repeated calls from resume,
        // unhide and the find-car button leave only one poll running.
        dispose();
        Disposable disposable = RemotoConnector.getInstance()
                .api()
                .remoto()
                .devicesLocation()
                .repeatWhen(completed -> completed.delay(5, TimeUnit.SECONDS))
                .retryWhen(errors -> errors.delay(5, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    vehicleLocation = new LatLng(resp.getLatitude(), resp.getLongitude());
                    drawPoint();
                }, throwable -> {

                });
        register(disposable);
    }

    private void footerToggle(FooterState state) {
        // The footer's parent must be a ConstraintLayout, or this cast throws.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) footer.getLayoutParams();
        switch (state) {
            case EXPANDED:
                layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                break;
            case HIDDEN:
                layoutParams.height = 0;
                break;
        }
        footer.setLayoutParams(layoutParams);
        TransitionManager.go(scene);
    }

    private void drawPoint() {
        if (vehicleLocation != null) {
            // A new marker is placed at the vehicle's position, so its first animation starts and
            // ends at the same point and shows no movement.
            if (vehicleMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(vehicleLocation);

                markerOptions.icon(IconFactory.getInstance(getActivity()).fromResource(R.drawable.ic_cars));
                vehicleMarker = map().addMarker(markerOptions);
            }

            // ObjectAnimator sets the marker's "position" property on each frame, using values
            // from LatLngEvaluator. The 5000 ms duration equals the poll delay, so the marker
            // keeps gliding from one fix to the next.
            ValueAnimator markerAnimator = ObjectAnimator.ofObject(vehicleMarker, "position",
                    new LatLngEvaluator(), vehicleMarker.getPosition(), vehicleLocation);
            markerAnimator.setDuration(5000);
            markerAnimator.start();

            // The camera is moved only once after each toggleLocations; see vehicleLocationShown.
            if (!vehicleLocationShown) {
                vehicleLocationShown = true;
                showLocations();
            }
        }
    }

    private void toggleGps() {
        permissionsManager = new PermissionsManager(this);
        if (!PermissionsManager.areLocationPermissionsGranted(getActivity())) {
            // The answer arrives in onRequestPermissionsResult, which passes it to
            // permissionsManager; that in turn calls onPermissionResult, and a grant leads to
            // enableLocation.
            requestPermissions(new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, 0);
        } else {
            enableLocation();
        }
    }

    @SuppressWarnings({"MissingPermission"})
    private void enableLocation() {
        // When location services are off, only the dialog is shown and the engine stays inactive.
        // Nothing here retries later; the find-car button runs toggleGps again.
        if (!LocationUtil.isLocationServiceEnabled(getActivity())) {
            LocationUtil.showGpsDisabledDialog(getActivity());
        } else {
            locationEngine.activate();

            // Check if user has granted location permission
            if (ActivityCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                // The last known fix positions the camera at once, before any fresh update
                // arrives.
                Location lastLocation = locationEngine.getLastLocation();
                if (lastLocation != null) {
                    myLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    showLocations();
                }
            }

            locationEngineListener = new LocationEngineListener() {
                @Override
                public void onConnected() {
                    // Updates are requested only after the engine reports that it is connected.
                    locationEngine.requestLocationUpdates();
                }

                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                        showLocations();
                        // The listener removes itself after its first non-null fix, so myLocation
                        // changes once per enableLocation. The map's own location layer, enabled
                        // below, keeps tracking the device.
                        locationEngine.removeLocationEngineListener(this);
                    }
                }
            };

            locationEngine.addLocationEngineListener(locationEngineListener);
            map().setMyLocationEnabled(true);
        }
    }



    private void showLocations(){
        // With both points known, the camera fits both with 56 dp of padding. With only one known,
        // it centres on that point at zoom 15. With neither, the camera stays where it is.
        if (myLocation != null && vehicleLocation != null) {
            LatLngBounds latLngBounds = new LatLngBounds.Builder()
                    .include(myLocation)
                    .include(vehicleLocation)
                    .build();
            map().moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, UiUtils.dip2px(56)));
        } else if (vehicleLocation != null) {
            map().moveCamera(CameraUpdateFactory.newLatLngZoom(vehicleLocation, 15));
        } else if (myLocation != null) {
            map().moveCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15));
        }

    }


    private boolean share(boolean permissionAnswered) {
        // On API 23 and above, if checkPermission returns false the share does not happen now. It
        // happens later, when shareMapReceiver calls share(true).
        if (permissionAnswered || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ((StartActivity) getActivity()).checkPermission(106)) {
            // The snapshot is taken asynchronously. The share intent is built and the chooser
            // opened only inside this callback, once the bitmap exists.
            map().snapshot(bitmap -> {

                // The Google Analytics event is sent only for demo users; the MixPanel event is
                // sent on every share.
                if (RemotoOptions.getInstance(
                        RemotoApplication.getContext()).isDemoUser()) {
                    GoogleAnaliticsUtil.trackMapShared();
                }
                MixPanelService.INSTANCE.trackMapShared();

                String msg_body = getSharedLocationText();

                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("image/*");
                // The recipient list holds one empty address and the subject is empty, so the
                // chosen app leaves both for the user to fill in.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg_body);
                // The same text is also put under "sms_body", for messaging apps that read that
                // extra instead of EXTRA_TEXT.
                emailIntent.putExtra("sms_body", msg_body);

                // The image is attached only if the storage permission is already granted; without
                // it the share carries text only. If the save fails, the share also goes out
                // without an image.
                if (((StartActivity)getActivity()).checkPermissionWithoutDialog(106)) {

                    Uri imagePath = saveImageLocally(bitmap);
                    if (imagePath != null) {
                        emailIntent.putExtra(Intent.EXTRA_STREAM, imagePath);
                    }
                }

                startActivity(Intent.createChooser(emailIntent, "Sharing Options"));


            });
        }
        return true;
    }

    private Uri saveImageLocally(Bitmap bitmap) {
        // insertImage saves the bitmap to the media store and returns its content URI as a string,
        // or null on failure.
        String bitmapPath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "title", null);
        return bitmapPath != null ? Uri.parse(bitmapPath) : null;
    }

    private String getSharedLocationText() {
        // When neither location is known, the message stays empty.
        String msg_body = "";
        if (myLocation != null) {
            // Each known point is written as "(lat,lng)" followed by a map link with the comma
            // encoded as %2C. For example, latitude 52.5 and longitude 13.4 give "(52.5,13.4)" and
            // the query 52.5%2C13.4.
            msg_body = getString(R.string.map_my_current_location) + ": (" + myLocation.getLatitude() + "," + myLocation.getLongitude()
                    + ")\n http://www.google.com/maps?q=" + myLocation.getLatitude() + "%2C" + myLocation.getLongitude() + "\n\n";
        }
        if (vehicleLocation != null) {
            msg_body += getString(R.string.map_car_current_location) + ": (" + vehicleLocation.getLatitude() + "," + vehicleLocation.getLongitude()
                    + ")\n http://www.google.com/maps?q=" + vehicleLocation.getLatitude() + "%2C" + vehicleLocation.getLongitude();
        }
        return msg_body;
    }

    private static class LatLngEvaluator implements TypeEvaluator<LatLng> {
        /**
         * This one instance is overwritten and returned on every frame, so a returned value
         * changes when the next frame is evaluated.
         */
        private LatLng latLng = new LatLng();

        @Override
        public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
            // Linear interpolation on each axis separately. For example, at fraction 0.5 between
            // latitudes 10 and 20 the result is 10 + (20 − 10) × 0.5 = 15.
            latLng.setLatitude(startValue.getLatitude() + ((endValue.getLatitude() - startValue.getLatitude()) * fraction));
            latLng.setLongitude(startValue.getLongitude() + ((endValue.getLongitude() - startValue.getLongitude()) * fraction));
            return latLng;
        };
    }

    private enum FooterState {
        EXPANDED, HIDDEN
    }

}
