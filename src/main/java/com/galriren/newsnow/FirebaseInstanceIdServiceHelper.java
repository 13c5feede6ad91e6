/*
 * Runs when the Firebase instance ID token is refreshed. It fetches the new token and logs the
 * refresh, but neither stores nor sends the token.
 */
package com.galriren.newsnow;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIdServiceHelper extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
        Log.v("TOKEN", "Token refreshed");
    }
}
