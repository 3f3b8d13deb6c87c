// Stand-in for Firebase Cloud Messaging's service class, which the registry does not serve. The
// push service cannot be had here: whoever delivers a push (a test, or the start) calls
// onNewToken and onMessageReceived on the service as Firebase would.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
