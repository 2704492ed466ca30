/*
 * Stand-in for com.google.firebase:firebase-iid's FirebaseInstanceId (Google's push token service).
 * The served library asks Google's servers for the token; here the token is made on the device:
 * generated once per install and kept in the app's SharedPreferences, handed out through a
 * play-services Task that answers its listeners on the main thread, as the real one does.
 * Only the members the app calls: getInstance(), getInstanceId().
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.stand-in";
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Context app = ActivityThread.currentApplication();
        if (instance == null || instance.context != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = random(8) + ":APA91b" + random(96);
            prefs.edit().putString("token", token).apply();
        }
        final String result = token;
        return Tasks.forResult(() -> result);
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
