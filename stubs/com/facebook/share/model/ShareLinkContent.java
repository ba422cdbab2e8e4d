// Stand-in for the Facebook SDK (sign-in and share service): a shared link, with an optional quote.
package com.facebook.share.model;

public final class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {
    private final String quote;

    private ShareLinkContent(Builder builder) {
        super(builder);
        quote = builder.quote;
    }

    @Override
    public String summary() {
        return super.summary() + " quote=" + quote;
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
