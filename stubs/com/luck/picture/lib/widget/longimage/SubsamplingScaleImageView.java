// Stand-in for PictureSelector's SubsamplingScaleImageView (picker library widget, not served in the form called): a
// view that draws one bitmap at the start state's scale, or scaled by the minimum scale type when that scale is not
// positive; no tiling and no gestures, so the zoom, quick-scale and double-tap settings change nothing.
package com.luck.picture.lib.widget.longimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SubsamplingScaleImageView extends View {
    public static final int ORIENTATION_0 = 0;
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    public static final int SCALE_TYPE_CENTER_CROP = 2;
    public static final int ZOOM_FOCUS_CENTER = 2;

    private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private Bitmap bitmap;
    private ImageViewState state;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setQuickScaleEnabled(boolean quickScaleEnabled) {
    }

    public void setZoomEnabled(boolean zoomEnabled) {
    }

    public void setDoubleTapZoomDuration(int durationMs) {
    }

    public void setMinimumScaleType(int scaleType) {
        this.minimumScaleType = scaleType;
    }

    public void setDoubleTapZoomDpi(int dpi) {
    }

    public void setImage(ImageSource imageSource, ImageViewState state) {
        this.bitmap = imageSource.getBitmap();
        this.state = state;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        float scale = state != null ? state.getScale() : 0;
        if (scale <= 0) {
            float sx = getWidth() / (float) bitmap.getWidth();
            float sy = getHeight() / (float) bitmap.getHeight();
            scale = minimumScaleType == SCALE_TYPE_CENTER_CROP ? Math.max(sx, sy) : Math.min(sx, sy);
        }
        canvas.save();
        canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2f, 0);
        canvas.rotate(state != null ? state.getOrientation() : ORIENTATION_0, getWidth() / 2f, getHeight() / 2f);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }
}
