package com.braretec.calcettomanager.activities;

import android.os.Bundle;

import com.braretec.calcettomanager.R;
import com.braretec.calcettomanager.fragments.LoggedInHomeFragment;

/**
 * The home without a connection: the local jobs only, with no action bar menu.
 */
public class HomeOfflineActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        hideActionBarMenu();
        showFragment(new LoggedInHomeFragment(), false);
    }
}
