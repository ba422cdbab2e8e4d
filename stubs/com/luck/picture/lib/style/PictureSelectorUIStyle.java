// Stand-in for PictureSelector's UI style (picker library fork; ofNanmeiStyle is not served): the picker's colours.
package com.luck.picture.lib.style;

import android.graphics.Color;

public class PictureSelectorUIStyle {
    public static final int DEFAULT_POSITIVE_COLOR = 0xFF43D9BD;

    /** Colour of the picker's confirm text. */
    public int picture_bottom_completeTextColor = DEFAULT_POSITIVE_COLOR;
    public int picture_container_backgroundColor = Color.BLACK;

    /** The style with the given positive (confirm) colour, "#RRGGBB" or "#AARRGGBB"; unreadable colours keep the default. */
    public static PictureSelectorUIStyle ofNanmeiStyle(String positiveColor) {
        PictureSelectorUIStyle style = new PictureSelectorUIStyle();
        try {
            style.picture_bottom_completeTextColor = Color.parseColor(positiveColor);
        } catch (RuntimeException e) {
            style.picture_bottom_completeTextColor = DEFAULT_POSITIVE_COLOR;
        }
        return style;
    }
}
