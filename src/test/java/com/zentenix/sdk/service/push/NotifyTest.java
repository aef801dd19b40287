/*
 * Checks local notifications end to end under Robolectric: addNotify must schedule an alarm with
 * AlarmManager, firing that alarm must post a notification with the given id, title and text that
 * opens AppActivity, and resuming the activity must clear what was shown. The second test checks
 * three things: only the first addNotify starts the permission screen, a nonzero interval stays on
 * the alarm, and removeNotify cancels only the alarm whose id matches. setUp takes the
 * LoginActivity that launching AppActivity starts, so the next started screen the tests expect is
 * the one addNotify causes.
 */
package com.zentenix.sdk.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.zentenix.sdk.TestHost;
import com.zentenix.sdk.UGPlatform;
import com.zentenix.sdk.ui.activities.LoginActivity;
import com.zentenix.sdk.ui.activities.UGPermissionActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local notifications with addNotify / removeNotify. */
@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    /**
     * Kept so the test can pause and resume the activity after the notification has been shown.
     */
    private ActivityController<AppActivity> controller;
    private AppActivity app;
    /**
     * Robolectric shadows of the system services, read after each SDK call to see which alarms and
     * notifications it left behind.
     */
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // setup() takes the activity through create, start and resume, so it is already in the
        // resumed state the SDK sees.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        app = controller.get();
        TestHost.next(app, LoginActivity.class);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void notifyIsScheduledShownWhenItFiresAndClearedOnResume() {
        // Wall time taken before the call, so the trigger time below can be bounded from both
        // sides.
        long before = System.currentTimeMillis();
        // Arguments as the assertions read them: title, text, a 60000 ms delay, notification id 7
        // and interval 0, which gives a one-shot alarm.
        UGPlatform.getInstance().addNotify(app, "Energy full", "Come back and play", 60000, 7, 0);
        // The first addNotify also starts UGPermissionActivity, and the test takes it here.
        TestHost.next(app, UGPermissionActivity.class);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The delay is added to the clock at scheduling time: if before is T, the trigger must lie
        // between T + 60000 and the current time + 60000.
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
        assertEquals(0, alarm.interval);
        // Firing sends the alarm's PendingIntent, and idling the main looper runs the work that
        // posts the notification before it is looked up by id 7.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shown.getNotification(7);
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", n.extras.getString(Notification.EXTRA_TEXT));
        // The content intent targets AppActivity, so tapping the notification returns to the game.
        assertEquals(AppActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // After a pause and resume no notification is left, so resuming clears everything that was
        // shown.
        controller.pause().resume();
        assertEquals(0, shown.size());
    }

    @Test
    public void permissionAskedOnceRepeatingAlarmAndRemoveCancels() {
        // An interval of 86400000 ms, one day, makes this alarm repeating, and id 8 tags it.
        UGPlatform.getInstance().addNotify(app, "Daily", "Daily gift", 1000, 8, 86400000);
        TestHost.next(app, UGPermissionActivity.class);
        // Clears what is left so the null check below sees only what the second addNotify starts.
        shadowOf(app).clearNextStartedActivities();
        UGPlatform.getInstance().addNotify(app, "Chest", "Chest ready", 5000, 9, 0);
        // The permission screen is asked for only once, even though a second notification is
        // added.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Removing id 9 cancels the one-shot alarm and keeps the daily alarm with id 8.
        UGPlatform.getInstance().removeNotify(app, 9);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm daily = alarms.peekNextScheduledAlarm();
        assertEquals(86400000, daily.interval);
        // The id travels as the "id" int extra of the alarm's PendingIntent, and the default of 0
        // would show that it was absent.
        assertEquals(8, shadowOf(daily.operation).getSavedIntent().getIntExtra("id", 0));
    }
}
