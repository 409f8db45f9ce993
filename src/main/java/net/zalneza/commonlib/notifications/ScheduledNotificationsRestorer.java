package net.zalneza.commonlib.notifications;

import android.content.Context;

/**
 * Keeps the schedule of each notification id in preferences, so its alarm can be set again.
 */
public final class ScheduledNotificationsRestorer {

    private ScheduledNotificationsRestorer() {
    }

    /**
     * Stored as "repeat,initialDelaySeconds,intervalSeconds" under the id; a later schedule for the
     * same id replaces it.
     */
    static void saveSchedule(Context context, boolean repeat, int initialDelaySeconds, int intervalSeconds, int id) {
        context.getSharedPreferences("_lrlib_notrestore", Context.MODE_PRIVATE).edit()
                .putString("SCHEDULE_" + id, repeat + "," + initialDelaySeconds + "," + intervalSeconds)
                .apply();
    }
}
