/*
 * Shows or removes one ongoing, low-importance notification that, when tapped, opens
 * BoosterActivity with FROM_NOTIFICATION set; each start's COMMAND extra chooses which. Both paths
 * use NOTIFICATION_ID, so a later open replaces the shown notification and a close cancels it; a
 * missing or unknown command changes nothing.
 */
package com.lantetec.gamebooster.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lantetec.gamebooster.BoosterActivity;
import com.lantetec.gamebooster.R;

public class NotificationService extends Service {
    static final String CHANNEL_ID = "boost";
    static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent == null ? null : intent.getStringExtra("COMMAND");
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if ("COMMAND_OPEN".equals(command)) {
            // The channel must exist before notify on newer Android versions; creating it again
            // with the same id only updates its name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Intent boost = new Intent(this, BoosterActivity.class).putExtra("FROM_NOTIFICATION", true);
            manager.notify(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_media_ff)
                    .setContentText(getString(R.string.notification_text))
                    .setContentIntent(PendingIntent.getActivity(this, 0, boost, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setOngoing(true)
                    .build());
        } else if ("COMMAND_CLOSE".equals(command)) {
            manager.cancel(NOTIFICATION_ID);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
