// Stand-in for the Facebook SDK login (a sign-in service): plain stand-in, used only because the
// real SDK and service can't be had.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
