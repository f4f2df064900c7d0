/*
 * Pages through a list of Period entries, each shown as one centered TextView, and reports taps by
 * page position to an optional Callback. The list is one of three things: a run of
 * Sunday-to-Saturday weeks from a start date up to the week containing now, the seven single days
 * of the week that holds a given date, or a list passed in. Day titles put a weekday name over a
 * two-digit day on two lines, and week titles read "dd.MM - dd.MM" on one line; instantiateItem
 * sizes the text by that shape. The index helpers map a date to a page position for the days and
 * weeks layouts.
 */
package com.prisator.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisator.R;
import com.prisator.entity.Period;
import com.prisator.util.Callback;
import com.prisator.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GraphPeriodAdapter extends PagerAdapter {
    protected Context context;
    /**
     * Period shown at each page position; getCount, instantiateItem and getPeriodByItemPosition
     * all index into it, so every constructor must assign it.
     */
    protected List<Period> items = null;
    private Callback mAdapterCallback;
    /**
     * True only for the days constructor that takes a Callback, where two-line titles get size 19
     * instead of 16.
     */
    private boolean isDays = false;
    private Date lastDate;
    private View mCurrentView;
    /**
     * Weeks layout, with the oldest week first and the week containing now last; the list is empty
     * when startOfHistory is not before now.
     */
    public GraphPeriodAdapter(Context context, Date startOfHistory, int weeks, Callback callback){
        this.context = context;
        items = getWeekPeriods(startOfHistory);
        mAdapterCallback = callback;
    }
    /**
     * Seven-day layout with no tap callback. With cutFuture the list stops before the first day
     * whose start lies after now. For example, a date at midnight in the current week, with today
     * a Wednesday, leaves the pages Sunday to Wednesday.
     */
    public GraphPeriodAdapter(Context context, Date period, boolean cutFuture){
        this.context = context;
        items = getDaysPeriod(period);

        if(cutFuture){
            Calendar calendar = Calendar.getInstance();
            for(int i =0 ; i< items.size(); i++){
                Period p = items.get(i);
                if(p.from.after(calendar.getTime())){
                    // Keeps days 0 to i-1; the return ends the constructor once the first future
                    // day is found.
                    items = items.subList(0, i);
                    return;
                }
            }
        }
    }
    /**
     * Same cutting as above, but taps are reported and isDays enlarges the two-line titles.
     */
    public GraphPeriodAdapter(Context context, Date period, boolean cutFuture, Callback callback){
        isDays = true;
        mAdapterCallback = callback;
        this.context = context;
        items = getDaysPeriod(period);
        if(cutFuture){
            Calendar calendar = Calendar.getInstance();
            for(int i =0 ; i< items.size(); i++){
                Period p = items.get(i);
                if(p.from.after(calendar.getTime())){
                    items = items.subList(0, i);
                    return;
                }
            }
        }
    }
    public GraphPeriodAdapter( Context context, List<Period> periods, Callback callback){
        this.context = context;
        items = periods;
        mAdapterCallback = callback;
    }

    /**
     * Seven days of the week containing period, uncut and with no callback.
     */
    public GraphPeriodAdapter(Context context, Date period){
        this(context, period, false);
    }
    public Period getPeriodByItemPosition(int position){
        return items.get(position);
    }

    /**
     * Builds a new TextView for each page and loads the font asset again on every call.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/lato-light.ttf");
        view.setTypeface(font);
        // For a two-line title the RelativeSizeSpan covers only the first line, so the weekday
        // name is drawn at half size above the full-size day number.
        String[] titleParts = items.get(position).title.split("\n");
        if(titleParts.length > 1) {
            Spannable span = new SpannableString(items.get(position).title);
            span.setSpan(new RelativeSizeSpan(0.5f), 0, titleParts[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(span);
        }else{
            view.setText(items.get(position).title);
        }
        view.setGravity(Gravity.CENTER);
        view.setTextColor(ContextCompat.getColor(context,R.color.light_greey1));
        // Sizes are 19 for days built with a callback, 16 for other two-line titles, and 14 for
        // one-line titles such as week ranges.
        if(titleParts.length > 1) {
            if(isDays)
            {
                view.setTextSize(19);
            }
            else
            {
                view.setTextSize(16);
            }
        }
        else
            view.setTextSize(14);
        // The tap reports this page position; without a callback, taps do nothing.
        final int pos=position;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapterCallback != null) {
                    mAdapterCallback.onMethodCallback(pos);
                }
            }
        });
        // The view itself is the page key, so isViewFromObject compares by identity and
        // destroyItem can remove it directly.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Rewinds to the Sunday of the date's week, keeping its time of day, then builds seven
     * back-to-back days in which each to equals the next from. Weekday names come from
     * days_of_the_week, indexed 0 for Sunday through 6 for Saturday, so that array needs seven
     * entries. For example, a Wednesday the 10th yields Sunday 07 through Saturday 13.
     */
    public List<Period> getDaysPeriod(Date periodToCalculate){
        ArrayList<Period> periods = new ArrayList<Period>();
        Calendar calendar = DateUtil.getCalendar();
        calendar.setTime(periodToCalculate);
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_WEEK, -1);
        }
        String dayWeeks=null;
        String[] dayWeekArray = context.getResources().getStringArray(R.array.days_of_the_week);
        for(int i=0; i<7;i++){
            Period period = new Period();
            period.from = calendar.getTime();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int dayWeek = calendar.get(Calendar.DAY_OF_WEEK);
            switch (dayWeek)
            {
                case Calendar.SUNDAY:
                    dayWeeks=dayWeekArray[0];
                    break;
                case Calendar.MONDAY:
                    dayWeeks=dayWeekArray[1];
                    break;
                case Calendar.TUESDAY:
                    dayWeeks=dayWeekArray[2];
                    break;
                case Calendar.WEDNESDAY:
                    dayWeeks=dayWeekArray[3];
                    break;
                case Calendar.THURSDAY:
                    dayWeeks=dayWeekArray[4];
                    break;
                case Calendar.FRIDAY:
                    dayWeeks=dayWeekArray[5];
                    break;
                case Calendar.SATURDAY:
                    dayWeeks=dayWeekArray[6];
                    break;
            }
            // %02d pads the day of month, so the 5th prints as 05.
            period.title = String.format(dayWeeks+"\n"+"%02d", day );
            calendar.add(Calendar.DAY_OF_WEEK, 1);
            period.to = calendar.getTime();
            periods.add(period);
        }
        return periods;
    }

    /**
     * Returns the date's 0-based place in its Sunday-started week, matching getDaysPeriod order.
     * For Tuesday 10:00 it rewinds to Sunday 10:00. Monday 10:00 is not after the date, so i=1;
     * Tuesday 10:00 equals it, so i=2; Wednesday 10:00 is after it, so the result is 2. A Sunday
     * gives 0.
     */
    public static int getIndexFromWeekByDate(Date date, Context context){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_WEEK, -1);
        }
        int i = 0;
        while(i < 7){
            calendar.add(Calendar.DAY_OF_WEEK, 1);
            if(calendar.getTime().after(date))
                break;
            i++;
        }
        return i ;
    }

    /**
     * Same day at midnight in the default time zone.
     */
    private Date removeTime(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Counts steps back from today's midnight until the calendar is no later than period's
     * midnight. Each step sets DAY_OF_WEEK to the locale's first day of the current week, then
     * adds 6 and subtracts 7, which lands on the last day of the previous week. With Sunday first
     * and today Wednesday the 10th, today returns 0; Monday the 8th reaches Saturday the 6th after
     * one step and returns 1.
     */
    public int getIndexFromPeriodByDate(Date period){
        int weekCount = 0;

        Date date = removeTime(period);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        while(date.before(calendar.getTime())){
            calendar.set(Calendar.DAY_OF_WEEK,
                    calendar.getFirstDayOfWeek());
            calendar.add(Calendar.DAY_OF_WEEK, 6);

            calendar.add(Calendar.DAY_OF_WEEK, -7);
            weekCount++;
        }
        return weekCount;
    }


    /**
     * Each Period runs from Sunday midnight to Saturday midnight, so to marks the start of
     * Saturday. With now Wednesday the 17th and dateToCalculate Tuesday the 9th, the first pass
     * gives "14.MM - 20.MM" and moves to Saturday the 13th at 23:59:59.999. The second pass gives
     * "07.MM - 13.MM". Then the 9th is not before Saturday the 6th's end, and the loop stops.
     */
    public List<Period> getWeekPeriods(Date dateToCalculate){
            ArrayList<Period> periods = new ArrayList<Period>();
            Calendar calendar = Calendar.getInstance();
            // The first pass starts at now. Later passes compare against the last millisecond of
            // the previous week's Saturday. If dateToCalculate is not before now, the list is empty.
            while(dateToCalculate.before(calendar.getTime())){
                while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                    calendar.add(Calendar.DAY_OF_WEEK, -1);
                }
                // Calendar.MONTH is 0-based, hence the +1 for the printed month.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                Period period = new Period();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                period.from = calendar.getTime();
                String begin = String.format("%02d.%02d", day, month );
                calendar.add(Calendar.DAY_OF_WEEK, 6);
                month = calendar.get(Calendar.MONTH) + 1;
                day = calendar.get(Calendar.DAY_OF_MONTH);
                period.to = calendar.getTime();
                String end = String.format("%02d.%02d", day, month );
                period.title = begin + " - " + end;
                // Lands on the end of the previous Saturday. The next pass rewinds from there to
                // that week's Sunday.
                calendar.add(Calendar.DAY_OF_WEEK, -6);
                calendar.add(Calendar.MILLISECOND, -1);
                periods.add(period);
            }
            // The list is built newest first, so reversing puts the oldest week at position 0 and
            // the current week last.
            Collections.reverse(periods);
        return periods;
    }
}
