// Stand-in for PictureSelector's window animation style (picker library, not served in the form called): the picker
// screen here plays no window animations, so the style holds nothing.
package com.luck.picture.lib.style;

public class PictureWindowAnimationStyle {
    public static PictureWindowAnimationStyle ofDefaultWindowAnimationStyle() {
        return new PictureWindowAnimationStyle();
    }
}
