/*
 * Stand-in for Google's hosted Firebase Cloud Messaging service (not served here): nothing ever
 * delivers a token or a message, so the callbacks run only when a caller invokes them.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.firebase.iid.FirebaseInstanceId;

public abstract class FirebaseMessagingService extends Service {

    /**
     * As with FCM, the new token is the one FirebaseInstanceId.getToken() gives from now on.
     */
    public void onNewToken(String token) {
        FirebaseInstanceId.getInstance().setToken(token);
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
