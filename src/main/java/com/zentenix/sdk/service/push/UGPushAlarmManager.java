/*
 * Schedules local notifications as AlarmManager broadcasts aimed at this receiver, and posts a
 * notification when one fires. alarmNotify copies fields of a JSON description into the
 * broadcast's extras and uses the numeric id as the PendingIntent request code, so cancelNotify
 * can rebuild a matching PendingIntent from the same id and cancel it. onReceive reads the extras
 * back, resolves the activity class, and reuses the id as both notification id and request code. A
 * later alarm with the same id therefore replaces the shown notification.
 */
package com.zentenix.sdk.service.push;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentenix.sdk.common.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local notifications: schedules them with AlarmManager and, as the alarm's receiver, shows them.
 */
public class UGPushAlarmManager extends BroadcastReceiver {

    /**
     * Every local notification is posted to this fixed channel. Creating a channel whose id
     * already exists keeps it, so re-creating it on every receive leaves the user's settings for
     * it in place.
     */
    private static final String CHANNEL_ID = "ug_local_notify";

    /**
     * json: title, text, ticker, the id (under the key SDKManager writes it), activityName,
     * triggerOffset (ms from now) and either tag "once" or intervalAtMillis (repeat period in ms).
     */
    public static void alarmNotify(Activity activity, String json) {
        try {
            JSONObject object = new JSONObject(json);
            // The id becomes both the alarm's request code and the shown notification's id. optInt
            // yields 0 when the value is absent or not numeric, so all such entries share id 0 and
            // replace each other.
            int id = object.optInt("");
            Intent intent = new Intent(activity, UGPushAlarmManager.class);
            intent.putExtra("id", id);
            intent.putExtra("title", object.optString("title"));
            intent.putExtra("text", object.optString("text"));
            intent.putExtra("ticker", object.optString("ticker"));
            intent.putExtra("activityName", object.optString("activityName"));
            // AlarmManager matches PendingIntents by component and request code, not by extras.
            // Scheduling again with the same id therefore replaces the earlier alarm, and
            // FLAG_UPDATE_CURRENT refreshes the extras to the new title and text.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // A missing triggerOffset gives 0, so the alarm fires at once. For example, an offset
            // of 3600000 fires one hour after this call, measured in wall-clock time.
            long triggerAt = System.currentTimeMillis() + object.optLong("triggerOffset");
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Anything other than the exact tag "once", including a missing tag, schedules a
            // repeating alarm. A missing intervalAtMillis passes 0 as the period.
            if ("once".equals(object.optString("tag"))) {
                // RTC_WAKEUP uses wall-clock time and wakes the device. The system may batch such
                // alarms, so delivery can come later than triggerAt.
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent);
            } else {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAt, object.optLong("intervalAtMillis"), pendingIntent);
            }
            Log.d("UGSDK", "local notify scheduled. id:" + id + ";at:" + triggerAt);
        } catch (JSONException e) {
            // Only the JSONObject constructor throws here, since the opt* calls return defaults.
            // Malformed JSON therefore schedules nothing, and the failure is only printed.
            e.printStackTrace();
        }
    }

    public static void cancelNotify(Activity activity, int notificationId) {
        // This must match the scheduled intent by component and by a request code equal to the id
        // given to alarmNotify. Extras play no part in matching, so none are set.
        Intent intent = new Intent(activity, UGPushAlarmManager.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Cancels the pending alarm, whether one-shot or repeating. A notification already on
        // screen stays; removeNotification clears those.
        alarmManager.cancel(pendingIntent);
        // Also invalidates the PendingIntent itself so it can no longer be sent.
        pendingIntent.cancel();
        Log.d("UGSDK", "local notify canceled. id:" + notificationId);
    }

    public static void removeNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, not only local ones. Scheduled alarms
        // stay in place.
        manager.cancelAll();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 when the extra is missing. The id keys both the tap PendingIntent and the
        // notification.
        int id = intent.getIntExtra("id", 0);
        String activityName = intent.getStringExtra("activityName");
        Log.d("UGSDK", "local notify arrived. id:" + id + ";activity:" + activityName);

        // getLocalClassName() drops the package prefix when the activity lives under it.
        String className = activityName;
        // Class.forName succeeds for a fully qualified name. Otherwise the name is taken as
        // relative to the app package, so "ui.MainActivity" becomes the package name plus
        // ".ui.MainActivity".
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            className = context.getPackageName() + "." + activityName;
        }
        Intent open = new Intent();
        open.setClassName(context, className);
        // NEW_TASK is needed to start an activity from a receiver's context. SINGLE_TOP reuses the
        // activity if it is already on top instead of stacking a copy.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Using the id as request code keeps each notification's tap action apart. Two
        // notifications with the same id share one action, updated to the latest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        // Auto-cancel removes the notification when tapped. Title, text and ticker may be empty
        // strings, because alarmNotify stored optString results, which are empty for missing keys.
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setTicker(intent.getStringExtra("ticker"))
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .build();
        // Reusing the id replaces any shown notification with the same id, so a repeating alarm
        // keeps one notification rather than piling them up.
        manager.notify(id, notification);
    }
}
