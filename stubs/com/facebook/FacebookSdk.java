// Plain stand-in for the Facebook SDK (no Facebook service here): its settings are only logged.
package com.facebook;

import android.util.Log;

public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static void setIsDebugEnabled(boolean enabled) {
        Log.d("FacebookSdk", "debug enabled: " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.d("FacebookSdk", "logging behavior: " + behavior);
    }
}
