/*
 * Lets the user view and redraw an allowed zone on a map, then send it to the server. When the map
 * is ready, the code fetches the vehicle location, then the stored area points, draws them as a
 * closed polygon and fits the camera. The edit button switches between VIEW and EDIT; in EDIT,
 * touches on an overlay view are converted to rounded coordinates, drawn as a growing polyline,
 * and on release closed and simplified into a polygon. The field `val` holds the current shape and
 * is shared by drawing, saving and camera fitting, while `polyline`, `polygon` and `toRemove`
 * track map annotations so they can be removed. The save menu item and the map projection must
 * exist before the edit button or touch listener use them.
 */
package com.prisator.activitynew;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.Projection;
import com.prisator.R;
import com.prisator.api.model.SettingsArea;
import com.prisator.api.model.VehicleLocation;
import com.prisator.server.RemotoConnector;
import com.prisator.ui.UiUtils;
import com.prisator.util.ApproximationZoneMapBox;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

public class SelectZoneActivity extends BaseMapActivity {

    /**
     * VIEW shows the stored area; EDIT enables drawing and shows the save item.
     */
    private enum State {
        EDIT, VIEW
    }

    private State state = State.VIEW;
    private MenuItem actionSave;
    private List<SettingsArea> settingsAreas;
    private LatLng vehicleLocation;
    /**
     * Mirrors state == EDIT and is what the touch listener returns, so in VIEW the overlay leaves
     * touch events unconsumed.
     */
    private boolean isDrawMode;
    private View viewDraw;
    private int zoneColor;
    /**
     * Set in onMapReady, which is also where the touch listener is attached, so the listener never
     * runs before this is assigned.
     */
    private Projection projection;
    /**
     * Current shape as a ring whose last point repeats the first; it is filled by drawArea or by a
     * finished drag and read by save and navigateToZone.
     */
    private List<LatLng> val = new ArrayList<LatLng>();
    /**
     * Polylines superseded during a drag; they stay on the map until drawMap or clearMap removes
     * them together.
     */
    private List<Polyline> toRemove = new ArrayList<Polyline>();
    private Polyline polyline;
    private Polygon polygon;
    /**
     * Decimal places kept for drawn coordinates, e.g. 37.4219999 becomes 37.422.
     */
    private int roundCoefficient = 6;

    public static void show(Context context) {
        Intent intent = new Intent(context, SelectZoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_zone);
        onViewSettled(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.dark_text_color));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        viewDraw = findViewById(R.id.view_draw);

        FloatingActionButton buttonEdit = (FloatingActionButton) findViewById(R.id.btn_edit);
        // Leaving EDIT discards the unsaved drawing: clearMap removes the shape and drawArea
        // redraws the last loaded or saved settingsAreas.
        buttonEdit.setOnClickListener(v -> {
            switch (state) {
                case VIEW:
                    actionSave.setVisible(true);
                    buttonEdit.setImageResource(R.drawable.ic_close_black_24dp);
                    isDrawMode = true;
                    state = State.EDIT;
                    break;
                case EDIT:
                    actionSave.setVisible(false);
                    buttonEdit.setImageResource(R.drawable.ic_border_color_black_24dp);
                    isDrawMode = false;
                    clearMap();
                    state = State.VIEW;
                    drawArea();
                    break;
                default:
                    break;
            }
        });

        // Used for both the drag polyline and the polygon stroke.
        zoneColor = ContextCompat.getColor(this, R.color.zone_color);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; the save action stays hidden until edit mode.
        getMenuInflater().inflate(R.menu.area, menu);
        // Kept in a field so the edit button can show it in EDIT and hide it again in VIEW.
        actionSave = menu.findItem(R.id.action_save);
        actionSave.setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                save();
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }
        return result;
    }

    @Override
    protected void onMapReady() {
        // Starts the chain location then area, so the camera fit in navigateToZone can include the
        // vehicle marker.
        vehicleLocation();
        projection = map().getProjection();
        viewDraw.setOnTouchListener(drawTouchListener);
    }

    @Override
    protected void onMapClicked(LatLng position) {
    }

    @Override
    protected boolean omMarkerClicked(Marker marker) {
        return false;
    }


    /**
     * Runs for every touch on the draw overlay; each point goes screen pixels to map coordinates,
     * then is rounded to roundCoefficient places.
     */
    private View.OnTouchListener drawTouchListener = (v, event) -> {

        float x = event.getX();
        float y = event.getY();
        // Rounding to whole pixels and then to six decimals makes small finger jitter map to the
        // same coordinate, which the ACTION_MOVE check then skips.
        int x_co = Math.round(x);
        int y_co = Math.round(y);

        PointF x_y_points = new PointF(x_co, y_co);
        LatLng latLng = projection.fromScreenLocation(x_y_points);
        double latitude = round(latLng.getLatitude(), roundCoefficient);
        double longitude = round(latLng.getLongitude(), roundCoefficient);

        int eventAction = event.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                // Each new press starts a fresh list, replacing any shape loaded by drawArea or
                // drawn earlier.
                val = new ArrayList<>();
                val.add(new LatLng(latitude, longitude));
                break;
            case MotionEvent.ACTION_MOVE:
                // Appends only when the point differs from the last one, so consecutive duplicates
                // never enter the list.
                if (val.get(val.size() - 1).getLatitude() != latitude ||
                        val.get(val.size() - 1).getLongitude() != longitude) {
                    val.add(new LatLng(latitude, longitude));
                }

                // Redraws the whole path on every move; drawLine queues the previous polyline for
                // later removal.
                if (isDrawMode)
                    drawLine(val);
                break;
            case MotionEvent.ACTION_UP:
                if (isDrawMode) {
                    // Close the drawn shape and simplify it before drawing the polygon
                    val.add(new LatLng(val.get(0).getLatitude(), val.get(0).getLongitude()));
                    ApproximationZoneMapBox approximation = new ApproximationZoneMapBox();
                    List<LatLng> approx = approximation.approx(val);
                    val = new ArrayList<>();
                    val.addAll(approx);
                    // The approximation does not repeat its first point; closing the ring here,
                    // as drawArea does, keeps save from dropping the last drawn vertex.
                    val.add(approx.get(0));
                    // Replaces the drag lines with the filled polygon.
                    drawMap(val);
                }
                break;
        }

        return isDrawMode;
    };

    private void vehicleLocation() {
        // Both outcomes continue to getArea, so the area still loads when the location request
        // fails.
        final Disposable disposable = RemotoConnector.getInstance()
                .api()
                .remoto()
                .devicesLocation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        resp -> {
                            drawPoint(new LatLng(resp.getLatitude(), resp.getLongitude()));
                            getArea();
                        }, throwable -> {
                            getArea();
                        });
        register(disposable);
    }

    private void getArea() {
        // On success the areas are kept for later redraws, drawn, and the camera is fitted;
        // failures show the HTTP code and message when available.
        final Disposable disposable = RemotoConnector.getInstance()
                .api()
                .remoto()
                .areasAllowed()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        areas -> {
                            settingsAreas = areas;
                            drawArea();
                            navigateToZone();
                        }, throwable -> {
                            if (throwable instanceof HttpException) {
                                HttpException error = (HttpException) throwable;
                                appearErrorPopUpMessage(error.code(), error.message());
                            } else {
                                appearErrorPopUpMessage(4, String.valueOf(throwable.getMessage()));
                            }
                        });
        register(disposable);
    }

    public void drawArea (){
        // With a null or empty list nothing is drawn and `val` keeps its previous content.
        if (settingsAreas != null && !settingsAreas.isEmpty()) {
            List<LatLng> val = new ArrayList<LatLng>();
            double[] Bound = new double[4];
            for (int i = 0; i < settingsAreas.size(); i++) {
                double x = settingsAreas.get(i).getLatitude();
                double y = settingsAreas.get(i).getLongitude();
                val.add(new LatLng(x, y));
                switch (i) {
                    case 0:
                        Bound[0] = x;
                        Bound[1] = y;
                        break;
                    case 1:
                        Bound[2] = x;
                        Bound[3] = y;
                        break;
                    default:
                        if (x < Bound[0]) Bound[0] = x;
                        if (x > Bound[2]) Bound[2] = x;
                        if (y < Bound[1]) Bound[1] = y;
                        if (y > Bound[3]) Bound[3] = y;
                        break;
                }
            }
            // Closes the ring by repeating the first point, e.g. 5 stored points give 6 entries;
            // storing it in the field lets save and navigateToZone use it.
            val.add(new LatLng(settingsAreas.get(0).getLatitude(), settingsAreas.get(0).getLongitude()));
            this.val = val;
            drawMap(val);
        }
    }

    private void drawPoint(LatLng latLng) {
        if (latLng != null) {
            this.vehicleLocation = latLng;
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(IconFactory.getInstance(this).fromResource(R.drawable.ic_cars));
            map().addMarker(markerOptions);
            // Centers on the vehicle at zoom 15; navigateToZone may move the camera again once the
            // area arrives.
            map().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0));
        }
    }

    private void save() {

        // `val` includes the closing point, so a triangle has 4 entries and is rejected; 5
        // entries, sending 4 vertices, is the smallest accepted shape.
        if (val.size() <= 4) {
            appearErrorPopUpMessage(4, getString(R.string.alert_area_post));
        } else {
            List<SettingsArea> areas = new ArrayList<SettingsArea>();

            // The last point only closes the shape and is not sent
            for (int i = 0; i < val.size()-1; i++) {
                SettingsArea area = new SettingsArea();
                area.setLatitude(val.get(i).getLatitude());
                area.setLongitude(val.get(i).getLongitude());
                areas.add(area);
            }

            // Posts the vertex list; requests are made on the io scheduler and results handled on
            // the main thread.
            final Disposable disposable = RemotoConnector.getInstance()
                    .api()
                    .remoto()
                    .areasAllowed(areas)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            resp -> {
                                appearSuccessPopUpMessage(0);
                                // Updating settingsAreas means leaving EDIT redraws the newly
                                // saved shape instead of the old one.
                                settingsAreas = areas;
                            }, throwable -> {
                                if (throwable instanceof HttpException) {
                                    HttpException error = (HttpException) throwable;
                                    appearErrorPopUpMessage(error.code(), error.message());
                                } else {
                                    appearErrorPopUpMessage(R.string.alert_settings_was_not_saved);
                                }
                            });
            register(disposable);
        }
    }

    /**
     * Builds the BigDecimal from the exact binary value of the double and rounds HALF_UP; a
     * negative place count throws.
     */
    public double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * Removes the current line, the polygon and all queued superseded lines, leaving the vehicle
     * marker in place.
     */
    public void clearMap() {
        if (polyline != null)
            polyline.remove();
        if (polygon != null)
            polygon.remove();
        for (Polyline line : toRemove) {
            map().removePolyline(line);
        }
        toRemove.clear();
    }

    /**
     * Hides the polygon so only the stroke shows while dragging; the previous polyline stays
     * visible but is queued in toRemove.
     */
    public void drawLine(List<LatLng> val) {
        if (polygon != null)
            polygon.remove();
        PolylineOptions rectOptions = new PolylineOptions();
        rectOptions.addAll(val);
        rectOptions.color(zoneColor);
        rectOptions.width(7.0f);

        if (polyline != null)
            toRemove.add(polyline);
        polyline = map().addPolyline(rectOptions);
    }

    /**
     * Clears every line annotation and the previous polygon before adding the new one, so at most
     * one shape polygon is on the map.
     */
    public void drawMap(List<LatLng> val) {
        if (polygon != null)
            polygon.remove();
        if (polyline != null)
            polyline.remove();
        for (Polyline line : toRemove) {
            map().removePolyline(line);
        }
        toRemove.clear();

        PolygonOptions rectOptions = new PolygonOptions();
        rectOptions.addAll(val);
        rectOptions.strokeColor(zoneColor);
        // Fill alpha 68 of 255 keeps the map visible through the zone.
        rectOptions.fillColor(Color.argb(68, 215, 25, 33));
        polygon = map().addPolygon(rectOptions);
    }

    private void navigateToZone() {
        // Nothing to fit when no shape has been loaded or drawn.
        if (val == null || val.isEmpty()) {
            return;
        }

        // Bounds cover every shape point plus the vehicle if known, with 56dp of padding converted
        // to pixels.
        LatLngBounds.Builder builder = new LatLngBounds.Builder()
                .includes(val);

        if (vehicleLocation != null) {
            builder.include(vehicleLocation);
        }

        map().moveCamera(
                CameraUpdateFactory
                        .newLatLngBounds(builder.build(), UiUtils.dip2px(56.0f))
        );
    }

}
