// Stand-in for PictureSelector's selection model (picker library fork, not served in the form called): the chained
// settings of one pick; forResult starts PictureSelectorActivity for result with them.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

public class PictureSelectionModel {
    /** The settings of the pick in progress, read by PictureSelectorActivity (the real library keeps a static config too). */
    static PictureSelectionModel active;

    private final PictureSelector selector;
    ImageEngine imageEngine;
    int maxSelectNum = 9;
    PictureSelectorUIStyle uiStyle = new PictureSelectorUIStyle();
    int imageSpanCount = 4;
    boolean returnEmpty;
    int requestedOrientation = -1;
    boolean compress;
    int compressLossAlphaBgColor = Color.TRANSPARENT;
    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    Bitmap.Config compressConfig = Bitmap.Config.ARGB_8888;
    int compressQuality = 80;
    String compressSavePath;
    int minimumCompressSize = 100;
    boolean gif;

    /** The picker screen lists images only, so chooseMode (PictureMimeType.ofImage()) is not kept. */
    PictureSelectionModel(PictureSelector selector, int chooseMode) {
        this.selector = selector;
    }

    // The picker screen here has no window animations, paging, list animations, check icons, single mode, preview,
    // camera button, zoom animation, crop step, background compression, translations or permission prompt:
    // setPictureWindowAnimationStyle, isPageStrategy, setRecyclerAnimationMode, isMaxSelectHideCheckIcon, selectionMode,
    // isPreviewImage, isCamera, isZoomAnim, isEnableCrop, synOrAsy, setLanguage and onlyImagePermission are accepted and
    // change nothing.

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        this.imageEngine = engine;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel setPictureUIStyle(PictureSelectorUIStyle style) {
        this.uiStyle = style;
        return this;
    }

    public PictureSelectionModel setPictureWindowAnimationStyle(PictureWindowAnimationStyle style) {
        return this;
    }

    public PictureSelectionModel isPageStrategy(boolean pageStrategy) {
        return this;
    }

    public PictureSelectionModel setRecyclerAnimationMode(int mode) {
        return this;
    }

    public PictureSelectionModel isMaxSelectHideCheckIcon(boolean hide) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int spanCount) {
        this.imageSpanCount = spanCount;
        return this;
    }

    public PictureSelectionModel isReturnEmpty(boolean returnEmpty) {
        this.returnEmpty = returnEmpty;
        return this;
    }

    public PictureSelectionModel setRequestedOrientation(int orientation) {
        this.requestedOrientation = orientation;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        return this;
    }

    public PictureSelectionModel isPreviewImage(boolean preview) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel isEnableCrop(boolean enableCrop) {
        return this;
    }

    public PictureSelectionModel isCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synchronous) {
        return this;
    }

    public PictureSelectionModel compressLossAlphaBgColor(int color) {
        this.compressLossAlphaBgColor = color;
        return this;
    }

    public PictureSelectionModel compressFormat(Bitmap.CompressFormat format) {
        this.compressFormat = format;
        return this;
    }

    public PictureSelectionModel compressConfig(Bitmap.Config config) {
        this.compressConfig = config;
        return this;
    }

    public PictureSelectionModel compressQuality(int quality) {
        this.compressQuality = quality;
        return this;
    }

    public PictureSelectionModel compressSavePath(String path) {
        this.compressSavePath = path;
        return this;
    }

    /** Images smaller than this many KB are returned without compressing. */
    public PictureSelectionModel minimumCompressSize(int sizeKb) {
        this.minimumCompressSize = sizeKb;
        return this;
    }

    public PictureSelectionModel isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    public PictureSelectionModel setLanguage(int language) {
        return this;
    }

    public PictureSelectionModel onlyImagePermission(boolean onlyImage) {
        return this;
    }

    /** Opens the picker screen for result; its RESULT_OK intent is read with PictureSelector.obtainMultipleResult. */
    public void forResult(int requestCode) {
        Activity activity = selector.getActivity();
        active = this;
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        if (selector.getFragment() != null) {
            selector.getFragment().startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
