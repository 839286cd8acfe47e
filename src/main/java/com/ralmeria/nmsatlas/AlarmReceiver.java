/*
 * Handles the alarm broadcast: it wakes the screen, launches AlarmActivity at once, and also posts
 * an ongoing silent notification whose full-screen intent opens the same page. Both routes pass a
 * notification_id, and the notification is posted under that same id, so the page can cancel it
 * when the user stops or snoozes. Sound and vibration come from AlarmActivity, not from the
 * notification.
 */
package com.ralmeria.nmsatlas;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.PowerManager;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context c, Intent i) {
        String name = i.getStringExtra("name");
        // Uses the same fallback label as AlarmActivity, so both show matching text.
        if (name == null || name.length() == 0) name = "NMS Timer";

        Intent alarmScreen = new Intent(c, AlarmActivity.class);
        alarmScreen.putExtra("name", name);
        // NEW_TASK is required to start an activity from a receiver's Context; CLEAR_TOP and
        // SINGLE_TOP reuse an alarm page that is already showing instead of stacking another.
        alarmScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Time mod 100000 (0 to 99999) is used both as the request code and as the notification
        // id; the id goes on the page's intent before the direct launch, so either route can
        // cancel the notification.
        int req = (int) (System.currentTimeMillis() % 100000);
        alarmScreen.putExtra("notification_id", req);

        try {
            PowerManager pm = (PowerManager) c.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // Held for at most 60000 ms and released by its timeout; ON_AFTER_RELEASE keeps
                // the screen lit briefly after that.
                pm.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE,
                    "NMSAtlas:AlarmWake"
                ).acquire(60000);
            }
        } catch (Exception ignored) {}

        try {
            // A failed direct launch is ignored; the full-screen notification below is a second
            // route to the same page.
            c.startActivity(alarmScreen);
        } catch (Exception ignored) {}

        PendingIntent openAlarm = PendingIntent.getActivity(
            c,
            req,
            alarmScreen,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        try {
            NotificationManager nm =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel turns off its own sound and vibration; creating it again with the same
            // id on each alarm is allowed.
            String ch = "nms_alarm_fullscreen_silent_v4";

            if (nm != null) {
                NotificationChannel nc = new NotificationChannel(
                    ch,
                    "NMS Atlas Alarm Screen Alerts",
                    NotificationManager.IMPORTANCE_HIGH
                );
                nc.enableVibration(false);
                nc.setSound(null, null);
                nc.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                nc.setDescription("Silent high-priority alarm screen launcher. Alarm sound plays inside NMS Atlas.");
                nm.createNotificationChannel(nc);
            }

            Notification.Builder b = new Notification.Builder(c, ch);
            // Ongoing and not auto-cancelled, so it stays until AlarmActivity cancels it by id.
            // setDefaults(0), a null sound and an empty vibration pattern keep it silent wherever
            // builder settings apply.
            b.setContentTitle("NMS Atlas Timer")
                .setContentText(name + " is ready.")
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentIntent(openAlarm)
                .setFullScreenIntent(openAlarm, true)
                .setCategory(Notification.CATEGORY_ALARM)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setAutoCancel(false)
                .setColor(Color.rgb(215, 176, 67))
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(0)
                .setSound(null)
                .setVibrate(new long[0]);

            if (nm != null) nm.notify(req, b.build());
        } catch (Exception ignored) {}
    }
}
