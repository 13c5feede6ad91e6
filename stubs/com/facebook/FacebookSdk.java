// Stand-in for the Facebook SDK login (a sign-in service): plain stand-in, used only because the
// real SDK and service can't be had.
// Records the application context; the current AccessToken is kept in its SharedPreferences
// "facebook_standin", so it belongs to this install.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    @Deprecated
    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        // This gives null before sdkInitialize, whereas the SDK throws.
        return applicationContext;
    }
}
