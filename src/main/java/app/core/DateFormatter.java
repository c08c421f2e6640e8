package app.core;

import android.content.Context;

import com.prisario.gallery.module.video.videoeditor.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time labels. The formats and the day boundaries of the recent ranges are built on first
 * use and kept until reset(), which runs when the date or the language changes.
 */
public class DateFormatter {
    private static SimpleDateFormat dayFormat;
    private static SimpleDateFormat monthFormat;
    private static SimpleDateFormat yearFormat;
    private static SimpleDateFormat timeFormat;
    private static long lastWeekStart;
    private static long lastMonthStart;
    private static long thisYearStart;
    private static long lastYearStart;

    private static void init() {
        if (dayFormat != null) {
            return;
        }
        Locale locale = Locale.getDefault();
        dayFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
        // Same text as the date4 column that searchImages matches date tags against.
        monthFormat = new SimpleDateFormat("yyyy.MM", locale);
        yearFormat = new SimpleDateFormat("yyyy", locale);
        timeFormat = new SimpleDateFormat("HH:mm", locale);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long today = calendar.getTimeInMillis();
        // The last week and the last month end today; this year and last year are calendar years.
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        lastWeekStart = calendar.getTimeInMillis();
        calendar.setTimeInMillis(today);
        calendar.add(Calendar.MONTH, -1);
        lastMonthStart = calendar.getTimeInMillis();
        calendar.setTimeInMillis(today);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        thisYearStart = calendar.getTimeInMillis();
        calendar.add(Calendar.YEAR, -1);
        lastYearStart = calendar.getTimeInMillis();
    }

    public static synchronized void reset() {
        dayFormat = null;
    }

    // The day, used to notice a change of date.
    public static synchronized String format(long time) {
        init();
        return dayFormat.format(new Date(time));
    }

    public static synchronized String formatDate(long time) {
        init();
        return monthFormat.format(new Date(time));
    }

    public static synchronized String formatTime(long time) {
        init();
        return timeFormat.format(new Date(time));
    }

    public static String formatDuration(long duration) {
        return TimeFormatter.formatTime(duration);
    }

    // Name of a date group older than the recent ranges: its year.
    public static synchronized String getDateGroupName(Context context, long time) {
        init();
        return yearFormat.format(new Date(time));
    }

    public static synchronized boolean isRecent(long time) {
        return isInLastMonth(time) || isInLastYear(time) || isInThisYear(time);
    }

    public static synchronized boolean isInLastWeek(long time) {
        init();
        return time >= lastWeekStart;
    }

    public static synchronized boolean isInLastMonth(long time) {
        init();
        return time >= lastMonthStart;
    }

    public static synchronized boolean isInThisYear(long time) {
        init();
        return time >= thisYearStart;
    }

    public static synchronized boolean isInLastYear(long time) {
        init();
        return time >= lastYearStart && time < thisYearStart;
    }
}
