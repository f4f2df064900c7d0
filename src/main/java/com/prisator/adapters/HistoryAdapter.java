/*
 * Backs a RecyclerView timeline in which route, parking, towing and start-of-history entries,
 * action records, headers and paging placeholders all sit in one list of objects. The row layout
 * for each entry comes from the object's class and, for routes, from a numeric type code. update
 * and search append pages. update also adds a trailing placeholder that carries the id of the
 * page's last route as a cursor. Binding a placeholder that is still loading and has a usable
 * cursor asks the HistoryFlowListener for more entries. addNext and addPrevious then splice the
 * returned page beside the placeholder and either advance its cursor or remove it, while errorNext
 * and errorPrevious switch it to an error view. Rows that show an address reverse-geocode it in
 * the background, register that subscription with the shared DisposableRegistrator, and dispose it
 * when the row is recycled.
 */
package com.prisator.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.prisator.R;
import com.prisator.activitynew.HistoryActionActivity;
import com.prisator.activitynew.RouteActivity;
import com.prisator.api.model.DeviceRouteItem;
import com.prisator.api.model.History;
import com.prisator.api.util.GeoUtil;
import com.prisator.helpers.DisposableRegistrator;
import com.prisator.model.HistoryHeader;
import com.prisator.service.MixPanelService;
import com.prisator.util.DateUtil;
import com.prisator.util.ResourceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index where addPrevious starts looking for a leading placeholder and header, and the index
     * that errorPrevious marks as failed.
     */
    private static final int FIRST_ROUTE_ITEM_POSITION = 0;

    /**
     * Receives paging requests raised while placeholders are bound; the cursor passed in is a
     * route id that is never empty and never "-1".
     */
    public interface HistoryFlowListener {

        void onNext(String cursor);

        void onPrevious(String cursor);
    }

    /**
     * Returned for unrecognised objects or route type codes; such rows get a blank View, and
     * onBindViewHolder binds nothing for them.
     */
    private static final int ITEM_TYPE_UNKNOWN = -1;
    private static final int ITEM_TYPE_HEADER = 0;
    private static final int ITEM_TYPE_ROUTE = 1;
    private static final int ITEM_TYPE_PARKING = 2;
    private static final int ITEM_TYPE_ACTION = 3;
    private static final int ITEM_TYPE_LOAD_NEXT = 4;
    private static final int ITEM_TYPE_LOAD_PREVIOUS = 5;
    private static final int ITEM_TYPE_START_OF_HISTORY = 6;
    private static final int ITEM_TYPE_TOWING = 7;

    private enum LoadStatus {
        LOADING,
        ERROR
    }

    private enum LoadType {
        PREVIOUS,
        NEXT
    }

    /**
     * Ordered backing list used by every adapter method; its indexes are adapter positions, so
     * each change here is paired with the matching notify call. It holds DeviceRouteItem, History,
     * HistoryHeader and ItemLoad objects, and anything else renders as an empty row.
     */
    private final List<Object> items = new ArrayList<>();

    /**
     * Paging placeholder row. Its status starts as LOADING and only error() turns it to ERROR;
     * addNext and addPrevious rewrite the cursor as pages arrive, while the type stays fixed.
     */
    private class ItemLoad {
        private LoadStatus status = LoadStatus.LOADING;
        private final LoadType type;
        private String cursor;

        ItemLoad(LoadType type, String cursor) {
            this.type = type;
            this.cursor = cursor;
        }
    }

    private Context context;
    private Date startOfHistory;
    private RecyclerView recyclerView;
    /**
     * Format patterns are read once in the constructor and filled for each route in renderRoute.
     */
    private String scoreString;
    private String speedString;
    /**
     * Holds address-lookup subscriptions so they can be disposed together; AddressViewHolder
     * registers each lookup here and unregisters it on dispose.
     */
    private DisposableRegistrator registrator;
    private HistoryFlowListener historyFlowListener;

    /**
     * The context comes from the RecyclerView, which is kept so addPrevious can scroll after
     * inserting at the top.
     */
    public HistoryAdapter(RecyclerView recyclerView, DisposableRegistrator _registrator, HistoryFlowListener _historyFlowListener) {
        this.context = recyclerView.getContext();
        this.registrator = _registrator;
        this.recyclerView = recyclerView;
        this.historyFlowListener = _historyFlowListener;
        scoreString = context.getResources().getString(R.string.your_trip_points);
        speedString = context.getResources().getString(R.string.km_h);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;

        // Both load view types share one layout and one holder class; they differ only in view
        // type, which onBindViewHolder uses to choose renderLoadNext or renderLoadPrevious.
        switch (viewType) {
            case ITEM_TYPE_HEADER:
                holder = new HeaderViewHolder(inflater.inflate(R.layout.history_item_header, parent, false));
                break;
            case ITEM_TYPE_ROUTE:
                holder = new RouteViewHolder(inflater.inflate(R.layout.history_item_route, parent, false));
                break;
            case ITEM_TYPE_PARKING:
                holder = new ParkingViewHolder(inflater.inflate(R.layout.history_item_parking, parent, false));
                break;
            case ITEM_TYPE_ACTION:
                holder = new ActionViewHolder(inflater.inflate(R.layout.history_item_action, parent, false));
                break;
            case ITEM_TYPE_LOAD_NEXT:
                holder = new LoadViewHolder(inflater.inflate(R.layout.history_item_load, parent, false));
                break;
            case ITEM_TYPE_LOAD_PREVIOUS:
                holder = new LoadViewHolder(inflater.inflate(R.layout.history_item_load, parent, false));
                break;
            case ITEM_TYPE_START_OF_HISTORY:
                holder = new StartOfHistoryViewHolder(inflater.inflate(R.layout.history_item_start, parent, false));
                break;
            case ITEM_TYPE_TOWING:
                holder = new TowingViewHolder(inflater.inflate(R.layout.history_item_towing, parent, false));
                break;
            // An unknown type gets a bare View, so an unrecognised item still produces a holder;
            // the row shows nothing.
            default:
                holder = new UnknownViewHolder(new View(parent.getContext()));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch uses the holder's view type, matching onCreateViewHolder; UNKNOWN has no case,
        // so its row stays unbound.
        switch (holder.getItemViewType()) {
            case ITEM_TYPE_HEADER:
                renderHeader((HeaderViewHolder) holder, position);
                break;
            case ITEM_TYPE_ROUTE:
                renderRoute((RouteViewHolder) holder, position);
                break;
            case ITEM_TYPE_PARKING:
                renderParking((ParkingViewHolder) holder, position);
                break;
            case ITEM_TYPE_ACTION:
                renderAction((ActionViewHolder) holder, position);
                break;
            case ITEM_TYPE_LOAD_NEXT:
                renderLoadNext((LoadViewHolder) holder, position);
                break;
            case ITEM_TYPE_LOAD_PREVIOUS:
                renderLoadPrevious((LoadViewHolder) holder, position);
                break;
            case ITEM_TYPE_START_OF_HISTORY:
                renderStartOfHistory((StartOfHistoryViewHolder) holder);
                break;
            case ITEM_TYPE_TOWING:
                renderTowing((TowingViewHolder) holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the object's class and, for DeviceRouteItem, from its numeric code:
        // 0 is route, 1 parking, 2 start of history, 3 towing. Any other code stays UNKNOWN.
        Object item = items.get(position);
        int type = ITEM_TYPE_UNKNOWN;

        if (item instanceof DeviceRouteItem) {
            DeviceRouteItem routeItem = (DeviceRouteItem) item;

            switch (routeItem.getType()) {
                case 0:
                    type = ITEM_TYPE_ROUTE;
                    break;
                case 1:
                    type = ITEM_TYPE_PARKING;
                    break;
                case 2:
                    type = ITEM_TYPE_START_OF_HISTORY;
                    break;
                case 3:
                    type = ITEM_TYPE_TOWING;
                    break;
            }
        } else if (item instanceof History) {
            type = ITEM_TYPE_ACTION;
        } else if (item instanceof HistoryHeader) {
            type = ITEM_TYPE_HEADER;
        } else if (item instanceof ItemLoad) {
            switch (((ItemLoad) item).type) {
                case PREVIOUS:
                    type = ITEM_TYPE_LOAD_PREVIOUS;
                    break;
                case NEXT:
                    type = ITEM_TYPE_LOAD_NEXT;
                    break;
                default:
                    if (position == FIRST_ROUTE_ITEM_POSITION) {
                        type = ITEM_TYPE_LOAD_PREVIOUS;
                    } else {
                        type = ITEM_TYPE_LOAD_NEXT;
                    }
            }
        }

        return type;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Disposing here stops a pending reverse-geocode from writing an old address into a holder
        // reused for another item. Clearing the listener drops the lambda that captured the old
        // item.
        if (holder instanceof DisposableViewHolder) {
            ((DisposableViewHolder) holder).dispose();
        }
        holder.itemView.setOnClickListener(null);
        super.onViewRecycled(holder);
    }

    /**
     * Read by renderStartOfHistory at bind time; setting it later does not refresh a
     * start-of-history row that is already shown.
     */
    public void setStartOfHistory(Date date) {
        startOfHistory = date;
    }

    public Date getStartOfHistory() {
        return startOfHistory;
    }

    /**
     * Appends a page and, when its last route yields a usable cursor, a NEXT placeholder after it.
     * The notified range covers the page plus that placeholder: with 5 items, a 3-item page ending
     * in a route with id "42" gives 9 items and notifies 4 inserted from index 5. A page with no
     * route, or whose last route is start of history, gets no placeholder.
     */
    public void update(List<Object> update) {
        int start = items.size();
        items.addAll(update);

        String cursor = getLastItemId(update);

        if (!TextUtils.isEmpty(cursor) && !"-1".equals(cursor)) {
            items.add(new ItemLoad(LoadType.NEXT, cursor));
        }

        notifyItemRangeInserted(start, items.size() - start);
    }

    /**
     * Appends without any placeholder, so results added this way never trigger paging.
     */
    public void search(List<Object> update) {
        int start = items.size();
        items.addAll(update);
        notifyItemRangeInserted(start, update.size());
    }

    public void clear() {
        // The count is taken before clearing because notifyItemRangeRemoved needs the old size.
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    /**
     * Inserts an older page at the top, after a leading placeholder and then a header if present.
     * The list must be non-empty, and must have a second item when the first is a placeholder,
     * because both checks read by index.
     */
    public synchronized void addPrevious(List<Object> previous) {
        int loadPosition = -1;
        int position = FIRST_ROUTE_ITEM_POSITION;
        ItemLoad load = null;

        if (items.get(position) instanceof ItemLoad) {
            loadPosition = position;
            load = (ItemLoad) items.get(position);
            position++;
        }

        if (items.get(position) instanceof HistoryHeader) {
            position++;
        }

        // A page with one item or fewer counts as no more data, and the leading placeholder, if
        // any, is removed instead. Otherwise the placeholder's cursor moves to the page's first
        // usable route id, or to null if a start-of-history route comes first; with null,
        // renderLoadPrevious issues no request.
        if (previous != null && previous.size() > 1) {
            if (load != null) {
                load.cursor = getFirstItemId(previous);
            }
            // A route with id "-1" at the insertion point is dropped before the page goes in;
            // without this it would remain after the inserted older items.
            if (items.size() > 1 && items.get(position) instanceof DeviceRouteItem && "-1".equals(((DeviceRouteItem) items.get(position)).getId())) {
                items.remove(position);
                notifyItemRemoved(position);
            }
            items.addAll(position, previous);
            notifyItemRangeInserted(position, previous.size());
            // Scrolls to the item that was first before the insert, so the view stays on it
            // instead of jumping to the new older items.
            recyclerView.scrollToPosition(position + previous.size());
        } else if (loadPosition > -1) {
            items.remove(loadPosition);
            notifyItemRemoved(loadPosition);
        }
    }

    /**
     * Inserts a newer page just before the trailing placeholder. The last item must be an
     * ItemLoad; an empty list or another class there throws.
     */
    public synchronized void addNext(List<Object> next) {
        int position = items.size() - 1;
        ItemLoad load = (ItemLoad) items.get(position);

        if (next != null && !next.isEmpty()) {
            items.addAll(position, next);
            notifyItemRangeInserted(position, next.size());
            // The next cursor is the id of the page's last route. Null means no route, or a
            // start-of-history route last, and ends paging, so the placeholder, now at the end, is
            // removed. A "-1" id is stored as is, and renderLoadNext then requests nothing.
            String cursor = getLastItemId(next);

            if (cursor == null) {
                position = items.size() - 1;
                items.remove(position);
                notifyItemRemoved(position);
            } else {
                load.cursor = cursor;
            }
            // Rebinds whatever is last. That is either the kept placeholder, whose bind with the
            // new cursor and LOADING status issues the next onNext, or the last new item once the
            // placeholder has been removed.
            notifyItemChanged(items.size() - 1);
        } else {
            // A null or empty page ends paging by removing the placeholder.
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void errorPrevious() {
        error(FIRST_ROUTE_ITEM_POSITION);
    }

    public void errorNext() {
        // Only a trailing placeholder is changed; any other last item is left alone. An empty list
        // throws here.
        error(items.size() - 1);
    }

    /**
     * Only placeholders change. The notify rebinds the row so renderLoad swaps the spinner for the
     * error view, and the ERROR status also stops later binds from requesting again.
     */
    public void error(int position) {
        if (items.get(position) instanceof ItemLoad) {
            ItemLoad load = (ItemLoad) items.get(position);
            load.status = LoadStatus.ERROR;
            notifyItemChanged(position);
        }
    }

    /**
     * Walks backwards to the last DeviceRouteItem and returns its id, skipping other objects; a
     * start-of-history route returns null. For [route "7", History] the result is "7"; a null or
     * empty list gives null.
     */
    private String getLastItemId(List<Object> items) {
        String id = null;

        if (items != null) {
            ListIterator<Object> objectListIterator = items.listIterator(items.size());
            Object object;
            DeviceRouteItem route;

            while (objectListIterator.hasPrevious()) {
                object = objectListIterator.previous();
                if (object instanceof DeviceRouteItem) {
                    route = (DeviceRouteItem) object;
                    if (route.getType() == 2) {
                        id = null;
                    } else {
                        id = route.getId();
                    }
                    break;
                }
            }
        }

        return id;
    }

    /**
     * Walks forward to the first route whose id is neither empty nor "-1", skipping routes without
     * one; meeting a start-of-history route first returns null at once. For [route "-1", route
     * "12"] the result is "12".
     */
    private String getFirstItemId(List<Object> items) {
        String id = null;

        if (items != null) {
            DeviceRouteItem route;
            for (Object object : items) {
                if (object instanceof DeviceRouteItem) {
                    route = (DeviceRouteItem) object;
                    if (route.getType() == 2) {
                        return null;
                    }
                    if (!TextUtils.isEmpty(route.getId()) && !route.getId().equals("-1")) {
                        id = route.getId();
                        break;
                    }
                }
            }
        }

        return id;
    }

    private void renderHeader(HeaderViewHolder holder, int position) {

    }

    private void renderRoute(RouteViewHolder holder, int position) {
        final DeviceRouteItem route = (DeviceRouteItem) items.get(position);

        // Resets the map view to the no-map image before updateMap installs a new controller.
        holder.imgRoute.setImageResource(R.drawable.no_map_for_date);
        // A missing from-address is resolved from the start coordinates asynchronously; until it
        // arrives, the row shows the searching text.
        if (TextUtils.isEmpty(route.getFrom())) {
            holder.updateAddress(new LatLng(route.getLocationStart().lat, route.getLocationStart().lng));
        } else {
            holder.txtAddress.setText(route.getFrom());
        }
        holder.updateMap(route.getImageFile(), position);
        holder.txtDate.setText(DateUtil.formatHistoryDateTime(context, route.getDateStart()));
        holder.txtDuration.setText(DateUtil.formatDuration(context, route.getDateStart(), route.getDateEnd()));
        // Score and average speed go into the cached format patterns using the device's default
        // locale.
        holder.txtScore.setText(String.format(Locale.getDefault(), scoreString, route.getKpd()));
        holder.txtSpeed.setText(String.format(Locale.getDefault(), speedString, route.getAverageSpeed()));

        // The listener captures this bind's route; onViewRecycled clears it when the holder is
        // reused.
        holder.itemView.setOnClickListener(view -> {
            RouteActivity.show(context, route);
            MixPanelService.INSTANCE.trackECRouteOpened();
        });
    }

    private void renderTowing(TowingViewHolder holder, int position) {
        final DeviceRouteItem route = (DeviceRouteItem) items.get(position);

        if (TextUtils.isEmpty(route.getFrom())) {
            holder.updateAddress(new LatLng(route.getLocationStart().lat, route.getLocationStart().lng));
        } else {
            holder.txtAddress.setText(route.getFrom());
        }
        holder.updateMap(route.getImageFile(), position);
        holder.txtDate.setText(DateUtil.formatHistoryDateTime(context, route.getDateStart()));
        holder.txtDuration.setText(DateUtil.formatDuration(context, route.getDateStart(), route.getDateEnd()));

        holder.itemView.setOnClickListener(view -> {
            // Opens the same detail screen as parking and action rows, with fixed leading
            // arguments, no fail reason, and the route's start time and position.
            HistoryActionActivity.show(context,
                    101,
                    0,
                    route.getId(),
                    null,
                    route.getDateStart(),
                    new LatLng(route.getLocationStart().lat, route.getLocationStart().lng));
            MixPanelService.INSTANCE.trackFeedItemOpened();
        });
    }

    private void renderParking(ParkingViewHolder holder, int position) {
        final DeviceRouteItem item = (DeviceRouteItem) items.get(position);

        if (TextUtils.isEmpty(item.getFrom())) {
            holder.updateAddress(new LatLng(item.getLocationStart().lat, item.getLocationStart().lng));
        } else {
            holder.txtAddress.setText(item.getFrom());
        }

        holder.txtDate.setText(DateUtil.formatHistoryDateTime(context, item.getDateStart()));
        holder.txtDuration.setText(DateUtil.formatDuration(context, item.getDateStart(), item.getDateEnd()));

        holder.itemView.setOnClickListener(view -> {
            // Differs from towing only in the fixed first argument; parking rows also have no map.
            HistoryActionActivity.show(context,
                    100,
                    0,
                    item.getId(),
                    null,
                    item.getDateStart(),
                    new LatLng(item.getLocationStart().lat, item.getLocationStart().lng));
            MixPanelService.INSTANCE.trackFeedItemOpened();
        });
    }

    private void renderAction(ActionViewHolder holder, int position) {
        final History timelineAction = (History) items.get(position);

        holder.imgAction.setImageResource(ResourceUtil.historyActionIcon(timelineAction.getActionType()));

        // Only action type 1 shows a reason icon. Other types hide it with INVISIBLE, which keeps
        // its space in the layout.
        if (timelineAction.getActionType() == 1) {
            holder.imgReason.setVisibility(View.VISIBLE);
            holder.imgReason.setImageResource(ResourceUtil.actionCauseIcon(timelineAction.getActionReason()));
        } else {
            holder.imgReason.setVisibility(View.INVISIBLE);
        }

        int resTitle = ResourceUtil.historyActionTitle(timelineAction.getActionType(), timelineAction.isFailed());
        // With no title resource the text is cleared explicitly; otherwise a recycled row would
        // keep the old title.
        if (resTitle != ResourceUtil.RES_EMPTY) {
            holder.txtType.setText(resTitle);
        } else {
            holder.txtType.setText("");
        }

        holder.txtDate.setText(DateUtil.formatHistoryDate(context, timelineAction.getTime()));
        holder.txtTime.setText(DateUtil.formatTime(context, timelineAction.getTime()));

        holder.itemView.setOnClickListener(view -> {
            HistoryActionActivity.show(context,
                    timelineAction.getActionType(),
                    timelineAction.getActionReason(),
                    timelineAction.getId(),
                    timelineAction.getFailReason(),
                    timelineAction.getTime(),
                    new LatLng(timelineAction.getLatitude(), timelineAction.getLongitude()));
            MixPanelService.INSTANCE.trackFeedItemOpened();
        });
    }

    private void renderLoadPrevious(LoadViewHolder holder, int position) {
        ItemLoad load = (ItemLoad) items.get(position);

        // The request is made from the bind itself, so it fires whenever this placeholder is bound
        // while LOADING with a usable cursor; after error() it no longer fires.
        if (load.status == LoadStatus.LOADING && !TextUtils.isEmpty(load.cursor) && !"-1".equals(load.cursor)) {
            historyFlowListener.onPrevious(load.cursor);
        }
        renderLoad(load, holder);
    }

    private void renderLoadNext(LoadViewHolder holder, int position) {
        ItemLoad load = (ItemLoad) items.get(position);

        // Same rule as the previous direction; here the cursor is the last route id of the page
        // above.
        if (load.status == LoadStatus.LOADING && !TextUtils.isEmpty(load.cursor) && !"-1".equals(load.cursor)) {
            load.status = LoadStatus.LOADING;
            historyFlowListener.onNext(load.cursor);
        }
        renderLoad(load, holder);
    }

    /**
     * Shows exactly one of the progress and error views, according to the status.
     */
    private void renderLoad(ItemLoad load, LoadViewHolder holder) {
        switch (load.status) {
            case LOADING:
                holder.progress.setVisibility(View.VISIBLE);
                holder.error.setVisibility(View.GONE);
                break;
            case ERROR:
                holder.progress.setVisibility(View.GONE);
                holder.error.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void renderStartOfHistory(StartOfHistoryViewHolder holder) {
        // Without a start date the title is left untouched, so it keeps the layout text or a
        // recycled value.
        if (startOfHistory != null) {
            String text = String.format(Locale.getDefault(),
                    context.getString(R.string.timeline_you_started_using_remoto_date),
                    DateUtil.formatHistoryDate(context, startOfHistory));
            holder.txtTitle.setText(text);
        }
    }

    /**
     * Implemented by holders that have work to cancel; onViewRecycled calls dispose on any holder
     * that implements it.
     */
    private interface DisposableViewHolder {
        void dispose();
    }

    abstract class AddressViewHolder extends RecyclerView.ViewHolder implements DisposableViewHolder {
        private Disposable disposableAddress;
        TextView txtAddress;

        AddressViewHolder(View itemView) {
            super(itemView);
            txtAddress = itemView.findViewById(R.id.txt_address);
        }

        /**
         * Shows the searching text, then resolves the address on the io scheduler and sets it on
         * the main thread. An empty result or an error shows the cannot-determine text. The
         * subscription is registered so whoever owns the registrator can dispose it as well.
         */
        void updateAddress(LatLng latLng) {
            txtAddress.setText(R.string.map_searching_location);
            disposableAddress = GeoUtil.positionToAddressString(latLng.getLatitude(), latLng.getLongitude())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(address -> {
                        if (TextUtils.isEmpty(address)) {
                            txtAddress.setText(R.string.timeline_can_t_determine_address);
                        } else {
                            txtAddress.setText(address);
                        }
                    }, throwable -> {
                        txtAddress.setText(R.string.timeline_can_t_determine_address);
                    });
            registrator.register(disposableAddress);
        }

        @Override
        public void dispose() {
            // The subscription is null until the first lookup; unregistering before disposing
            // keeps the registrator from holding a finished subscription.
            if (disposableAddress != null) {
                registrator.unregister(disposableAddress);
                disposableAddress.dispose();
            }
        }
    }

    private abstract class MapAndAddressViewHolder extends AddressViewHolder {
        SimpleDraweeView imgRoute;

        MapAndAddressViewHolder(View itemView) {
            super(itemView);
            imgRoute = itemView.findViewById(R.id.img_route);
            // Spinner shown while a map loads, turning once every 1250 ms. A failed load shows the
            // no-map image and, through the controller built in updateMap, can be retried by
            // tapping.
            AutoRotateDrawable loading = new AutoRotateDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_loading), 1250);

            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(itemView.getResources());
            GenericDraweeHierarchy hierarchy = builder
                    .setProgressBarImage(loading)
                    .setRoundingParams(RoundingParams.fromCornersRadius(8f))
                    .setRetryImage(R.drawable.no_map_for_date)
                    .build();

            imgRoute.setHierarchy(hierarchy);
        }

        void updateMap(String uri, int position) {
            // The first item's image is evicted from cache so it is always reloaded
            if (position == 0) {
                Fresco.getImagePipeline().evictFromCache(Uri.parse(uri));
            }

            // Passing the old controller lets Fresco reuse it for the new uri instead of building
            // a fresh one.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setOldController(imgRoute.getController())
                    .setTapToRetryEnabled(true)
                    .build();

            imgRoute.setController(controller);
        }
    }

    private class RouteViewHolder extends MapAndAddressViewHolder {
        TextView txtDuration;
        TextView txtDate;
        TextView txtScore;
        TextView txtSpeed;

        RouteViewHolder(View itemView) {
            super(itemView);
            txtDuration = itemView.findViewById(R.id.txt_duration);
            txtDate = itemView.findViewById(R.id.txt_date);
            txtScore = itemView.findViewById(R.id.txt_score);
            txtSpeed = itemView.findViewById(R.id.txt_speed);
        }
    }

    private class TowingViewHolder extends MapAndAddressViewHolder {
        TextView txtDuration;
        TextView txtDate;

        TowingViewHolder(View itemView) {
            super(itemView);
            txtDuration = itemView.findViewById(R.id.txt_duration);
            txtDate = itemView.findViewById(R.id.txt_date);
        }
    }

    private class ParkingViewHolder extends AddressViewHolder {
        TextView txtDuration;
        TextView txtDate;

        ParkingViewHolder(View itemView) {
            super(itemView);
            txtDuration = itemView.findViewById(R.id.txt_duration);
            txtDate = itemView.findViewById(R.id.txt_date);
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class ActionViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate;
        TextView txtTime;
        TextView txtType;
        ImageView imgAction;
        ImageView imgReason;

        ActionViewHolder(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txt_date);
            txtTime = itemView.findViewById(R.id.txt_time);
            txtType = itemView.findViewById(R.id.txt_type);
            imgAction = itemView.findViewById(R.id.img_action);
            imgReason = itemView.findViewById(R.id.img_reason);
        }
    }

    private class LoadViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progress;
        TextView error;

        LoadViewHolder(View itemView) {
            super(itemView);
            progress = itemView.findViewById(R.id.progress);
            error = itemView.findViewById(R.id.error);
        }
    }

    private class StartOfHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;

        StartOfHistoryViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);
        }
    }

    private class UnknownViewHolder extends RecyclerView.ViewHolder {
        UnknownViewHolder(View itemView) {
            super(itemView);
        }
    }
}
