// Stand-in for PictureSelector's PictureMimeType (picker library, not served in the form called): media kinds.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    public static boolean isGif(String mimeType) {
        return mimeType != null && mimeType.toLowerCase().startsWith("image/gif");
    }
}
