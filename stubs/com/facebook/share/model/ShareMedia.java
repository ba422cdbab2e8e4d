// Stand-in for the Facebook SDK (sign-in and share service): a photo or video in a post.
package com.facebook.share.model;

import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareMedia<P extends ShareMedia<P, E>, E> {
    /** Throws FacebookException when the service could not take this item; position counts from 1. */
    abstract void validate(int position);

    /** One line for the share screen. */
    abstract String describe();

    static void validateAll(List<? extends ShareMedia<?, ?>> media, String what) {
        if (media.isEmpty()) {
            throw new FacebookException("Nothing to share: no " + what);
        }
        for (int i = 0; i < media.size(); i++) {
            media.get(i).validate(i + 1);
        }
    }

    static ArrayList<String> describeAll(List<? extends ShareMedia<?, ?>> media) {
        ArrayList<String> lines = new ArrayList<>();
        for (ShareMedia<?, ?> item : media) {
            lines.add(item.describe());
        }
        return lines;
    }
}
