/*
 * Shows a full-screen alarm page over the lock screen, plays the default alarm sound on a loop
 * with a repeating vibration, and offers a stop button and two snooze buttons. The page is started
 * with a "name" extra and an optional "notification_id" extra. stopSound silences the sound and
 * vibration and cancels that notification; it runs on every button press and again in onDestroy.
 * Snoozing schedules AlarmReceiver through AlarmManager, and AlarmReceiver later reopens this
 * page, so the two repeat for as long as the user keeps snoozing.
 */
package com.ralmeria.nmsatlas;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class AlarmActivity extends Activity {

    /**
     * Set by startSound and read by stopSound, which checks it for null before stopping.
     */
    Ringtone ring;
    Vibrator vib;
    /**
     * -1 means no notification id was passed, so stopSound cancels nothing.
     */
    int notificationId = -1;

    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before the cast; at
     * density 2.625, dp(20) is 52.5 + 0.5 = 53 px.
     */
    int dp(int v){
        return (int)(v * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // API 27+ uses the activity methods to show over the keyguard and wake the screen; the
        // window flags below are added on every level, and any exception they throw is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        }

        try {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
            );
        } catch (Exception ignored) {}

        // An absent or empty name falls back to a default label, which both the message and any
        // snooze use.
        String raw = getIntent().getStringExtra("name");
        final String alarmName = raw == null || raw.length() == 0 ? "NMS Timer" : raw;
        // Passed by AlarmReceiver, on its direct launch and in its notification, so stopSound can
        // remove that ongoing notification.
        notificationId = getIntent().getIntExtra("notification_id", -1);

        ScrollView sv = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(dp(20), dp(36), dp(20), dp(80));
        root.setBackgroundColor(Color.rgb(10, 11, 16));
        sv.addView(root);

        TextView title = new TextView(this);
        title.setText("NMS Atlas Alarm");
        title.setTextColor(Color.rgb(215, 176, 67));
        title.setTextSize(32);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        TextView msg = new TextView(this);
        msg.setText(alarmName + " is ready.");
        msg.setTextColor(Color.WHITE);
        msg.setTextSize(26);
        msg.setGravity(Gravity.CENTER);
        msg.setPadding(0, dp(36), 0, dp(36));
        root.addView(msg, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        Button stop = new Button(this);
        stop.setText("STOP ALARM");
        stop.setTextSize(24);
        stop.setAllCaps(false);
        root.addView(stop, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            dp(82)
        ));

        Button snooze5 = new Button(this);
        snooze5.setText("Snooze 5 Minutes");
        snooze5.setTextSize(20);
        snooze5.setAllCaps(false);
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            dp(74)
        );
        bp.setMargins(0, dp(16), 0, 0);
        root.addView(snooze5, bp);

        Button snooze15 = new Button(this);
        snooze15.setText("Snooze 15 Minutes");
        snooze15.setTextSize(20);
        snooze15.setAllCaps(false);
        LinearLayout.LayoutParams bp2 = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            dp(74)
        );
        bp2.setMargins(0, dp(12), 0, 0);
        root.addView(snooze15, bp2);

        setContentView(sv);
        // Sound starts only after the layout is set; each button below stops it before finishing.
        startSound();

        stop.setOnClickListener(v -> {
            stopSound();
            finish();
        });

        snooze5.setOnClickListener(v -> {
            stopSound();
            scheduleSnooze(alarmName, 5);
            finish();
        });

        snooze15.setOnClickListener(v -> {
            stopSound();
            scheduleSnooze(alarmName, 15);
            finish();
        });
    }

    void startSound() {
        try {
            Uri u = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (u == null) u = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ring = RingtoneManager.getRingtone(this, u);
            // Looping exists only from API 28; below that the ringtone is played without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ring.setLooping(true);
            ring.play();

            vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vib != null) {
                // Pattern in ms: wait 0, buzz 700, pause 400, buzz 700, pause 400; repeat index 0
                // restarts it from the beginning, so it runs until vib.cancel in stopSound.
                long[] p = new long[]{0,700,400,700,400};
                vib.vibrate(VibrationEffect.createWaveform(p, 0));
            }
        } catch (Exception ignored) {}
    }

    void stopSound() {
        try {
            if (ring != null) ring.stop();
            if (vib != null) vib.cancel();
            if (notificationId != -1) {
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (nm != null) nm.cancel(notificationId);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Arms a one-shot broadcast to AlarmReceiver the given number of minutes from now, labelled
     * with the name plus " (snoozed)"; snoozing that alarm again appends the suffix a second time.
     */
    void scheduleSnooze(String name, int minutes) {
        Intent ri = new Intent(this, AlarmReceiver.class);
        ri.putExtra("name", name + " (snoozed)");
        // Current time mod 100000 gives 0 to 99999, so two snoozes share a request code only when
        // their times are a multiple of 100 s apart; FLAG_UPDATE_CURRENT would then replace the
        // existing intent's extras.
        int requestCode = (int) (System.currentTimeMillis() % 100000);
        PendingIntent pi = PendingIntent.getBroadcast(
            this,
            requestCode,
            ri,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Serves only as the AlarmClockInfo show intent, opened when the user taps the pending
        // alarm in system UI; the ringing itself comes from AlarmReceiver.
        Intent show = new Intent(this, AlarmActivity.class);
        show.putExtra("name", name + " (snoozed)");
        show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Offset by 50000 to keep this request code apart from the broadcast's; for example, 12345
        // becomes 62345.
        PendingIntent showPi = PendingIntent.getActivity(
            this,
            50000 + requestCode,
            show,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The long literal widens the product, so 5 minutes gives now + 300000 ms and 15 minutes
        // gives now + 900000 ms.
        long end = System.currentTimeMillis() + minutes * 60 * 1000L;

        if (am != null) {
            try {
                // On API 31+ without exact-alarm permission, an inexact alarm that may still fire
                // while idle is used; otherwise setAlarmClock gives an exact wake-up that the
                // system shows as an upcoming alarm.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, end, pi);
                } else {
                    am.setAlarmClock(new AlarmManager.AlarmClockInfo(end, showPi), pi);
                }
            } catch (Exception e) {
                // If the chosen call throws, an exact idle-allowed alarm is tried instead; if that
                // also fails, no snooze is scheduled and nothing is reported.
                try {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, end, pi);
                } catch (Exception ignored) {}
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops sound, vibration and the notification when the page ends without a button press,
        // for example after a back press.
        stopSound();
        super.onDestroy();
    }
}
