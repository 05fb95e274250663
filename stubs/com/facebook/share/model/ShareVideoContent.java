// Plain stand-in for Facebook video share content; the app only declares a field of this type.
package com.facebook.share.model;

public final class ShareVideoContent {
    private ShareVideoContent() {
    }
}
