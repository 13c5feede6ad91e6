// Stand-in for the Facebook SDK login (a sign-in service): plain stand-in, used only because the
// real SDK and service can't be had.
// No login screen is opened, so there is never an activity result of ours to handle.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // This always returns false, unlike the SDK.
                    return false;
                }
            };
        }
    }
}
