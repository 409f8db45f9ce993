/*
 * Tests NotificationScheduler under Robolectric by scheduling alarms and reading them back from
 * the shadow AlarmManager. init sets the broadcast action before any alarm is scheduled. Id 7 is
 * scheduled twice and id 3 once, and the test then checks the id list, the alarm count and the
 * first alarm's broadcast intent.
 */
package net.zalneza.commonlib.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {

    @Test public void scheduledAlarmBroadcastsTheIdOnce() {
        Context ctx = RuntimeEnvironment.getApplication();
        NotificationScheduler.init("example.NOTIFY");
        NotificationScheduler.scheduleAlarm(ctx, true, 60, 86400, 7);
        NotificationScheduler.scheduleAlarm(ctx, false, 30, 0, 7);
        NotificationScheduler.scheduleAlarm(ctx, false, 30, 0, 3);
        // Id 7 appears only once, and ids come back in the order they were first scheduled.
        assertArrayEquals(new int[] {7, 3}, NotificationScheduler.getScheduledIds(ctx));
        // Scheduling id 7 again replaced its repeating alarm.
        List<ScheduledAlarm> alarms = shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms();
        // There are three scheduleAlarm calls but only two alarms, so the second call for id 7 did
        // not add a third.
        assertEquals(2, alarms.size());
        Intent intent = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals("example.NOTIFY", intent.getAction());
        // The id travels as an int extra under this key; the -1 default makes a missing extra fail
        // the check.
        assertEquals(7, intent.getIntExtra("__LRNM_ID", -1));
    }
}
