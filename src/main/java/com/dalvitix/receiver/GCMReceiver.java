/*
 * Receives push broadcasts and turns the string in the "message" extra into a system notification
 * that opens MainActivity when tapped. onReceive passes any non-null text to generateNotification,
 * which builds the notification and posts it.
 */
package com.dalvitix.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selrilin.ratemonitor.R;
import com.dalvitix.MainActivity;
import com.dalvitix.support.Utils;

public class GCMReceiver extends BroadcastReceiver {
    Utils util;
    @Override
    public void onReceive(Context context, Intent intent) {
        String messageType;
        GoogleCloudMessaging.getInstance(context);
        // A missing extra yields null, which skips the notification below.
        messageType = intent.getStringExtra("message");

        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
        }
		 util = new Utils(context);
        if (messageType != null) {
            generateNotification(context, messageType);
        }
    }

    @SuppressWarnings("deprecation")
    private static void generateNotification(Context context, String chat) {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // The request code comes from the current time cast to int, so separate messages get
        // separate PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extras if one already
        // matches.
        PendingIntent intent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
            NotificationCompat.Builder mbuilder = new NotificationCompat.Builder(
                    context);
            // Lollipop and later get the dedicated notification icon as the small icon, while
            // older versions reuse the launcher icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mbuilder
                        .setSmallIcon(R.drawable.notify_icon)
                        .setLargeIcon(bitmap).setContentTitle(title)
                        .setAutoCancel(true).setContentText(chat)
                        .setContentIntent(intent);
            } else {
                mbuilder
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setLargeIcon(bitmap).setContentTitle(title)
                        .setAutoCancel(true).setContentText(chat)
                        .setContentIntent(intent);
            }
            notificationManager.notify(2, mbuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
