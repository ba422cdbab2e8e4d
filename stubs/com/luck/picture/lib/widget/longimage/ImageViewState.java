// Stand-in for PictureSelector's long-image ImageViewState (picker library, not served in the form called): the
// scale and orientation a SubsamplingScaleImageView starts with; the centre is not kept.
package com.luck.picture.lib.widget.longimage;

import android.graphics.PointF;

public class ImageViewState {
    private final float scale;
    private final int orientation;

    public ImageViewState(float scale, PointF center, int orientation) {
        this.scale = scale;
        this.orientation = orientation;
    }

    public float getScale() {
        return scale;
    }

    public int getOrientation() {
        return orientation;
    }
}
