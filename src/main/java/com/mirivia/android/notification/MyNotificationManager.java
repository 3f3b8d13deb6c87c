/*
 * Lazily created process-wide singleton that builds a notification and posts it; tapping the
 * notification opens LauncherActivity with the "isFromNotification" extra set to true. It keeps
 * only the application context, so holding it in a static field does not keep the calling service
 * or activity alive.
 */
package com.mirivia.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.mirivia.android.R;
import com.mirivia.android.library.LauncherActivity;

public class MyNotificationManager {
    private static MyNotificationManager mInstance;
    private Context mCtx;

    private MyNotificationManager(Context context) {
        mCtx = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The context argument
     * matters only on the first call.
     */
    public static synchronized MyNotificationManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MyNotificationManager(context);
        }
        return mInstance;
    }

    public void displayNotification(String title, String body, String channelId) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mCtx, channelId)
                        .setSmallIcon(R.drawable.app_icon) // notification icon
                        .setContentTitle(title) // title for notification
                        .setContentText(body); // body message
        Intent notificationIntent = new Intent(mCtx, LauncherActivity.class);
        notificationIntent.putExtra("isFromNotification", true);

        // If LauncherActivity is already at the top of the task, the existing instance receives
        // the intent instead of a new copy being created; any activities above it are finished.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 together with FLAG_UPDATE_CURRENT reuses a single PendingIntent and
        // overwrites its extras on each call.
        PendingIntent intent = PendingIntent.getActivity(mCtx, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(intent);

        NotificationManager mNotificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 1 makes each new notification replace the previous one instead of stacking.
        if (mNotificationManager != null)
            mNotificationManager.notify(1, mBuilder.build());
    }
}
