/*
 * Entry activity that starts on the splash fragment and restores the current user from the saved
 * bundle, or else from preferences. It also loads a banner ad and listens for a local broadcast
 * that rebuilds the action-bar menu. Without an internet connection it shows a dialog leading to
 * the offline activity; with a logged-in user it shows the logged-in home. onResumeFragments moves
 * any user who is not logged in to the logged-out screen. If the start slides are still due, it
 * hands over to SliderActivity.
 */
package com.braretec.calcettomanager.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.domain.User;
import com.braretec.calcettomanager.fragments.LoggedInHomeFragment;
import com.braretec.calcettomanager.fragments.LoggedOutHomeFragment;
import com.braretec.calcettomanager.fragments.SplashHomeFragment;
import com.braretec.calcettomanager.utils.CMApplication;
import com.braretec.calcettomanager.utils.ConnectionDetector;
import com.braretec.calcettomanager.utils.SharedPrefUtilities;

public class HomeActivity extends BaseFragmentActivity {
    private BroadcastReceiver receiver;
    private boolean isResumed=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is hidden before the splash appears, matching showFragment's rule for
        // pre-login screens.
        setTheme(R.style.AppTheme);
        getSupportActionBar().hide();
        // This transaction is committed before setContentView but runs later on the main thread,
        // once the layout holding fragment_container is in place.
        showFragment(new SplashHomeFragment(), false);

        //Resuming saved state
        if (savedInstanceState != null) {
            ((CMApplication)getApplication()).setCurrentUser((User)savedInstanceState.getSerializable("CM_USER"));
            ((CMApplication)getApplication()).importFriendsList(savedInstanceState.getStringArrayList("FRIENDS_LIST"));
        } else {
            // Check preferences in case of not contains saved instance state
            SharedPrefUtilities pref = new SharedPrefUtilities(this);
            // Preferences are the fallback on a fresh start; when no user is stored, the
            // application's current user is left unchanged.
            User currentUser = pref.resumeCurrentUser();
            if (currentUser!=null) {
                ((CMApplication)getApplication()).setCurrentUser(currentUser);
            }
        }

        setContentView(R.layout.activity_home);

        // Setting up ads
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Set up the application events
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intent.getStringExtra("someName");
                // Redraw menu
                HomeActivity.this.invalidateOptionsMenu();
            }
        };
        // Registered here and unregistered in onDestroy; any local broadcast with this action
        // rebuilds the menu, and the rebuild starts a new invitations count unless the menu is
        // hidden.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("myBroadcastIntent"));

        //Checking for connection
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        // Offline, the dialog's button leads to HomeOfflineActivity; online and logged in, the
        // logged-in home replaces the splash; otherwise the splash stays until onResumeFragments
        // shows the logged-out screen.
        if (!cd.isConnectingToInternet()) {
            OnAlertConnectionClickListener errClick = new OnAlertConnectionClickListener(this);
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.error_waring))
                    .setMessage(getString(R.string.msg_conn_err_login))
                    .setIcon(R.drawable.ic_conn_err)
                    .setNeutralButton(getString(R.string.lbl_next), errClick)
                    .show();
        } else if (getCurrentUser().isLoggato()) {
            // Showing to user the proper fragment
            showFragment(new LoggedInHomeFragment(), false);
        }

        // Verifico se devo visualizzare la slide
        SharedPrefUtilities pref = new SharedPrefUtilities(this);
        // Checked last, so while the start slides are still due, the activity finishes and
        // SliderActivity opens even though the steps above have already run.
        if (pref.isNovitaVisibile("cm_news_start")) {
            finish();
            Intent i = new Intent(this, SliderActivity.class);
            startActivity(i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed=true;
        // Setting up AppTheme
        setTheme(R.style.AppTheme);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed=false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * Save and resume instance
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in onCreate; the friends list is saved as strings there
        // and rebuilt through importFriendsList.
        outState.putSerializable("CM_USER", getCurrentUser());
        outState.putStringArrayList("FRIENDS_LIST", getCMApplication().getFriendsStringArrayList());

    }

    /**
     * Method called when fragments are resumed
     */
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Checking for the user login value
        if (!getCurrentUser().isLoggato()) {
            getCurrentUser().invalidate();
            showFragment(new LoggedOutHomeFragment(), false);
        }
    }

    private class OnAlertConnectionClickListener implements DialogInterface.OnClickListener {
        BaseFragmentActivity dest;

        public OnAlertConnectionClickListener(BaseFragmentActivity destinazione) {
            dest = destinazione;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Close and go to HomeOfflineActivity
            dest.finish();
            Intent i = new Intent(dest, HomeOfflineActivity.class);
            // startActivity is called on the enclosing HomeActivity after dest.finish(); an
            // activity that is finishing can still launch another.
            startActivity(i);
        }
    }
}
