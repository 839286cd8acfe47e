/*
 * Robolectric tests of the alarm flow, from broadcast to alarm page to the STOP and snooze
 * buttons. deliver() plays the system's part: it hands a broadcast to the receiver registered for
 * it and captures the page intent that receiver starts instead of launching it. The receiver must
 * post a notification whose id travels in the page's "notification_id" extra. press() then builds
 * AlarmActivity from that intent, clicks a button, and checks that the notification is gone and
 * the page is finishing.
 */
package com.ralmeria.nmsatlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Delivers the broadcast as the system does for AlarmManager, to the manifest's receiver for it,
     * and returns the page that it starts, copied when it is started as the system copies it.
     */
    Intent deliver(Intent broadcast) throws Exception {
        // Takes the first resolved receiver; get(0) throws when none is registered for the intent.
        String receiver = app.getPackageManager().queryBroadcastReceivers(broadcast, 0).get(0).activityInfo.name;
        Intent[] page = new Intent[1];
        // The wrapper records the intent instead of starting anything, and copies it so later
        // changes by the receiver cannot alter what the test sees.
        Context host = new ContextWrapper(app) { @Override public void startActivity(Intent i) { page[0] = new Intent(i); } };
        ((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance()).onReceive(host, broadcast);
        assertEquals(AlarmActivity.class.getName(), page[0].getComponent().getClassName());
        return page[0];
    }
    Intent ring(String name) throws Exception { return deliver(new Intent(app, AlarmReceiver.class).putExtra("name", name)); }

    void press(Intent page, String label) {
        AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class, page).setup().get();
        MiningTest.click(a.getWindow().getDecorView(), label);
        assertNull(shadowOf(nm).getNotification(page.getIntExtra("notification_id", -1)));
        assertTrue(a.isFinishing());
    }

    @Test public void broadcastOpensPageAndPostsNotificationUnderItsId() throws Exception {
        Intent page = ring("Copper Mine");
        assertEquals("Copper Mine", page.getStringExtra("name"));
        assertNotNull(shadowOf(nm).getNotification(page.getIntExtra("notification_id", -1)));
        AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class, page).setup().get();
        assertTrue(MiningTest.text(a.getWindow().getDecorView()).contains("Copper Mine is ready."));
    }

    @Test public void emptyNameFallsBackToLabel() throws Exception {
        assertEquals("NMS Timer", ring("").getStringExtra("name"));
        // Built with no intent at all, so the page must fall back to the label even without a
        // "name" extra.
        AlarmActivity a = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        assertTrue(MiningTest.text(a.getWindow().getDecorView()).contains("NMS Timer is ready."));
    }

    @Test public void stopCancelsNotificationAndFinishes() throws Exception {
        press(ring("Copper Mine"), "STOP ALARM");
        assertEquals(0, shadowOf(nm).size());
    }

    @Test public void snoozeArmsAlarmThatOpensPageAgain() throws Exception {
        long before = System.currentTimeMillis();
        press(ring("Copper Mine"), "Snooze 15 Minutes");
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // before is read ahead of ring(), so a trigger set 15 minutes from the press gives ahead
        // of at least 900000 ms, e.g. 900040; the 16-minute bound leaves room for the time the
        // test itself takes.
        long ahead = alarm.getTriggerAtMs() - before;
        assertTrue("" + ahead, ahead >= 15 * 60000 && ahead < 16 * 60000);
        // getSavedIntent is the intent inside the alarm's PendingIntent; delivering it shows the
        // snoozed alarm reopens the page with the suffixed name.
        assertEquals("Copper Mine (snoozed)", deliver(shadowOf(alarm.operation).getSavedIntent()).getStringExtra("name"));
    }
}
