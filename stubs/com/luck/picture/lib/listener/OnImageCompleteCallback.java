// Stand-in for PictureSelector's OnImageCompleteCallback (picker library, not served in the form called): the preview's
// loading indicator, shown when a load starts and hidden when it ends.
package com.luck.picture.lib.listener;

public interface OnImageCompleteCallback {
    void onShowLoading();

    void onHideLoading(boolean loaded, boolean canceled);
}
