/*
 * Drives TRADLocalNotification through a set-up main activity and checks both sides of each call:
 * the cache read back by TRADLocalNotificationFunction.LoadCacheData and the alarms recorded by
 * Robolectric's alarm manager shadow. Each alarm's PendingIntent carries the notification key as
 * its request code, which is how alarmTimesAndKeys ties alarms to cached entries. The tests cover
 * scheduling, one alarm firing and posting its notification, clearing, re-arming on
 * BOOT_COMPLETED, and how the cache handles quoted or non-ASCII text and a value that is not JSON.
 */
package jp.co.zallelia.trad.common;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class TRADLocalNotificationTest {
    /**
     * Fixed trigger time in epoch milliseconds, 60000 ms after UnityHostExample.START; scheduleTwo
     * sets its second notification 60000 ms later again.
     */
    private static final long AT = 1798761660000L;
    private TRADMainActivity activity;
    private AlarmManager alarmManager;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume before each test; the
        // TRADLocalNotification calls are static and take no context argument.
        activity = Robolectric.buildActivity(TRADMainActivity.class).setup().get();
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    /** Each alarm as "time key". */
    private List<String> alarmTimesAndKeys() {
        List<String> found = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) {
            // The request code of the alarm's PendingIntent is read as the key, so key 7 due at AT
            // appears as "1798761660000 7".
            found.add(alarm.triggerAtTime + " " + shadowOf(alarm.operation).getRequestCode());
        }
        return found;
    }

    private List<Integer> cachedKeys() {
        List<Integer> keys = new ArrayList<>();
        for (TRADLocalNotificationData data : TRADLocalNotificationFunction.LoadCacheData(activity)) {
            keys.add(data.primary_key);
        }
        return keys;
    }

    private void scheduleTwo() {
        TRADLocalNotification.SetLocalNotification(AT, 1, "Stamina", "Full");
        TRADLocalNotification.SetLocalNotification(AT + 60000, 2, "Event", "Starts");
    }

    @Test
    public void scheduleCachesItAndSetsAnExactWakeupAlarmForTheReceiver() {
        TRADLocalNotification.SetLocalNotification(AT, 7, "Title", "Text");
        TRADLocalNotificationData cached = TRADLocalNotificationFunction.LoadCacheData(activity).get(0);
        assertEquals(asList(AT, 7, "Title", "Text"), asList(cached.unix_time, cached.primary_key, cached.content_title, cached.content_text));
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(asList(AT + " 7"), alarmTimesAndKeys());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(TRADNotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void firedAlarmPostsTheNotificationAndDropsOnlyItsKey() throws Exception {
        scheduleTwo();
        // Only the alarm due at AT, which holds key 1, is fired; key 2's alarm at AT + 60000 stays
        // pending.
        for (ScheduledAlarm alarm : alarms()) {
            if (alarm.triggerAtTime == AT) {
                alarm.operation.send();
            }
        }
        // send() only queues the broadcast, so the main looper must be idled for the receiver to
        // run before the notification is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // The posted notification is looked up by id 1, the same number as the key of the fired
        // alarm.
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Stamina", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0x7f060069, n.getSmallIcon().getResId());
        assertEquals(activity.getColor(0x7f04004b), n.color);
        assertEquals("default", n.getChannelId());
        assertEquals(TRADMainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // Firing removes key 1 from the cache and leaves key 2 untouched.
        assertEquals(asList(2), cachedKeys());
    }

    @Test
    public void clearCancelsEveryCachedAlarmAndEmptiesTheCache() {
        // The first clear runs on an empty cache and must not throw; the second must cancel both
        // alarms scheduleTwo set and leave no cached keys.
        TRADLocalNotification.ClearLocalNotification();
        scheduleTwo();
        TRADLocalNotification.ClearLocalNotification();
        assertTrue(alarms().isEmpty());
        assertTrue(cachedKeys().isEmpty());
    }

    @Test
    public void rebootSetsTheCachedAlarmsAgainAndKeepsThemCached() {
        scheduleTwo();
        // Cancelling the alarms while keeping the cache matches a device restart, which drops
        // alarms but keeps the app's stored preferences.
        for (ScheduledAlarm alarm : alarms()) {
            alarmManager.cancel(alarm.operation);
        }
        activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Both alarms come back with their original times and keys, and re-arming them leaves keys
        // 1 and 2 in the cache.
        assertEquals(asList(AT + " 1", (AT + 60000) + " 2"), alarmTimesAndKeys());
        assertEquals(asList(1, 2), cachedKeys());
    }

    @Test
    public void cacheKeepsEveryFieldThroughJsonWithQuotesAndNonAsciiText() {
        TRADLocalNotificationData data = new TRADLocalNotificationData();
        data.primary_key = 5;
        data.unix_time = AT;
        // The quotes and backslash need escaping in the cached text, and the non-ASCII text must
        // come back unchanged.
        data.content_title = "\"Quoted\" \\ title";
        data.content_text = "体力が全回復しました";
        TRADLocalNotificationFunction.SaveCacheData(activity, asList(data));
        TRADLocalNotificationData back = TRADLocalNotificationFunction.LoadCacheData(activity).get(0);
        assertEquals(asList(5, AT, data.content_title, data.content_text), asList(back.primary_key, back.unix_time, back.content_title, back.content_text));
    }

    @Test
    public void cacheThatIsNotJsonLoadsAsAnEmptyList() {
        // Puts a non-JSON string under the "cache" key of the "TRADLocalNotification" preferences;
        // LoadCacheData must then return an empty list instead of throwing.
        activity.getSharedPreferences("TRADLocalNotification", Context.MODE_PRIVATE).edit().putString("cache", "not json").commit();
        assertTrue(TRADLocalNotificationFunction.LoadCacheData(activity).isEmpty());
    }
}
