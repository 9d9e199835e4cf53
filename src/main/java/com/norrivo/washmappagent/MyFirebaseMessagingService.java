/*
 * Receives Firebase Cloud Messaging messages, logs the sender and any data payload, and turns a
 * message's notification part into a system notification showing its title and body. Tapping that
 * notification opens MainActivity. The two SDK branches build the same notification except for the
 * small icon. Both post under one fixed id, so a newer message replaces an older one still on
 * screen.
 */
package com.norrivo.washmappagent;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e("CLOUDMESSAGING", "From: " + remoteMessage.getFrom());

        // Data payload entries are only logged and nothing in this method reads them, so a
        // data-only message shows nothing to the user.
        if (remoteMessage.getData().size() > 0) {
            Log.e("CLOUDMESSAGING", "Message data payload: " + remoteMessage.getData());

        }
        if (remoteMessage.getNotification() != null) {
            Log.e("CLOUDMESSAGING", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Below Lollipop the small icon is the mipmap app_icon; from Lollipop on it is the
            // drawable appicon, while the large icon is the same in both branches.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Intent openApp = new Intent(getApplicationContext(),MainActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same
                // PendingIntent, updated in place rather than created anew.
                PendingIntent contentIntent =PendingIntent.getActivity(getApplicationContext(),0 , openApp,PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification=new Notification.Builder(getApplicationContext())
                        .setTicker(remoteMessage.getNotification().getBody())
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setSmallIcon(R.mipmap.app_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon))
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentIntent(contentIntent)
                        .build();
                NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Reusing this id replaces the notification already shown instead of stacking a
                // second one.
                notificationManager.notify(52313232,notification);
            } else {
                Intent openApp = new Intent(getApplicationContext(),MainActivity.class);
                PendingIntent contentIntent =PendingIntent.getActivity(getApplicationContext(),0 , openApp,PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification=new Notification.Builder(getApplicationContext())
                        .setTicker(remoteMessage.getNotification().getBody())
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setSmallIcon(R.drawable.appicon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon))
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setAutoCancel(true)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setContentIntent(contentIntent)
                        .build();
                NotificationManager notificationManager=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(52313232,notification);

            }

        }
    }
}
