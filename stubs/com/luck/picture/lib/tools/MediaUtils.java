// Stand-in for PictureSelector's MediaUtils (picker library, not served in the form called).
package com.luck.picture.lib.tools;

public final class MediaUtils {
    private MediaUtils() {
    }

    /** A long image is one more than three times as tall as it is wide (shown in the subsampling view). */
    public static boolean isLongImg(int width, int height) {
        return width > 0 && height > width * 3;
    }
}
