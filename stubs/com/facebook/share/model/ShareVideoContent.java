// Stand-in for the Facebook SDK (sign-in and share service): a post of one video, with an optional title,
// description and preview photo.
package com.facebook.share.model;

import android.os.Bundle;

import com.facebook.FacebookException;

import java.util.ArrayList;

public final class ShareVideoContent extends ShareContent<ShareVideoContent, ShareVideoContent.Builder> {
    private final ShareVideo video;
    private final String contentTitle;
    private final String contentDescription;
    private final SharePhoto previewPhoto;

    private ShareVideoContent(Builder builder) {
        super(builder);
        video = builder.video;
        contentTitle = builder.contentTitle;
        contentDescription = builder.contentDescription;
        previewPhoto = builder.previewPhoto;
    }

    @Override
    public void validate() {
        super.validate();
        if (video == null) {
            throw new FacebookException("Nothing to share: no video");
        }
        video.validate(1);
        if (previewPhoto != null) {
            previewPhoto.validate(1);
        }
    }

    @Override
    public void writeTo(Bundle out) {
        super.writeTo(out);
        ArrayList<String> media = new ArrayList<>();
        media.add(video.describe());
        if (previewPhoto != null) {
            media.add("preview " + previewPhoto.describe());
        }
        out.putStringArrayList("media", media);
        out.putString("contentTitle", contentTitle);
        out.putString("contentDescription", contentDescription);
    }

    public static final class Builder extends ShareContent.Builder<ShareVideoContent, Builder> {
        private ShareVideo video;
        private String contentTitle;
        private String contentDescription;
        private SharePhoto previewPhoto;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            this.contentDescription = contentDescription;
            return this;
        }

        public Builder setPreviewPhoto(SharePhoto previewPhoto) {
            this.previewPhoto = previewPhoto;
            return this;
        }

        @Override
        public ShareVideoContent build() {
            return new ShareVideoContent(this);
        }
    }
}
