// Stand-in for the Facebook SDK (sign-in and share service): a post of photos and videos in order.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Build copies the media list, so later setMedia calls leave built posts unchanged; summary
 * appends each item's line.
 */
public final class ShareMediaContent extends ShareContent<ShareMediaContent, ShareMediaContent.Builder> {
    private final List<ShareMedia<?, ?>> media;

    private ShareMediaContent(Builder builder) {
        super(builder);
        media = new ArrayList<>(builder.media);
    }

    @Override
    public String summary() {
        return super.summary() + " media=" + ShareMedia.describeAll(media);
    }

    public static final class Builder extends ShareContent.Builder<ShareMediaContent, Builder> {
        private final List<ShareMedia<?, ?>> media = new ArrayList<>();

        public Builder setMedia(List<ShareMedia<?, ?>> media) {
            this.media.clear();
            this.media.addAll(media);
            return this;
        }

        @Override
        public ShareMediaContent build() {
            return new ShareMediaContent(this);
        }
    }
}
