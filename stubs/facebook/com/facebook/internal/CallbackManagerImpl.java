// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only what this app calls.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.HashMap;
import java.util.Map;

/** Holds the callbacks registered on it, by kind (e.g. "login"). */
public class CallbackManagerImpl implements CallbackManager {
    private final Map<String, FacebookCallback<?>> callbacks = new HashMap<String, FacebookCallback<?>>();

    public synchronized void registerCallback(String kind, FacebookCallback<?> callback) {
        callbacks.put(kind, callback);
    }

    public synchronized FacebookCallback<?> getCallback(String kind) {
        return callbacks.get(kind);
    }

    /** Results are delivered directly to the callbacks here, never through activity results. */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
