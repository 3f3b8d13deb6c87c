/*
 * Receives Firebase Cloud Messaging callbacks. For each message with a non-empty data map, it
 * makes sure the default notification channel exists on Android 8.0 and later, saves the message
 * as an alert row in the local database, and then passes the title and body to
 * MyNotificationManager to show a system notification. When Firebase issues a new token, the token
 * is saved in the app's shared preferences together with the device id that
 * ServiceRequest.registerWithServer returns. A message whose data map is empty is ignored
 * entirely: no alert row is written and no notification is shown.
 */
package com.mirivia.android.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.mirivia.android.R;
import com.mirivia.android.database.AlertsDataHelper;
import com.mirivia.android.database.DataSource;
import com.mirivia.android.database.model.AlertsModel;
import com.mirivia.android.utils.ServiceRequest;
import com.mirivia.app.AppConfig;
import com.mirivia.app.PreferenceData;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        if (remoteMessage.getData().size() > 0 ){
            Log.e(AppConfig.LOG_TAG, "Message data payload: " + remoteMessage.getData());

            // Notification channels exist only from API 26. Creating the channel on every message
            // does not duplicate it, because the platform keeps an existing channel with the same
            // id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(getResources()
                        .getString(R.string.default_notification_channel_id),
                        getResources().getString(R.string.default_notification_channel_title),
                        NotificationManager.IMPORTANCE_DEFAULT);

                channel.setDescription(getResources()
                        .getString(R.string.default_notification_channel_desc));
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(true);
                // Values are milliseconds that alternate between off and on, starting with an
                // initial off delay.
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mNotificationManager.createNotificationChannel(channel);
            }


            // the received notification is listed on the notifications screen
            AlertsModel alert = new AlertsModel();
            // If the "body" key is missing, a null message is stored as is.
            alert.setMessage(remoteMessage.getData().get("body"));
            // Type and document id are set only as a pair; if either key is absent, neither is set
            // on the alert.
            if (remoteMessage.getData().get("type") != null && remoteMessage.getData().get("id") != null) {
                alert.setType(remoteMessage.getData().get("type"));
                alert.setDocId(remoteMessage.getData().get("id"));
            }
            // Uses the device's default time zone and a 24-hour clock with zero-padded fields, so
            // stored dates sort correctly as plain text.
            alert.setDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            DataSource dataSource = new DataSource(this);
            // A database connection is opened for each message and closed right after the single
            // insert; open must run before getDatabase.
            dataSource.open();
            new AlertsDataHelper(dataSource.getDatabase()).addAlert(alert);
            dataSource.close();

            // Passes the same channel id that was created above, so on API 26 and later the
            // notification is posted to a channel that exists.
            MyNotificationManager.getInstance(this).displayNotification(remoteMessage.getData().get("title"),
                                                                        remoteMessage.getData().get("body"),
                                                                        getResources().getString(R.string.default_notification_channel_id));
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e(AppConfig.LOG_TAG, "New token: " + token);

        storeRegIdInPref(token);
    }

    /**
     * Both values go through one editor and are saved by the single commit at the end, so if
     * registerWithServer throws, neither the token nor the device id is stored.
     */
    private void storeRegIdInPref(String token){
        //Storing the registration id that firebase generates
        SharedPreferences sharedPreferences = PreferenceData.getSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("firebase_reg_id", token);

        // The server call runs synchronously on the thread that delivers onNewToken, and its
        // return value is stored without checks.
        String appTreeId = ServiceRequest.registerWithServer(token,
                                                        getResources().getString(R.string.CUST_ID),
                                                        getApplicationContext());
        editor.putString("AppTreeDeviceId", appTreeId);
        Log.e(AppConfig.LOG_TAG, "Apptree Device Id: " + appTreeId);

        editor.commit();
    }
}
