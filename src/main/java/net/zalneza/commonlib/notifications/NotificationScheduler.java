/*
 * Schedules notification alarms through AlarmManager and keeps a comma-separated list of scheduled
 * ids in private SharedPreferences. init must run first, because each alarm broadcasts that action
 * with the id as an extra. scheduleAlarm also saves the schedule with
 * ScheduledNotificationsRestorer and adds the id to the list, which getScheduledIds parses back.
 */
package net.zalneza.commonlib.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

public class NotificationScheduler {

    /**
     * Static and shared by every caller; null until init runs.
     */
    private static String actionName;

    /**
     * Sets the broadcast action that every scheduled alarm sends.
     */
    static void init(String broadcastAction) {
        actionName = broadcastAction;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("_lrlib_notman", Context.MODE_PRIVATE);
    }

    /**
     * Schedules an alarm broadcasting the notification with the given id, and remembers that id.
     */
    static void scheduleAlarm(Context context, boolean repeat, int initialDelaySeconds, int intervalSeconds, int id) {
        PendingIntent pendingIntent = createPendingIntent(context, id);

        AlarmManager alarmManagerBroadcast = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long elapsedRealTime = SystemClock.elapsedRealtime();

        if (repeat) {
            alarmManagerBroadcast.setInexactRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    elapsedRealTime + initialDelaySeconds * 1000L,
                    intervalSeconds * 1000L,
                    pendingIntent);

        } else {
            alarmManagerBroadcast.set(AlarmManager.ELAPSED_REALTIME,
                    elapsedRealTime + initialDelaySeconds * 1000L, pendingIntent);
        }

        saveScheduledId(context, repeat, initialDelaySeconds, intervalSeconds, id);
    }

    private static PendingIntent createPendingIntent(Context context, int id) {
        if (actionName == null || actionName.isEmpty())
            throw new RuntimeException("The notification manager was not initialized or given an empty broadcast action");

        Intent intent = new Intent(actionName);
        intent.putExtra("__LRNM_ID", id);
        // The id is also the request code, so the same id matches the existing PendingIntent and
        // its extras are updated, while different ids stay separate.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static String getScheduledIdsString(Context context) {
        return NotificationScheduler.getPreferences(context).getString("SCHEDULED_NOTIFICATION_IDS", "");
    }

    static int[] getScheduledIds(Context context) {
        int[] ids;
        String scheduledIds = getScheduledIdsString(context);
        // An empty stored string gives an empty array; otherwise "3,7" parses to {3, 7}.
        if (scheduledIds == null || scheduledIds.isEmpty()) {
            ids = new int[0];

        } else {
            String[] s = scheduledIds.split(",");
            ids = new int[s.length];
            for (int i=0; i<s.length; i++)
                ids[i] = Integer.parseInt(s[i]);
        }
        return ids;
    }

    private static void saveScheduledId(Context context, boolean repeat, int initialDelaySeconds, int intervalSeconds, int id) {
        // The schedule is saved on every call, even when the id is already listed.
        ScheduledNotificationsRestorer.saveSchedule(context, repeat, initialDelaySeconds, intervalSeconds, id);

        int[] scheduledIds = getScheduledIds(context);
        for (int scheduledId : scheduledIds) {
            // A listed id leaves the string unchanged, keeping ids unique.
            if (scheduledId == id) return;
        }

        String scheduledIdsString = getScheduledIdsString(context);
        // The first id is stored alone and later ones follow a comma: "" then 3 gives "3", then 7
        // gives "3,7".
        String newValue = (scheduledIdsString == null || scheduledIdsString.isEmpty()) ? (""+id) : scheduledIdsString + "," + id;
        NotificationScheduler.getPreferences(context).edit()
                .putString("SCHEDULED_NOTIFICATION_IDS", newValue)
                .apply();
    }
}
