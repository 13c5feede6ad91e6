// Stand-in for Firebase Instance ID (a push-token service): a plain local replacement. The token
// is made once per install and kept in the SharedPreferences file "firebase_standin" (key
// "token"); FcmSendStandIn delivers messages sent to it.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = FirebaseApp.getApplicationContext()
                .getSharedPreferences("firebase_standin", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            // The token is never null here, unlike Firebase, whose getToken can return null until
            // a token is ready.
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
