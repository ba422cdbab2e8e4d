// Stand-in for PictureSelector's UI style (picker library fork; ofNanmeiStyle is not served): the colour of the picker's
// confirm text.
package com.luck.picture.lib.style;

import android.graphics.Color;

public class PictureSelectorUIStyle {
    /** Colour of the picker's confirm text. */
    public int picture_bottom_completeTextColor;

    /** The style with the given positive (confirm) colour, "#RRGGBB" or "#AARRGGBB"; Color.parseColor throws for others. */
    public static PictureSelectorUIStyle ofNanmeiStyle(String positiveColor) {
        PictureSelectorUIStyle style = new PictureSelectorUIStyle();
        style.picture_bottom_completeTextColor = Color.parseColor(positiveColor);
        return style;
    }
}
