// Stand-in for the Facebook SDK (sign-in and share service): how a login or share outcome is reported.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
