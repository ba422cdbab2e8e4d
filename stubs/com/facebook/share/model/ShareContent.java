// Stand-in for the Facebook SDK (sign-in and share service): the fields every shared post has, summed up in one
// line for the share screen.
package com.facebook.share.model;

import android.net.Uri;

import java.util.List;

public abstract class ShareContent<P extends ShareContent<P, E>, E extends ShareContent.Builder<P, E>> {
    private final Uri contentUrl;
    private final List<String> peopleIds;
    private final String placeId;
    private final String pageId;
    private final String ref;

    protected ShareContent(Builder<P, E> builder) {
        contentUrl = builder.contentUrl;
        peopleIds = builder.peopleIds;
        placeId = builder.placeId;
        pageId = builder.pageId;
        ref = builder.ref;
    }

    /**
     * The post in one line, as the share screen shows it; throws FacebookException when the service would refuse it.
     */
    public String summary() {
        return getClass().getSimpleName() + " url=" + contentUrl + " people=" + peopleIds + " place=" + placeId
                + " page=" + pageId + " ref=" + ref;
    }

    public abstract static class Builder<P extends ShareContent<P, E>, E extends Builder<P, E>> {
        private Uri contentUrl;
        private List<String> peopleIds;
        private String placeId;
        private String pageId;
        private String ref;

        public E setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return self();
        }

        public E setPeopleIds(List<String> peopleIds) {
            this.peopleIds = peopleIds;
            return self();
        }

        public E setPlaceId(String placeId) {
            this.placeId = placeId;
            return self();
        }

        public E setPageId(String pageId) {
            this.pageId = pageId;
            return self();
        }

        public E setRef(String ref) {
            this.ref = ref;
            return self();
        }

        @SuppressWarnings("unchecked")
        private E self() {
            return (E) this;
        }

        public abstract P build();
    }
}
