// Stand-in for PictureSelector's camera capture bar (picker library widget): a plain frame for the camera layout.
package com.luck.picture.lib.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CaptureLayout extends FrameLayout {
    public CaptureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
