// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only what this app calls.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Logs in the account of the system property facebook.user ("id;Full Name;email") at once, and
 * answers later on the main thread to the callback of the last registered CallbackManager.
 */
public class LoginManager {
    private static final String KIND = "login";
    private static final LoginManager INSTANCE = new LoginManager();

    private volatile CallbackManagerImpl callbackManager;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        CallbackManagerImpl manager = (CallbackManagerImpl) callbackManager;
        manager.registerCallback(KIND, callback);
        this.callbackManager = manager;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(new HashSet<String>(permissions));
    }

    /** The publish permissions are added to those of the current token, if any. */
    public void logInWithPublishPermissions(Fragment fragment, Collection<String> permissions) {
        Set<String> all = new HashSet<String>(permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null) {
            all.addAll(current.getPermissions());
        }
        logIn(all);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(final Set<String> permissions) {
        // "id;Full Name;email": the id and the name are needed.
        final String[] account = System.getProperty("facebook.user", "").split(";");
        final CallbackManagerImpl manager = callbackManager;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> callback = manager == null ? null : callback(manager);
                if (account.length < 2 || account[0].trim().isEmpty() || account[1].trim().isEmpty()) {
                    if (callback != null) {
                        callback.onError(new FacebookException("No Facebook account set (facebook.user)"));
                    }
                    return;
                }
                String id = account[0].trim();
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), id, permissions);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(id, account[1].trim()));
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static FacebookCallback<LoginResult> callback(CallbackManagerImpl manager) {
        return (FacebookCallback<LoginResult>) manager.getCallback(KIND);
    }
}
