// Stand-in for PictureSelector's PictureConfig (picker library, not served in the form called): selection constants.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int MULTIPLE = 2;
    /** Intent extra under which the picker hands back the chosen media. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}
