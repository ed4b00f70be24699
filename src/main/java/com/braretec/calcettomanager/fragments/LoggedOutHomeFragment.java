/*
 * Shows the login screen for a user without a session. Touching the login button asks Facebook for
 * profile, email and friends permissions, with this fragment as the caller. The result returns
 * through onActivityResult to callbackManager, which then calls the callback registered in
 * onCreateView. On success the callback copies the token's user id and token string, and the
 * profile name when there is one, into the current user before the screen changes. An error shows
 * the exception's message as a notice.
 */
package com.braretec.calcettomanager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.domain.User;

import java.util.Arrays;

/**
 * Home for a user who is not logged in: the Facebook login and the terms of use. A successful
 * login fills the current user and shows WaitHomeFragment, which registers him on the server.
 */
public class LoggedOutHomeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_loggedout, container, false);

        // The callback is registered on callbackManager each time the view is created, and it must
        // be in place before a login result arrives.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                User user = getCurrentUser();
                user.setFacebookId(loginResult.getAccessToken().getUserId());
                user.setFacebookAccessToken(loginResult.getAccessToken().getToken());
                Profile profile = Profile.getCurrentProfile();
                // The profile may not be loaded yet right after login, and then the name is left
                // as it was. The name is trimmed before spaces become underscores, so " A B "
                // gives A_B.
                if (profile != null)
                    user.setName(profile.getName().trim().replace(" ", "_"));
                showFragment(new WaitHomeFragment(), false);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
                generaMessaggioDiAvviso(exception.getMessage());
            }
        });

        view.findViewById(R.id.btnLogin).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Passing the fragment, not the activity, sends the login activity's result to
                    // this fragment's onActivityResult.
                    LoginManager.getInstance().logInWithReadPermissions(LoggedOutHomeFragment.this,
                            Arrays.asList("public_profile", "email", "user_friends"));
                }
                return false;
            }
        });

        view.findViewById(R.id.txtCondizioni).setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showFragment(new CondizioniHomeFragment(), true);
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the callback registered in onCreateView is never called.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
