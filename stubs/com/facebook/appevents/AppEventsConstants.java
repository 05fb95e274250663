// Plain stand-in for the Facebook app event names and parameter keys the app uses.
package com.facebook.appevents;

public final class AppEventsConstants {
    public static final String EVENT_NAME_SUBSCRIBE = "Subscribe";
    public static final String EVENT_NAME_CONTENT_VIEW = "fb_mobile_content_view";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
    public static final String EVENT_PARAM_CONTENT_TYPE = "fb_content_type";

    private AppEventsConstants() {
    }
}
