// Stand-in for Firebase Cloud Messaging's service, which no package registry serves: a bound-less
// Service whose onMessageReceived the Firebase host calls for each push message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
