// Stand-in for the Facebook SDK (a sign-in service that is not rebuilt here): only what this app calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** Nothing to set up: there is no service to reach. */
    public static void sdkInitialize(Context context) {
    }

    /** Logging is always on here (see internal.Logger), so there is nothing to switch. */
    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }
}
