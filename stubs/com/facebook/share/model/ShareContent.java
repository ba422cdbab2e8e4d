// Stand-in for the Facebook SDK (sign-in and share service): the fields every shared post has, checked before
// the share screen opens and written into its request.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookException;

import java.util.ArrayList;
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

    protected Uri getContentUrl() {
        return contentUrl;
    }

    /** Throws FacebookException when the service would refuse this post. */
    public void validate() {
        String scheme = contentUrl != null ? contentUrl.getScheme() : null;
        if (contentUrl != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            throw new FacebookException("Content URL must be http or https: " + contentUrl);
        }
    }

    /** Writes the post as the share screen shows it, one extra a field that is set. */
    public void writeTo(Bundle out) {
        out.putString("kind", getClass().getSimpleName());
        if (contentUrl != null) {
            out.putString("contentUrl", contentUrl.toString());
        }
        if (peopleIds != null) {
            out.putStringArrayList("peopleIds", new ArrayList<>(peopleIds));
        }
        out.putString("placeId", placeId);
        out.putString("pageId", pageId);
        out.putString("ref", ref);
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
