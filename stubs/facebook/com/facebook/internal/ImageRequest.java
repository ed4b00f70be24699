// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only what this app calls.
package com.facebook.internal;

import android.content.Context;
import android.net.Uri;

public class ImageRequest {
    public interface Callback {
        void onCompleted(ImageResponse response);
    }

    private final Callback callback;

    private ImageRequest(Callback callback) {
        this.callback = callback;
    }

    public static Uri getProfilePictureUri(String userId, int width, int height) {
        return Uri.parse("picture://" + Uri.encode(userId) + "?width=" + width + "&height=" + height);
    }

    public Callback getCallback() {
        return callback;
    }

    public static class Builder {
        private Callback callback;

        public Builder(Context context, Uri imageUri) {
        }

        /** Ignored: nothing is downloaded. */
        public Builder setAllowCachedRedirects(boolean allowCachedRedirects) {
            return this;
        }

        /** Ignored: nothing is downloaded. */
        public Builder setCallerTag(Object callerTag) {
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(callback);
        }
    }
}
