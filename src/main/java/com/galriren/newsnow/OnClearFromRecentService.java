/*
 * A started service that only logs while running. Returning START_NOT_STICKY means it is not
 * restarted after being killed. When the app's task is swiped from recents, it signs out of
 * Facebook and Firebase unless StartActivity's static accepted_terms flag is set.
 */
package com.galriren.newsnow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

public class OnClearFromRecentService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be used as a started service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ClearFromRecentService", "Service Started");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ClearFromRecentService", "Service Destroyed");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("ClearFromRecentService", "END");
        Log.v("ON", "CLEAR");
        // Sign out when the app is swiped away before the terms were accepted
        if (!StartActivity.accepted_terms) {
            LoginManager.getInstance().logOut();
            FirebaseAuth.getInstance().signOut();
        }
    }
}
