/*
 * Only inflates the splash layout, with no title, listeners or background work.
 */
package com.braretec.calcettomanager.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braretec.calcettomanager.R;

/**
 * Shown while the home decides which screen comes next.
 */
public class SplashHomeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_home_splash, container, false);
    }
}
