/*
 * Shows a scrollable history feed of route items, with an optional day filter picked from a
 * collapsible calendar. Every load uses the same pipeline: a remoto API call on an io thread, then
 * processRoutes, which flattens each route and its events into one list, then a main-thread
 * callback that stops the refresh spinner and hands that list to HistoryAdapter. update() loads
 * the latest feed and resets the date filter, and search() loads one day. The adapter calls
 * onPrevious and onNext with a cursor to page further. Each request calls dispose() before it
 * starts and passes its subscription to register(); processRoutes also stores the response's
 * start-of-history date on the adapter, and the calendar listener reads it later.
 */
package com.prisator.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prisator.R;
import com.prisator.activity.StartActivity;
import com.prisator.adapters.HistoryAdapter;
import com.prisator.api.model.DeviceRouteItem;
import com.prisator.api.model.Routes;
import com.prisator.server.RemotoConnector;
import com.prisator.server.RemotoNetworkFetcher;
import com.prisator.service.MixPanelService;
import com.prisator.ui.DrawerArrowDrawable;
import com.prisator.util.DateUtil;
import com.prisator.util.SwipeRefreshLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class HistoryFragment extends BaseFragment implements HistoryAdapter.HistoryFlowListener {

    private HistoryAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private MaterialCalendarView calendarView;
    private Toolbar toolbar;
    private ExpandableLayout calendarContainer;
    private MenuItem clearDate;
    /**
     * The day chosen in the calendar, or null when the full feed is shown; SelectedDayDecorator
     * reads it, so every change must be followed by calendarView.invalidateDecorators().
     */
    private CalendarDay selectedDay;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    /**
     * Hides the activity's action bar because this screen draws its own Toolbar; onHiddenChanged
     * keeps it in step afterwards.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_new, container, false);
    }

    /**
     * Wires the toolbar, calendar, swipe refresh and list, then starts the first load. update()
     * must stay last, because it uses clearDate, toolbar, calendarView, calendarContainer and
     * adapter, which are all assigned above it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        calendarView = (MaterialCalendarView) view.findViewById(R.id.calendar_view);
        calendarView.addDecorator(new CurrentDayDecorator());
        calendarView.addDecorator(new SelectedDayDecorator());
        calendarContainer = (ExpandableLayout) view.findViewById(R.id.calendar_container);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

        toolbar.inflateMenu(R.menu.timeline);
        DrawerArrowDrawable arrowDrawable = new DrawerArrowDrawable(getActivity());
        arrowDrawable.setColor(android.R.color.white);
        toolbar.setNavigationIcon(arrowDrawable);
        toolbar.setNavigationOnClickListener(v -> {
            ((StartActivity) getActivity()).openSlidingMenu();
        });
        Menu menu = toolbar.getMenu();
        // Both menu listeners return true, so the click counts as handled.
        menu.findItem(R.id.action_date).setOnMenuItemClickListener(item -> selectListDate());
        clearDate = menu.findItem(R.id.action_clear);
        clearDate.setOnMenuItemClickListener(item -> clear());

        SwipeRefreshLayoutManager.initSwipeRefreshLayout(swipeRefresh, getActivity());
        swipeRefresh.setOnRefreshListener(() -> {
            update();
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView routeItemsList = (RecyclerView) view.findViewById(R.id.list);
        routeItemsList.setLayoutManager(layoutManager);
        routeItemsList.setItemAnimator(new DefaultItemAnimator());
        adapter = new HistoryAdapter(routeItemsList, this, this);
        routeItemsList.setAdapter(adapter);
        // Scrolling down the list (positive dy) folds the calendar away; scrolling up leaves it as
        // it is.
        routeItemsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    if (calendarContainer.isExpanded()) {
                        calendarContainer.collapse();
                    }
                }
            }
        });

        // Picking a day marks it, shows it as the toolbar subtitle, shows the clear action and
        // reloads the list for that day. For example, if history starts on the 10th, picking the
        // 5th searches from the 10th, while picking the 12th searches the 12th.
        calendarView.setOnDateChangedListener((widget, date, selected) -> {
            selectedDay = date;
            calendarView.invalidateDecorators();

            calendarContainer.collapse();
            Date searchDate = date.getDate();
            // Uses the start of history from the last processed response. Before any response
            // is processed, it is null and the picked day is searched.
            Date startOfHistoryDate = adapter.getStartOfHistory();
            toolbar.setSubtitle(DateUtil.formatLongDate(widget.getContext(), date.getDate()));
            clearDate.setVisible(true);
            // Dates before the start of history are searched from the start of history
            search(DateUtil.toStartOfDay(startOfHistoryDate != null && searchDate.compareTo(startOfHistoryDate) < 0 ? startOfHistoryDate : searchDate));
        });
        update();
    }

    /**
     * Shows the action bar again while this fragment is hidden, and hides it when the fragment
     * returns.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            if (hidden) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    /**
     * Adapter callback to load items older than cursor, replacing any request in flight. An empty
     * result, including the placeholder-only case below, still reaches adapter.addPrevious, and
     * errors go to adapter.errorPrevious.
     */
    @Override
    public void onPrevious(String cursor) {
        dispose();
        Disposable disposable = RemotoConnector.getInstance().api().remoto().feedPrevious(cursor)
                .flatMap(new Function<Routes, ObservableSource<List<Object>>>() {
                    @Override
                    public ObservableSource<List<Object>> apply(@NonNull Routes routes) throws Exception {
                        if (routes != null && routes.getRouteItems() != null && !routes.getRouteItems().isEmpty()) {
                            if (routes.getRouteItems().size() == 2) {
                                DeviceRouteItem nullDeviceRouteItem = routes.getRouteItems().get(0);
                                DeviceRouteItem deviceRouteItem = routes.getRouteItems().get(1);
                                // Only the placeholder and the cursor item came back: nothing older to add
                                if (("-1".equals(nullDeviceRouteItem.getId())) && cursor.equals(deviceRouteItem.getId())) {
                                    return Observable.just(new ArrayList<>());
                                } else {
                                    return Observable.just(processRoutes(routes));
                                }
                            } else {
                                return Observable.just(processRoutes(routes));
                            }
                        }
                        return Observable.just(new ArrayList<>());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(prevItems -> {
                            stopRefreshing();
                            adapter.addPrevious(prevItems);
                        }, throwable -> {
                            stopRefreshing();
                            adapter.errorPrevious();
                        }
                );
        register(disposable);
    }

    /**
     * Adapter callback to load items newer than cursor. Success is passed to adapter.addNext and
     * tracked in MixPanel; failure goes to adapter.errorNext.
     */
    @Override
    public void onNext(String cursor) {
        dispose();
        Disposable disposable = RemotoConnector.getInstance().api().remoto().feedNext(cursor)
                .flatMap(new Function<Routes, ObservableSource<List<Object>>>() {
                    @Override
                    public ObservableSource<List<Object>> apply(@NonNull Routes routes) throws Exception {
                        if (routes != null && routes.getRouteItems() != null && !routes.getRouteItems().isEmpty()) {
                            // Drops the first returned item before flattening. This changes the
                            // response's own list, so processRoutes never sees that item.
                            routes.getRouteItems().remove(0);
                            return Observable.just(processRoutes(routes));
                        }
                        return Observable.just(new ArrayList<>());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(nextItems -> {
                            stopRefreshing();
                            adapter.addNext(nextItems);
                            MixPanelService.INSTANCE.trackFeedNextPageLoaded();
                        }, throwable -> {
                            stopRefreshing();
                            adapter.errorNext();
                        }
                );

        register(disposable);
    }

    /**
     * Returns to the unfiltered feed: it clears the date subtitle, the clear action and the
     * calendar mark, collapses the calendar, empties the adapter and requests the feed at the
     * current time in millis.
     */
    final void update() {
        clearDate.setVisible(false);
        toolbar.setSubtitle(null);
        selectedDay = null;
        calendarView.invalidateDecorators();

        if (calendarContainer.isExpanded()) {
            calendarContainer.collapse();
        }
        startRefreshing();
        adapter.clear();

        dispose();
        Disposable disposable = RemotoConnector.getInstance().api().remoto()
                .feed(Calendar.getInstance().getTimeInMillis())
                .flatMap(new Function<Routes, ObservableSource<List<Object>>>() {
                    @Override
                    public ObservableSource<List<Object>> apply(@NonNull Routes routes) throws Exception {
                        if (routes != null && routes.getRouteItems() != null && !routes.getRouteItems().isEmpty()) {
                            return Observable.just(processRoutes(routes));
                        }
                        return Observable.just(new ArrayList<>());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceRouteItems -> {
                            stopRefreshing();
                            adapter.update(deviceRouteItems);
                        }, throwable -> stopRefreshing()
                );
        register(disposable);
    }

    /**
     * Loads the items for searchDate into an emptied adapter via adapter.search. The subtitle,
     * clear action and selectedDay are left as the calendar listener set them.
     */
    private void search(Date searchDate) {
        startRefreshing();
        adapter.clear();

        dispose();
        Disposable disposable = RemotoConnector.getInstance().api().remoto().feedDay(searchDate.getTime())
                .flatMap(new Function<Routes, ObservableSource<List<Object>>>() {
                    @Override
                    public ObservableSource<List<Object>> apply(@NonNull Routes routes) throws Exception {
                        if (routes != null && routes.getRouteItems() != null && !routes.getRouteItems().isEmpty()) {
                            return Observable.just(processRoutes(routes));
                        }
                        return Observable.just(new ArrayList<>());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(deviceRouteItems -> {
                            stopRefreshing();
                            adapter.search(deviceRouteItems);
                        }, throwable -> stopRefreshing()
                );
        register(disposable);
    }

    /**
     * Guarded so the spinner is only touched when its state actually changes; the same holds for
     * startRefreshing below.
     */
    private void stopRefreshing() {
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }

    private void startRefreshing() {
        if (!swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
    }

    /**
     * Flattens routes into the adapter's row list: each item is followed by its events, and those
     * events are then cleared from the item so they appear only once. It runs inside flatMap, so
     * on the io thread, and it also records routes.getDate() on the adapter as the start of
     * history. For example, [A(type 1, events e1, e2), B(type 2, event e3)] becomes [A, e1, e2,
     * copy of B with id "-1", e3, B].
     */
    private List<Object> processRoutes(Routes routes) {
        adapter.setStartOfHistory(routes.getDate());

        List<Object> items = new ArrayList<>();
        int i = 0;

        int lastItem = routes.getRouteItems().size() - 1;
        while (i <= lastItem) {
            DeviceRouteItem deviceRouteItem = routes.getRouteItems().get(i);

            // A trailing item of type 2 is preceded by a type 1 copy with id "-1", followed by its events
            if (i == lastItem && deviceRouteItem.getType() == 2) {
                // The copy takes B's fields before B's empty image is filled below, so it keeps
                // B's original image value.
                DeviceRouteItem nullRouteItem = new DeviceRouteItem();
                nullRouteItem.setId("-1");
                nullRouteItem.setType(1);

                nullRouteItem.setAverageSpeed(deviceRouteItem.getAverageSpeed());
                nullRouteItem.setDateEnd(deviceRouteItem.getDateEnd());
                nullRouteItem.setDateStart(deviceRouteItem.getDateStart());
                nullRouteItem.setFrom(deviceRouteItem.getFrom());
                nullRouteItem.setImageFile(deviceRouteItem.getImageFile());
                nullRouteItem.setKpd(deviceRouteItem.getKpd());
                nullRouteItem.setPointEnd(deviceRouteItem.getPointEnd());
                nullRouteItem.setPointStart(deviceRouteItem.getPointStart());
                nullRouteItem.setRouteFile(deviceRouteItem.getRouteFile());
                nullRouteItem.setTo(deviceRouteItem.getTo());

                items.add(nullRouteItem);
                items.addAll(deviceRouteItem.getEvents());
                deviceRouteItem.getEvents().clear();

                // Items with no image file get a feed URI built from their id.
                if (TextUtils.isEmpty(deviceRouteItem.getImageFile())) {
                    deviceRouteItem.setImageFile(RemotoNetworkFetcher.generateFeedUri(deviceRouteItem.getId()));
                }
                items.add(deviceRouteItem);
            } else {
                if (TextUtils.isEmpty(deviceRouteItem.getImageFile())) {
                    deviceRouteItem.setImageFile(RemotoNetworkFetcher.generateFeedUri(deviceRouteItem.getId()));
                }
                items.add(deviceRouteItem);
                items.addAll(deviceRouteItem.getEvents());
                deviceRouteItem.getEvents().clear();
            }
            i++;
        }
        return items;
    }

    /**
     * Marks today's date in the calendar with a red circle and white text.
     */
    private class CurrentDayDecorator implements DayViewDecorator {

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return day.equals(CalendarDay.today());
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_red));
            view.addSpan(new ForegroundColorSpan(Color.WHITE));
        }
    }

    /**
     * Marks selectedDay with a grey circle and grey text; while selectedDay is null, no day
     * matches.
     */
    private class SelectedDayDecorator implements DayViewDecorator {

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return day.equals(selectedDay);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.circle_light_grey));
            view.addSpan(new ForegroundColorSpan(Color.parseColor("#666666")));
        }
    }

    /**
     * Opens or closes the calendar from the date menu action.
     */
    private boolean selectListDate() {
        calendarContainer.toggle();
        return true;
    }

    /**
     * Menu action that drops the day filter and reloads the full feed through update(), which
     * repeats these resets itself.
     */
    private boolean clear() {
        if (calendarContainer.isExpanded()) {
            calendarContainer.collapse();
        }
        selectedDay = null;
        calendarView.invalidateDecorators();
        clearDate.setVisible(false);
        toolbar.setSubtitle(null);
        update();
        return true;
    }
}
