// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only what this app calls.
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
