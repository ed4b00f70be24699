// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only what this app calls.
package com.facebook.internal;

import android.os.Handler;
import android.os.Looper;

public final class ImageDownloader {
    private ImageDownloader() {
    }

    /** There are no pictures here: answers later, on the main thread, with an error. */
    public static void downloadAsync(final ImageRequest request) {
        final ImageRequest.Callback callback = request.getCallback();
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new ImageResponse(null, new Exception("no pictures here")));
            }
        });
    }
}
