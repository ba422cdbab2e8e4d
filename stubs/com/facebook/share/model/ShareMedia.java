// Stand-in for the Facebook SDK (sign-in and share service): a photo or video in a post.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public abstract class ShareMedia<P extends ShareMedia<P, E>, E> {
    /** One line for the share screen; throws FacebookException when the service could not take this item. */
    abstract String describe();

    static List<String> describeAll(List<? extends ShareMedia<?, ?>> media) {
        List<String> lines = new ArrayList<>();
        for (ShareMedia<?, ?> item : media) {
            lines.add(item.describe());
        }
        return lines;
    }
}
