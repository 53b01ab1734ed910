/*
 * Schedules and delivers a daily health-tip notification. A boot broadcast registers a repeating
 * 10:00 alarm that targets this same receiver with an intent that has no action, and records in
 * "kdate" the last day counted as served. Each alarm broadcast then takes the no-action branch,
 * picks a random tip from the lbl_health_tips array, and posts it only at exactly 10:00 and at
 * most once per day, tracked through "kdate" in Utils storage.
 */
package com.dalvitix.receiver;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selrilin.ratemonitor.R;
import com.dalvitix.HealthTips;
import com.dalvitix.support.LogUtils;
import com.dalvitix.support.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class NotificationAlertActivity extends BroadcastReceiver {

    String text = "";
    int n = 0;
    Context context;
    Random rand;
    int m, rndInt, id;
    Utils util;
    Intent resultIntent;
    @Override
    public void onReceive(Context context, Intent intent) {
        util = new Utils(context);
        this.context = context;
        // Alarm intents built below carry no action, so a null action marks an alarm firing, and
        // any action other than boot does nothing.
        if (intent.getAction() != null) {
            if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                Calendar cal = Calendar.getInstance();
                LogUtils.i(cal.get(Calendar.HOUR_OF_DAY)+" Hour "+cal.get(Calendar.MINUTE));
                //Setting the alarm to 10AM
                Calendar c = (Calendar) cal.clone();
                LogUtils.i(cal.get(Calendar.HOUR_OF_DAY)+" getalarm 10 "+cal.get(Calendar.HOUR));
                c.set(Calendar.HOUR_OF_DAY, 10);

                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);

                // Booting at 14:30 schedules tomorrow's 10:00, while booting at 09:15 schedules
                // today's 10:00.
                if (c.compareTo(cal) <= 0) {
                    //Today Set time passed, count to tomorrow
                    c.add(Calendar.DATE, 1);
                }
                Intent intent1 = new Intent(context, NotificationAlertActivity.class);
                // The fixed request code 2 with an equal intent lets a later boot replace the
                // earlier alarm rather than add a second one.
                PendingIntent pintent = PendingIntent.getBroadcast(context, 2, intent1, 0);
                AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarm.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pintent);
                util.setBoolean("alarm",true);
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH);
                    String formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.ENGLISH).format(new Date());

                    String cdate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
                    Date currentdate = sdf.parse(formatter);
                    Date alarmdate = sdf.parse(cdate + " 10:00 AM");
                    // Before 10:00, kdate is set to the previous day so that today's alarm still
                    // counts as a new day; from 10:00 on it is today, so nothing is posted until
                    // tomorrow.
                    if (currentdate.compareTo(alarmdate) < 0) {
                        int n=cal.get(Calendar.DATE)-1;
                        // Calendar months are 0-based, so 1 is added and the result padded: MONTH
                        // 2 becomes "03".
                        int month=cal.get(Calendar.MONTH)+1;
                        String m=""+month;
                        if(m.length()<2)
                            m="0"+m;
                        String date=cal.get(Calendar.YEAR)+"-"+m+"-"+n;
                        util.setString("kdate",date);
                    } else {
                        util.setString("kdate",cdate);
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            try {
                String[] mTitles = context.getResources().getStringArray(R.array.lbl_health_tips);
                m = mTitles.length;
                rand = new Random();
                // randInt is inclusive at both ends, so 0..m-1 covers every index of the tip
                // array.
                rndInt = randInt(0, m - 1);
                text = mTitles[rndInt];

                Calendar cal = Calendar.getInstance();
                LogUtils.i(cal.get(Calendar.HOUR_OF_DAY)+" Hour "+cal.get(Calendar.MINUTE));
                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_launcher);
                NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(
                        context);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mbuilder
                            .setSmallIcon(R.drawable.notify_icon)
                            .setLargeIcon(bitmap).setContentTitle(context.getString(R.string.lbl_health_tips))
                            .setAutoCancel(true).setContentText(text);
                } else {
                    mbuilder
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setLargeIcon(bitmap).setContentTitle(context.getString(R.string.lbl_health_tips))
                            .setAutoCancel(true).setContentText(text);
                }
                // Posting needs the clock to read exactly 10:00, so an alarm delivered late, say
                // at 10:01, posts nothing that day.
                if (cal.get(Calendar.HOUR_OF_DAY) == 10 && cal.get(Calendar.MINUTE)==0) {
                    resultIntent = new Intent(
                            context,
                            HealthTips.class);
                    // Tapping the notification hands HealthTips the chosen tip under the "text"
                    // extra.
                    resultIntent.putExtra("text", text);

                    PendingIntent pendingIntent = PendingIntent.getActivity(context,
                            (int) System.currentTimeMillis(), resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    mbuilder.setContentIntent(pendingIntent);
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd");
                        // A malformed kdate throws ParseException, which is printed below, and no
                        // tip is posted.
                        Date date1 = sdf.parse(util.getString("kdate"));
                        String ndate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
                        Date date2 = sdf.parse(ndate);
                        LogUtils.i(" ", util.getString("kdate")  + " kdate " + ndate);
                        LogUtils.i(" ", "compare" + date2.compareTo(date1));
                        // Only a strictly later day passes, because Date.compareTo returns 1 when
                        // date2 is after date1.
                        if (date2.compareTo(date1) == 1) {
                            LogUtils.i(" ", util.getString("kdate") + " kdate " + util.getBoolean(Utils.HEALTH_NOTIFY));
                            if (util.getBoolean(Utils.HEALTH_NOTIFY)) {
                                mNotificationManager.notify(1, mbuilder.build());
                            }
                            // kdate advances even when HEALTH_NOTIFY is off, so a day with
                            // notifications disabled is still used up.
                            util.setString("kdate",ndate);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            } catch (ArrayIndexOutOfBoundsException e){

            }

        }
    }

    /**
     * Returns a value in [min, max] inclusive; rand must already be set, which onReceive does just
     * before calling.
     */
    public int randInt(int min, int max) {

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }
}
