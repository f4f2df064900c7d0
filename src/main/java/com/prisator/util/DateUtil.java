/*
 * Date and time helpers. They turn Date values into display strings using the device's locale,
 * time zone and date-format settings, and they parse two server timestamp shapes into Date objects
 * or text. They also work out whole-hour time-zone offsets and durations, and they read or set a
 * TimePicker's hour and minute through whichever API the running platform level provides. Each
 * method is static and builds its own formatter or Calendar, so no state is shared between calls.
 */
package com.prisator.util;

import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.widget.TimePicker;

import com.prisator.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class DateUtil {
    /**
     * Fixed patterns whose output ignores locale because they hold only digits; "dd.MM" yields day
     * and month, for example "05.11".
     */
    private static final String FORMAT_MIXPANEL_DATE = "dd.MM.yyyy";
    private static final String FORMAT_ACTION_DATE = "dd.MM";

    private static final String TIMEZONE_UTC = "UTC";

    /**
     * Transform date to string date in format "dd.MM". If it is today's date - return name for today.
     */
    public static String formatActionDate(Context c, Date date) {
        // DateUtils.isToday compares against the current day in the device's default time zone, so
        // the same instant can show as "today" in one zone and as "dd.MM" in another.
        return DateUtils.isToday(date.getTime())
                ? c.getResources().getString(R.string.history_today)
                : new SimpleDateFormat(FORMAT_ACTION_DATE, Locale.getDefault()).format(date);
    }

    public static String formatMixpannelDate(Date date) {
        return new SimpleDateFormat(FORMAT_MIXPANEL_DATE, Locale.getDefault()).format(date);
    }

    /**
     * Returns only whole hours. TimeUnit.convert truncates toward zero, so +5:30 (19800000 ms)
     * gives 5 and -3:30 gives -3. Daylight saving applies because the offset is taken at the
     * current instant.
     */
    public static int getTimeZoneOffset() {
        Calendar calendar = getCalendar();
        int offset = TimeZone.getDefault().getOffset(calendar.getTimeInMillis());
        return (int) TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS);
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static Calendar getCalendarUTC() {
        return Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_UTC));
    }

    /**
     * The API 23 (M) getters and setters replace the older getCurrentHour and setCurrentHour
     * pairs, so each helper picks one at run time; the hour is on the 24-hour scale in both cases.
     */
    public static int pickHour(TimePicker picker) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? picker.getHour()
                : picker.getCurrentHour();
    }

    public static void setHour(TimePicker picker, int hour) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            picker.setHour(hour);
        } else {
            picker.setCurrentHour(hour);
        }
    }

    public static int pickMinute(TimePicker picker) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? picker.getMinute()
                : picker.getCurrentMinute();
    }

    public static void setMinute(TimePicker picker, int minute) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            picker.setMinute(minute);
        } else {
            picker.setCurrentMinute(minute);
        }
    }

    /**
     * Expects a string shaped like "yyyy-MM-ddTHH:mm:ss.fffZ" in UTC and returns it as local "d
     * MMM H:mm". A null input is caught and returns the literal text "null", as does an unparsable
     * one.
     */
    public static String normalizeServerServiceTime(String serverServiceTime) {
        String result = "null";
        try {
            String time = serverServiceTime.replace("T", " ").replace("Z", "");
            // Cuts everything from the last '.', which drops the fractional seconds. The input
            // must contain a '.', or substring(0, -1) throws StringIndexOutOfBoundsException, and
            // that exception is not caught here.
            time = time.substring(0, time.lastIndexOf("."));

            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Parsing in UTC and then formatting with a default-zone formatter shifts the
            // wall-clock time into the device's zone. The Calendar's own zone change does not
            // alter the instant.
            format1.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date1 = format1.parse(time);

            c.setTime(date1);
            c.setTimeZone(TimeZone.getDefault());

            SimpleDateFormat sdf2 = new SimpleDateFormat("d MMM H:mm", Locale.getDefault());
            sdf2.setTimeZone(TimeZone.getDefault());

            result = sdf2.format(c.getTime());
        } catch (NullPointerException | ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * After "/Date(" is removed, at least 13 characters must remain or substring throws: the
     * epoch milliseconds. Digits that are not a number give the current time instead of failing.
     */
    public static Date parseDateString(String input) {
        String str = input.replace("/Date(", "");
        // Keeps exactly 13 characters. If the value has only 12 digits, the ')' falls inside the
        // cut, the parse fails and the current time comes back. Any trailing offset such as
        // "+0300" is discarded.
        str = str.substring(0, 13);
        Date parsedDate;
        try {
            parsedDate = new Date(Long.parseLong(str));
        } catch (NumberFormatException e) {
            parsedDate = new Date();
            e.printStackTrace();
        }
        return parsedDate;
    }

    /**
     * Uses the user's system long-date style; a null context or null date returns "" instead of
     * throwing.
     */
    public static String formatLongDate(Context c, Date date) {
        String stringDate = "";
        if (c != null && date != null) {
            DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(c);
            stringDate = dateFormat.format(date);
        }
        return stringDate;
    }

    public static String formatHistoryDate(Context c, Date date) {
        return DateUtils.isToday(date.getTime())
                ? c.getResources().getString(R.string.history_today)
                : formatDate(c, date);
    }

    /**
     * Joins "today" or the short date with the user's time format, separated by one space.
     */
    public static String formatHistoryDateTime(Context c, Date date) {
        return String.format("%s %s", formatHistoryDate(c, date), formatTime(c, date));
    }

    /**
     * Midnight is taken in the device's default time zone, so the resulting instant depends on
     * where the device is set.
     */
    public static Date toStartOfDay(Date date) {
        Calendar calendar = getCalendar();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static String formatDate(Context c, Date date) {
        String stringDate = "";
        if (c != null && date != null) {
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(c);
            stringDate = dateFormat.format(date);
        }
        return stringDate;
    }

    public static String formatTime(Context c, Date date) {
        String stringDate = "";
        if (c != null && date != null) {
            DateFormat dateFormat = android.text.format.DateFormat.getTimeFormat(c);
            stringDate = dateFormat.format(date);
        }
        return stringDate;
    }

    /**
     * Integer division floors every unit. For 26 h 30 min, days is 1, which is not above 1, so the
     * result is "26 h 30 min" using the localized unit strings. For 50 h the result is "2 d 2 h".
     * If to is before from, the numbers come out negative.
     */
    public static String formatDuration(Context context, Date from, Date to) {
        long diff = to.getTime() - from.getTime();
        long minutes = diff / 1000 / 60;
        long hours = minutes / 60;
        long days = hours / 24;

        if (days > 1) {
            return String.format(Locale.getDefault(), "%d %s %d %s", days,
                    context.getString(R.string.settings_d_),
                    hours % 24,
                    context.getString(R.string.settings_h_));

        } else {
            return String.format(Locale.getDefault(), "%d %s %d %s", hours,
                    context.getString(R.string.settings_h_),
                    minutes % 60,
                    context.getString(R.string.settings_min_));

        }
    }


}
