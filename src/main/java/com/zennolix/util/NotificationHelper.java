/*
 * Builds the persistent low-priority notification that AppLockService shows while in the
 * foreground, and sends start and stop actions to the lock service. It targets
 * AppLockServicePreLoLiPop below API 21 and AppLockService otherwise.
 */
package com.zennolix.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zennolix.activity.MainActivity;
import com.zennolix.notification.NotificationActions;
import com.zennolix.service.AppLockService;
import com.zennolix.service.AppLockServicePreLoLiPop;
import com.bst.applock.R;

public class NotificationHelper {
    // The id of the channel.
    public static final String channelId = "app_lock";
    public static final int notificationId = 999;
    public static final int requestCode = 0;


    public static Notification createNotification(Context context) {
        // NOTIFICATION CHANNEL METHOD(for devices supporting Android API Level 26+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = context.getResources().getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
        }

        // Tapping opens MainActivity. FLAG_UPDATE_CURRENT keeps a single PendingIntent for request
        // code 0 and updates its extras.
        PendingIntent pi = PendingIntent.getActivity(context, requestCode, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.turn_on_app_lock))
                .setContentIntent(pi)
                .setOnlyAlertOnce(true)
                .setShowWhen(false);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // PRIORITY_MIN applies below API 26, where channel importance does not exist.
        builder.setPriority(Notification.PRIORITY_MIN);
        return builder.build();
    }

    public static void stopNotificationService(Context context) {
        sendServiceAction(context, NotificationActions.ACTION_STOP_NOTIFI);
    }

    public static void startNotificationService(Context context) {
        sendServiceAction(context, NotificationActions.ACTION_START_NOTIFI);
    }

    public static void sendServiceAction(Context context, String action) {
        Intent serviceIntent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            serviceIntent = new Intent(context, AppLockServicePreLoLiPop.class);
        } else {
            serviceIntent = new Intent(context, AppLockService.class);
        }
        serviceIntent.setAction(action);
        // startService delivers the action to the service's onStartCommand, which switches the
        // notification on or off.
        context.startService(serviceIntent);
    }
}
