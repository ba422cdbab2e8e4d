// Stand-in for the Facebook SDK (sign-in and share service): a shared link, with an optional quote.
package com.facebook.share.model;

import android.os.Bundle;

import com.facebook.FacebookException;

public final class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {
    private final String quote;

    private ShareLinkContent(Builder builder) {
        super(builder);
        quote = builder.quote;
    }

    @Override
    public void validate() {
        if (getContentUrl() == null) {
            throw new FacebookException("A link share needs a content URL");
        }
        super.validate();
    }

    @Override
    public void writeTo(Bundle out) {
        super.writeTo(out);
        out.putString("quote", quote);
    }

    public static final class Builder extends ShareContent.Builder<ShareLinkContent, Builder> {
        private String quote;

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        @Override
        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
