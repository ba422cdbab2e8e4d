// Stand-in for uCrop's crop view (bundled in the PictureSelector fork, not served): an ImageView showing the picture
// that the crop screen will cut.
package com.yalantis.ucrop.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class UCropView extends ImageView {
    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
