/*
 * Sends broadcasts to the app's receivers and inspects the AlarmManager and NotificationManager
 * shadows. Boot must schedule a daily alarm and store today's date under "kdate". The alarm's
 * intent must post a health tip only when tips are switched on and the stored date is not today. A
 * GCM receive intent carrying a message must post a notification that opens MainActivity. The
 * default time zone and locale are captured when the test object is built and restored after each
 * test.
 */
package com.dalvitix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.dalvitix.support.Utils;
import com.selrilin.ratemonitor.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

public class ReceiverTest extends AppTest {
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager nm = app.getSystemService(NotificationManager.class);
    final TimeZone zone = TimeZone.getDefault();
    final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    /**
     * Idles the main looper so receiver work posted there runs. The returned list holds every
     * notification posted so far, not only new ones.
     */
    List<Notification> send(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        return shadowOf(nm).getAllNotifications();
    }

    // job 18: boot arms the daily 10:00 alarm (on a phone set to Korean); at 10:00 the tip is posted once a day, only when switched on
    @Test
    public void dailyTip() {
        Locale.setDefault(Locale.KOREA);
        // off = (36030000 - now) mod day is the zone offset that makes the local time 10:00:30
        // right now, since 36030000 ms is 10 h 0 min 30 s.
        long day = 86400000L, off = Math.floorMod(36030000L - System.currentTimeMillis(), day);
        // Offsets of half a day or more are shifted down by a day, keeping the zone within ±12 h.
        // Since local time is just past 10:00, the next 10:00 is tomorrow.
        TimeZone.setDefault(new SimpleTimeZone((int) (off >= day / 2 ? off - day : off), "test"));
        Utils u = new Utils(app);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Calendar ten = Calendar.getInstance();
        ten.add(Calendar.DATE, 1);
        ten.set(Calendar.HOUR_OF_DAY, 10);
        ten.set(Calendar.MINUTE, 0);
        ten.set(Calendar.SECOND, 0);
        // The expected trigger is tomorrow at 10:00:00 local time, within 1 s.
        assertEquals(ten.getTimeInMillis(), alarm.triggerAtTime, 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Even with the Korean default locale, kdate must equal today's date formatted in English
        // as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()), u.getString("kdate"));
        // Resending the alarm's saved intent stands for the alarm firing.
        Intent fire = shadowOf(alarm.operation).getSavedIntent();
        u.setBoolean(Utils.HEALTH_NOTIFY, true);
        // kdate is already today, so no tip is posted even though tips are switched on.
        assertTrue(send(fire).isEmpty());
        // The date is made old but tips are switched off, so still nothing is posted.
        u.setString("kdate", "2000-01-01");
        u.setBoolean(Utils.HEALTH_NOTIFY, false);
        assertTrue(send(fire).isEmpty());
        u.setString("kdate", "2000-01-01");
        u.setBoolean(Utils.HEALTH_NOTIFY, true);
        // get(0) is the new tip, because the earlier sends posted nothing.
        Notification n = send(fire).get(0);
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.lbl_health_tips)).contains(text));
        // The tip's content intent opens HealthTips, which must show the same text.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        HealthTips tips = Robolectric.buildActivity(HealthTips.class, open).setup().get();
        assertEquals(text, ((TextView) tips.findViewById(R.id.tip_text)).getText().toString());
    }

    // job 19: a push message becomes a notification that opens MainActivity
    @Test
    public void pushMessage() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.selrilin.ratemonitor");
        // Without a "message" extra, the push posts nothing.
        assertTrue(send(push).isEmpty());
        // putExtra changes push in place and returns it, so the same intent is sent again with the
        // message.
        Notification n = send(push.putExtra("message", "Hello from tmain")).get(0);
        assertEquals("Hello from tmain", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
