// Stand-in for Firebase's instance id service, which no package registry serves: a bound-less
// Service whose onTokenRefresh the Firebase host calls when a new token was issued.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
