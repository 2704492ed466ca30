/*
 * Stand-in for com.google.firebase:firebase-messaging's FirebaseMessagingService. The served class
 * extends an internal base that needs firebase-iid's internals (zzbc, zzbe) to load, and firebase-iid
 * is replaced here by a plain stand-in (FirebaseInstanceId), so this plain Service takes its place.
 * A push is delivered as the host would: by calling onMessageReceived(RemoteMessage) on the service.
 * Only the members the app overrides: onMessageReceived, onNewToken.
 */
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
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
