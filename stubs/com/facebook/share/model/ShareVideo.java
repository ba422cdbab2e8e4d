// Stand-in for the Facebook SDK (sign-in and share service): a video, given as a local content Uri.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareVideo extends ShareMedia<ShareVideo, ShareVideo.Builder> {
    private final Uri localUrl;

    private ShareVideo(Builder builder) {
        localUrl = builder.localUrl;
    }

    @Override
    String describe() {
        return "video " + localUrl;
    }

    public static final class Builder {
        private Uri localUrl;

        public Builder setLocalUrl(Uri localUrl) {
            this.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(this);
        }
    }
}
