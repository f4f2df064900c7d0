/*
 * Shows one history event: its title, description, icons, failure text, date and time in text
 * views, and its location or route on the map. The input arrives as intent extras in one of three
 * forms: a complete parcelled item, an id with type 101 that is turned into a local item, or an id
 * alone that is resolved through an eventInfo request. Both the item and the map can become
 * available asynchronously, so draw and onMapReady each call drawMap, which draws only once both
 * exist. Type 101 fetches a route and fits the camera to it; other types place one car marker.
 */
package com.prisator.activitynew;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.prisator.R;
import com.prisator.RemotoBuildConfiguration;
import com.prisator.activity.StartActivity;
import com.prisator.api.RemotoPreferences;
import com.prisator.api.model.PushEventInfo;
import com.prisator.api.model.WayPoint;
import com.prisator.api.server.ApiRemoto;
import com.prisator.api.server.Remoto;
import com.prisator.ui.UiUtils;
import com.prisator.util.DateUtil;
import com.prisator.util.ResourceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;

public class HistoryActionActivity extends BaseMapActivity {

    /**
     * Intent extra keys; show and fillIntent write them and onCreate reads them back.
     */
    private static String PARAMETER_HISTORY_ACTION_ITEM = "parameter.history_action_item";

    private static String PARAMETER_HISTORY_ACTION_ID = "parameter.history_action_id";

    private static String PARAMETER_HISTORY_ACTION_TYPE = "parameter.history_action_type";

    private static String PARAMETER_HISTORY_ACTION_DATE = "parameter.history_action_date";

    private static String PARAMETER_IS_ORIGIN_PUSH = "parameter.is_origin_push";

    private AppCompatTextView textDate;

    private AppCompatTextView textTime;

    private TextView textTitle;

    private TextView textDescription;

    private TextView textFail;

    private AppCompatImageView imageAction;

    private AppCompatImageView imageCause;

    /**
     * Null until it is read from the intent, built locally for type 101, or filled in from the
     * eventInfo response.
     */
    private HistoryActionItem historyActionItem;

    private String historyActionId;

    /**
     * True when the screen was opened from a push, which changes what Back does.
     */
    private boolean isPush;

    /**
     * Builds the full item up front and parcels it, so onCreate can draw without a network call.
     */
    public static void show(Context context, int type, int cause, String id,
                            String failDescription, Date date, LatLng location) {
        HistoryActionItem historyActionitem = new HistoryActionItem(type, cause, id, failDescription, date, location);

        Intent intent = new Intent(context, HistoryActionActivity.class);
        intent.putExtra(PARAMETER_HISTORY_ACTION_ITEM, historyActionitem);
        context.startActivity(intent);
    }

    /**
     * Passes only identifiers; onCreate then builds or fetches the item from them.
     */
    public static void show(Context context, int type, String id, String dateString, boolean isPush) {
        Intent intent = new Intent(context, HistoryActionActivity.class);
        intent.putExtra(PARAMETER_HISTORY_ACTION_ID, id);
        intent.putExtra(PARAMETER_HISTORY_ACTION_TYPE, type);
        intent.putExtra(PARAMETER_HISTORY_ACTION_DATE, dateString);
        intent.putExtra(PARAMETER_IS_ORIGIN_PUSH, isPush);
        context.startActivity(intent);
    }

    /**
     * Writes the same extras as the second show overload into an intent the caller starts itself.
     */
    public static void fillIntent(Intent intent, int type, String id, String dateString, boolean isPush) {
        intent.putExtra(PARAMETER_HISTORY_ACTION_ID, id);
        intent.putExtra(PARAMETER_HISTORY_ACTION_TYPE, type);
        intent.putExtra(PARAMETER_HISTORY_ACTION_DATE, dateString);
        intent.putExtra(PARAMETER_IS_ORIGIN_PUSH, isPush);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_action);

        // Placed after setContentView, since it looks up the map view in the inflated layout.
        onViewSettled(savedInstanceState);

        textDate = (AppCompatTextView) findViewById(R.id.txt_date);
        textTime = (AppCompatTextView) findViewById(R.id.txt_time);
        textTitle = (TextView) findViewById(R.id.txt_title);
        textDescription = (TextView) findViewById(R.id.txt_descr);
        textFail = (TextView) findViewById(R.id.txt_fail);
        imageAction = (AppCompatImageView) findViewById(R.id.img_action);
        imageCause = (AppCompatImageView) findViewById(R.id.img_cause);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        historyActionItem = getIntent().getParcelableExtra(PARAMETER_HISTORY_ACTION_ITEM);
        historyActionId = getIntent().getStringExtra(PARAMETER_HISTORY_ACTION_ID);
        isPush = getIntent().getBooleanExtra(PARAMETER_IS_ORIGIN_PUSH, false);
        String dateString = getIntent().getStringExtra(PARAMETER_HISTORY_ACTION_DATE);
        // Defaults to -1 when absent, so only an explicit 101 triggers the local item below.
        int type = getIntent().getIntExtra(PARAMETER_HISTORY_ACTION_TYPE, -1);

        // A route event needs only its id to fetch waypoints, so the item is built locally with
        // cause 0 and a 0,0 location, which drawMap never uses for type 101.
        if (historyActionItem == null && type == 101) {
            historyActionItem = new HistoryActionItem(101, 0, historyActionId, null, DateUtil.parseDateString(dateString), new LatLng(0, 0));
        }

        // With neither an item nor an id, nothing is drawn and the views keep their layout
        // defaults.
        if (historyActionItem != null) {
            draw();
        } else if (!TextUtils.isEmpty(historyActionId)) {
            // The request runs on the io scheduler and delivers on the main thread, where the
            // views and the map may be touched; a failure only shows a toast.
            Disposable disposable = getApiRemoto().eventInfo(historyActionId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((PushEventInfo event) -> {
                                historyActionItem = new HistoryActionItem(event.getActionType(), event.getActionReason(), event.getId(), event.getFailReason(), event.getTime(), new LatLng(event.getLatitude(), event.getLongitude()));
                                draw();
                            }, throwable -> {
                                Toast.makeText(this, "Unable to load the event", Toast.LENGTH_LONG).show();
                            }
                    );
            register(disposable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Treats the toolbar up arrow like Back, so the push case in onBackPressed applies
                // to it too.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onMapReady() {
        drawMap();
    }

    @Override
    protected void onMapClicked(LatLng position) {
    }

    @Override
    protected boolean omMarkerClicked(Marker marker) {
        return false;
    }

    @Override
    public void onBackPressed() {
        // Replaces this screen with StartActivity instead of returning to whatever was below it.
        if (isPush) {
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets only the views whose resource id differs from ResourceUtil.RES_EMPTY, so a missing
     * resource leaves the layout default, and hides the failure text when there is no description.
     * Ends with drawMap, for the case where the map was ready first.
     */
    private void draw() {
        if (historyActionItem != null) {
            if (historyActionItem.titleResId != ResourceUtil.RES_EMPTY) {
                textTitle.setText(historyActionItem.titleResId);

                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(historyActionItem.titleResId);
                }
            }

            if (historyActionItem.descriptionResId != ResourceUtil.RES_EMPTY) {
                textDescription.setText(historyActionItem.descriptionResId);
            }

            if (historyActionItem.typeIconResId != ResourceUtil.RES_EMPTY) {
                imageAction.setImageResource(historyActionItem.typeIconResId);
            }

            if (historyActionItem.causeIconResId != ResourceUtil.RES_EMPTY) {
                imageCause.setImageResource(historyActionItem.causeIconResId);
            }

            if (!TextUtils.isEmpty(historyActionItem.failDescription)) {
                textFail.setText(historyActionItem.failDescription);
            } else {
                textFail.setVisibility(View.GONE);
            }

            // A null date leaves both the date and the time views unchanged.
            if (historyActionItem.date != null) {
                textDate.setText(DateUtil.formatHistoryDate(this, historyActionItem.date));
                textTime.setText(DateUtil.formatTime(this, historyActionItem.date));
            }

            drawMap();
        }
    }

    /**
     * Guarded on both the item and the map because it is called from draw and from onMapReady;
     * whichever of the two happens last does the drawing. Type 101 draws a fetched route, and any
     * other type draws its location if it has one.
     */
    private void drawMap() {
        if (historyActionItem != null && map() != null) {
            if (historyActionItem.type == 101) {
                updateRoute();
            } else if (historyActionItem.location != null) {
                drawPoint();
            }
        }
    }

    /**
     * Fetches the waypoints for the item id off the main thread; errors are ignored, so a failed
     * request leaves the map without a route.
     */
    private void updateRoute() {
        Disposable disposable = getApiRemoto().route(historyActionItem.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::drawRoute,
                        throwable -> {
                        }
                );
        register(disposable);
    }

    /**
     * Clears earlier markers and lines first, then fits the camera to the route bounds with a 56
     * dp margin converted to pixels by UiUtils.dip2px.
     */
    final void drawRoute(List<WayPoint> wayPoints) {
        map().clear();

        LatLngBounds bounds = drawWayPoints(wayPoints);

        int padding = UiUtils.dip2px(56);
        map().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    /**
     * Places one car marker at the event location and centers the camera on it at zoom 15.
     */
    private void drawPoint() {
        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(historyActionItem.location);
        markerOptions.icon(IconFactory.getInstance(this).fromResource(R.drawable.ic_cars));
        map().addMarker(markerOptions);

        map().moveCamera(CameraUpdateFactory.newLatLngZoom(historyActionItem.location, 15));
    }

    /**
     * Carries an event between screens; the resource ids are derived once in the main constructor
     * and then parcelled as plain ints.
     */
    private static class HistoryActionItem implements Parcelable {

        private String id;

        private int type;

        private int cause;

        private int titleResId;

        private int descriptionResId;

        private int typeIconResId;

        private int causeIconResId;

        private String failDescription;

        private Date date;

        private LatLng location;

        HistoryActionItem(int type, int cause, String id, String failDescription,
                          Date date, LatLng location) {
            this.type = type;
            this.cause = cause;
            this.id = id;
            this.failDescription = failDescription;
            this.date = date;
            this.location = location;

            // The title depends on the type and on whether a failure description is present.
            this.titleResId = ResourceUtil.historyActionTitle(type, !TextUtils.isEmpty(failDescription));
            this.descriptionResId = ResourceUtil.historyActionDescription(type, cause);
            this.typeIconResId = ResourceUtil.historyActionIcon(type);

            // With cause 0 the cause icon keeps the int default of 0, and draw compares that value
            // against RES_EMPTY.
            if (cause != 0) {
                this.causeIconResId = ResourceUtil.actionCauseIcon(cause);
            }
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them; changing one side
         * without the other misreads every later field.
         */
        HistoryActionItem(Parcel in) {
            this.type = in.readInt();
            this.cause = in.readInt();
            this.id = in.readString();
            this.failDescription = in.readString();
            this.date = new Date(in.readLong());
            this.location = in.readParcelable(LatLng.class.getClassLoader());
            this.titleResId = in.readInt();
            this.descriptionResId = in.readInt();
            this.typeIconResId = in.readInt();
            this.causeIconResId = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeInt(this.cause);
            dest.writeString(this.id);
            dest.writeString(this.failDescription);
            // Stores the date as epoch milliseconds, so date must be non-null whenever the item is
            // parcelled.
            dest.writeLong(this.date.getTime());
            dest.writeParcelable(this.location, flags);
            dest.writeInt(this.titleResId);
            dest.writeInt(this.descriptionResId);
            dest.writeInt(this.typeIconResId);
            dest.writeInt(this.causeIconResId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<HistoryActionItem> CREATOR = new Parcelable.Creator<HistoryActionItem>() {
            @Override
            public HistoryActionItem createFromParcel(Parcel in) {
                return new HistoryActionItem(in);
            }

            @Override
            public HistoryActionItem[] newArray(int size) {
                return new HistoryActionItem[size];
            }
        };
    }

    /**
     * Builds a new client on every call from the locale string and the phone and PIN stored in
     * RemotoPreferences, so each request uses the current stored values.
     */
    private ApiRemoto getApiRemoto() {
        return new Remoto.Builder(
                getString(R.string.locale),
                "YOUR_API_KEY",
                false
        )
                .apiRemoto(RemotoBuildConfiguration.serverUrl("https://api.service.example/"),
                        RemotoPreferences.getInstance().getPhone(),
                        RemotoPreferences.getInstance().getPin()
                )
                .build().remoto();
    }
}
