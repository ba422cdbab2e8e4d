// Stand-in for the Facebook SDK (sign-in and share service): a post of one video, with an optional title,
// description and preview photo.
package com.facebook.share.model;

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
    public String summary() {
        // A missing video throws NullPointerException here, not the FacebookException the Facebook
        // SDK's check raises, so ShareDialog.show does not hand it to the callback.
        return super.summary() + " media=[" + video.describe() + "] title=" + contentTitle + " description="
                + contentDescription + " preview=" + (previewPhoto != null ? previewPhoto.describe() : null);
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
