// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only what this app calls.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Shows a plain grey placeholder: no pictures are fetched here. */
public class ProfilePictureView extends FrameLayout {
    private static final int PLACEHOLDER_COLOR = 0xFF9E9E9E;

    private String profileId;
    private boolean cropped;

    public ProfilePictureView(Context context) {
        super(context);
        setBackgroundColor(PLACEHOLDER_COLOR);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(PLACEHOLDER_COLOR);
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setCropped(boolean cropped) {
        this.cropped = cropped;
    }
}
