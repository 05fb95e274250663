// Plain stand-in for Facebook app events: each event goes to android.util.Log, nowhere else.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Events only reach logcat here; the Facebook SDK sends them to Facebook's servers.
 */
public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "event: " + eventName);
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.i(TAG, "event: " + eventName + " value: " + valueToSum);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "event: " + eventName + " value: " + valueToSum + " " + parameters);
    }
}
