// Stand-in for PictureSelector's window animation style (picker library, not served in the form called): the
// animations the picker screen enters and leaves with.
package com.luck.picture.lib.style;

public class PictureWindowAnimationStyle {
    public int activityEnterAnimation;
    public int activityExitAnimation;

    public static PictureWindowAnimationStyle ofDefaultWindowAnimationStyle() {
        PictureWindowAnimationStyle style = new PictureWindowAnimationStyle();
        style.activityEnterAnimation = android.R.anim.fade_in;
        style.activityExitAnimation = android.R.anim.fade_out;
        return style;
    }
}
