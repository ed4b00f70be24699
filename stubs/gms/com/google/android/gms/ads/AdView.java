// Stand-in for Google Play services (ads, push): only what this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ads here: nothing is loaded and the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
