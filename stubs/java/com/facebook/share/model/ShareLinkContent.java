// Stand-in for the Facebook SDK's link share content and its builder b_2.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    public final String title;
    public final String link;
    public final Uri image;

    private ShareLinkContent(b_2 builder) {
        title = builder.title;
        link = builder.link;
        image = builder.image;
    }

    public static class b_2 {
        private String title;
        private String link;
        private Uri image;

        public b_2 e(String title) {
            this.title = title;
            return this;
        }

        public b_2 d(String link) {
            this.link = link;
            return this;
        }

        public b_2 a(Uri image) {
            this.image = image;
            return this;
        }

        public ShareLinkContent a() {
            return new ShareLinkContent(this);
        }
    }
}
