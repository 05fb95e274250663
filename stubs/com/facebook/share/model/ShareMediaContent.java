// Plain stand-in for Facebook share content made of media (here, videos).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class ShareMediaContent {
    private final List<ShareVideo> media;

    private ShareMediaContent(List<ShareVideo> media) {
        this.media = media;
    }

    public List<ShareVideo> getMedia() {
        return media;
    }

    public static final class Builder {
        private final List<ShareVideo> media = new ArrayList<>();

        /**
         * Takes only videos here; the Facebook SDK builder also accepts photos.
         */
        public Builder addMedium(ShareVideo medium) {
            media.add(medium);
            return this;
        }

        public ShareMediaContent build() {
            return new ShareMediaContent(new ArrayList<>(media));
        }
    }
}
