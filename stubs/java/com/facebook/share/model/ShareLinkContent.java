// Stand-in for the Facebook SDK's link share content and its builder.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Public fields stand where the SDK's class has getters.
 */
public class ShareLinkContent {
    public final String title;
    public final String link;
    public final Uri image;

    private ShareLinkContent(Builder builder) {
        title = builder.title;
        link = builder.link;
        image = builder.image;
    }

    public static class Builder {
        private String title;
        private String link;
        private Uri image;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder d(String link) {
            this.link = link;
            return this;
        }

        public Builder setImageUrl(Uri image) {
            this.image = image;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
