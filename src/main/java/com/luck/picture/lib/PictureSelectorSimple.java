/*
 * Wraps PictureSelector as a lazily created singleton that opens a multi-select, image-only
 * gallery from an Activity or Fragment and turns the chosen media into file paths. Both
 * openGallery overloads store the caller's ResultCallBack in shared instance state, then config
 * builds the selector and launches it with request code 188. The host must forward its
 * onActivityResult here; only an OK result with that code reads the selection, resolves each item
 * through getPath and passes the non-empty paths to the stored callback. Because one callback
 * field is shared, a second openGallery before the result arrives replaces the first caller's
 * callback.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.style.PictureSelectorUIStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureSelectorSimple {

    /**
     * Set by each openGallery call and read in onActivityResult; it is never cleared, so it keeps
     * the last caller's callback after delivery.
     */
    private ResultCallBack callBack;

    private PictureSelectorSimple() {

    }

    public static PictureSelectorSimple getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE when Holder is first accessed, which is the first getInstance call,
     * and class initialisation guarantees it is created once.
     */
    private static class Holder {
        private static final PictureSelectorSimple INSTANCE = new PictureSelectorSimple();
    }

    /**
     * The callback is stored before config runs, so it stays set even if building or launching the
     * selector throws; such exceptions are only printed and logged.
     */
    public void openGallery(Activity activity, ImageEngine engine, int maxSelectNum, String positiveColor, int language, Bitmap.CompressFormat fmt, ResultCallBack callBack) {
        try {
            this.callBack = callBack;
            config(activity, PictureSelector.create(activity), engine, maxSelectNum, positiveColor, language, fmt);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PictureSelector", "openGallery: " + e.getMessage());
        }
    }

    public void openGallery(Fragment fragment, ImageEngine engine, int maxSelectNum, String positiveColor, int language, Bitmap.CompressFormat fmt, ResultCallBack callBack) {
        try {
            this.callBack = callBack;
            PictureSelector selector = PictureSelector.create(fragment);
            // requireContext throws IllegalStateException when the fragment is not attached, and
            // the catch below logs it.
            config(fragment.requireContext(), selector, engine, maxSelectNum, positiveColor, language, fmt);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PictureSelector", "openGallery: " + e.getMessage());
        }
    }

    private void config(Context context, PictureSelector selector, ImageEngine engine, int maxSelectNum, String positiveColor, int language, Bitmap.CompressFormat fmt) {
        // getExternalCacheDir returns null when shared storage is unavailable, and
        // compressSavePath then receives null instead of a path.
        File externalCacheDir = context.getExternalCacheDir();
        // Request code 188 given to forResult must match the check in onActivityResult; if one
        // changes without the other, results are ignored.
        selector.openGallery(PictureMimeType.ofImage())
                .imageEngine(engine)
                .maxSelectNum(maxSelectNum)
                .setPictureUIStyle(PictureSelectorUIStyle.ofNanmeiStyle(positiveColor))// 动态自定义相册主题
                .setPictureWindowAnimationStyle(PictureWindowAnimationStyle.ofDefaultWindowAnimationStyle())// 自定义相册启动退出动画
                .isPageStrategy(true)// 是否开启分页策略
                .setRecyclerAnimationMode(-1)// 列表动画效果
                .isMaxSelectHideCheckIcon(true)//是否达到选择数后隐藏对勾
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT)//强制竖向
                .selectionMode(PictureConfig.MULTIPLE)
                .isPreviewImage(false)
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(false)// 图片列表点击 缩放效果
                .isEnableCrop(false)// 裁剪
                .isCompress(true)// 压缩
                .synOrAsy(true)//同步true或异步false 压缩
                .compressLossAlphaBgColor(Color.parseColor("#FFFFFFFF"))
                .compressFormat(fmt)
                .compressConfig(Bitmap.Config.ARGB_8888)
                .compressQuality(100)
                .compressSavePath(externalCacheDir != null ? externalCacheDir.getAbsolutePath() : null)
                .minimumCompressSize(0)
                .isGif(false)// 显示gif
                .setLanguage(language)// 设置语言
                .onlyImagePermission(true)
                .forResult(188);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Results with other request codes are ignored, and so are non-OK results, so the
            // callback fires only on success.
            if (requestCode != 188) {
                return;
            }
            List<LocalMedia> select = PictureSelector.obtainMultipleResult(data);
            List<String> paths = new ArrayList<>();
            for (LocalMedia localMedia : select) {
                String path = getPath(localMedia);
                // Items that resolve to a null or empty path are dropped, so the callback may
                // receive fewer paths than were selected, or an empty list.
                if (path != null && !path.isEmpty()) {
                    paths.add(path);
                }
            }
            callBack.onResult(paths);
        }
    }

    /**
     * 返回图片地址
     */
    public static String getPath(LocalMedia media) {
        // Order of preference: the cropped path (returned even if empty), then a non-empty
        // compressed path, then the Q copy path on Android 10 and later or the real path before
        // it, then the plain path, then the original path. Example: a compressed item with an
        // empty compress path on Android 11 falls through to getAndroidQToPath.
        if (media.isCut()) {
            return media.getCutPath();
        } else if (media.isCompressed()) {
            String path = media.getCompressPath();
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        // From Android 10 the Q-specific copied path is preferred over the real path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String path = media.getAndroidQToPath();
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        } else {
            String path = media.getRealPath();
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        String path = media.getPath();
        if (!TextUtils.isEmpty(path)) {
            return path;
        }
        // This last fallback is returned without an emptiness check, so the result can still be
        // null or empty; onActivityResult filters such values out.
        return media.getOriginalPath();
    }

    /**
     * Receives only the non-empty paths that were resolved, once for each successful result with
     * code 188.
     */
    public interface ResultCallBack {
        void onResult(List<String> paths);
    }

}
