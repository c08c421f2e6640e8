package app.core;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Section names of the timeline: one section per day, named "Today", "Yesterday" or by its date.
 */
public class TimeGroupHelper {
    private final Context context;
    private final long now = System.currentTimeMillis();

    public TimeGroupHelper(Context context) {
        this.context = context;
    }

    public String getTimeGroupName(long time) {
        if (DateUtils.isToday(time) || DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS).toString();
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }
}
