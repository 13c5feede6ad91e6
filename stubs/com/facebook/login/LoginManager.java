// Stand-in for the Facebook SDK login (a sign-in service): plain stand-in, used only because the
// real SDK and service can't be had.
// Logging in signs in the local account named by the system property facebook.account
// ("id;Display Name;email") and reports it to the registered callback later, on the main thread.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final String DEFAULT_ACCOUNT = "1001;Local Reporter;reporter@example.com";
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The CallbackManager is ignored, whereas the SDK registers the callback on it.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // This stub opens no login screen and ignores the permissions.
        final FacebookCallback<LoginResult> callback = this.callback;
        final String account = System.getProperty("facebook.account", DEFAULT_ACCOUNT);
        final String[] parts = account.split(";");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (parts.length != 3 || parts[0].isEmpty()) {
                    if (callback != null) {
                        callback.onError(new FacebookException("Bad facebook.account setting: " + account));
                    }
                    return;
                }
                AccessToken token = new AccessToken(account, parts[0]);
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
