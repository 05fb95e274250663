// Plain stand-in for the Facebook SDK's logging behaviours (only the one used).
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
