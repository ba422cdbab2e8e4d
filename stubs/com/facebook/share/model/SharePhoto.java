// Stand-in for the Facebook SDK (sign-in and share service): a photo, given as a bitmap.
package com.facebook.share.model;

import android.graphics.Bitmap;

import com.facebook.FacebookException;

public final class SharePhoto extends ShareMedia<SharePhoto, SharePhoto.Builder> {
    private final Bitmap bitmap;
    private final String caption;
    private final boolean userGenerated;

    private SharePhoto(Builder builder) {
        bitmap = builder.bitmap;
        caption = builder.caption;
        userGenerated = builder.userGenerated;
    }

    @Override
    String describe() {
        // Only a bitmap is accepted; the Facebook SDK's SharePhoto can also take an image URL that
        // passes this check.
        if (bitmap == null) {
            throw new FacebookException("A photo has no image");
        }
        return "photo " + bitmap.getWidth() + "x" + bitmap.getHeight()
                + (caption != null ? " \"" + caption + "\"" : "")
                + (userGenerated ? " user-generated" : "");
    }

    public static final class Builder {
        private Bitmap bitmap;
        private String caption;
        private boolean userGenerated;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            this.userGenerated = userGenerated;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
