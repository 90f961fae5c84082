// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which can't be had here. It is a
// plain Service: nothing delivers pushes on this machine, so a test hands a RemoteMessage to
// onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called for each push message received. */
    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
