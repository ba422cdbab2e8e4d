/*
 * Lays a full-screen image overlay over the activity's content at startup and holds back drawing
 * of that content until the image is sized. show and hide run on the UI thread. _show installs the
 * androidx splash screen and registers a pre-draw listener that cancels frames until the static
 * isReady flag is true. It then adds a transparent full-screen layout and, on a later message, a
 * fixed-size box scaled to cover it with the image inside. isReady turns true after the image is
 * scaled or when the overlay is hidden, and a hide scheduled after ten seconds acts as a cap.
 */
package com.lorrelix.commonutils;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.splashscreen.SplashScreen;

public class SplashUtils {

    /**
     * A delay of 0 still defers the box and image setup to a later message on the UI thread, after
     * _show returns; the 10-second value caps how long the overlay stays.
     */
    private static final int TIME_SYSTEM_SPLASH_WAIT = 0;
    private static final int TIME_CUSTOM_SPLASH_HIDE = 10 * 1000;

    private static BitmapInfo bitmapInfo;
    private static boolean isLandscape;
    private static RelativeLayout splashLayout;
    private static RelativeLayout boxLayout;
    private static ImageView imageView;
    private static boolean isReady;

    /**
     * Fits the getWidth:getHeight aspect of info into the view's size by cross-multiplying, then
     * scales the view by the larger of outWidth/fitted width and outHeight/fitted height. Example:
     * a 400x300 view and an 800x400 aspect give ha 240000 > hb 160000, so vh = 160000/800 = 200
     * and the fitted size is 400x200; outWidth 720 and outHeight 360 then give a scale of 1.8.
     */
    private static void _adjustImage(BitmapInfo info) throws Throwable {
        int bw = info.outWidth(), bh = info.outHeight();

        int iw = info.getWidth(), ih = info.getHeight();

        int vh = imageView.getHeight(), vw = imageView.getWidth();
        int ha = vh * iw, hb = vw * ih;
        if (ha <= hb) {
            vw = ha / ih;
        } else {
            vh = hb / iw;
        }

        float sw = 1.f * bw / vw;
        float sh = 1.f * bh / vh;
        float s = Math.max(sw, sh);

        imageView.setScaleX(s);
        imageView.setScaleY(s);

        // Setting isReady lets the next pre-draw pass through, which releases the held frames.
        imageView.postDelayed(() -> isReady = true, 0);

    }

    private static void _addImage(Activity activity) throws Throwable {
        imageView = new ImageView(activity);

        imageView.setImageBitmap(bitmapInfo.getBitmap());

        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        boxLayout.addView(imageView, params);

        // Posting defers the sizing until after the view is attached and has had a chance to lay
        // out, so its width and height are not read too early.
        imageView.post(() -> {
            try {
                _adjustImage(bitmapInfo);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Scales the fixed-size box by the larger overlay-to-box ratio so it covers the overlay,
     * scaling about its center. Example: a 720x1280 box in a 1080x2400 overlay gives 1.5 and
     * 1.875, so the scale is 1.875 and the sides overflow.
     */
    private static void _adjustBox() throws Throwable {
        int bw = splashLayout.getWidth(), bh = splashLayout.getHeight();

        int iw = boxLayout.getWidth(), ih = boxLayout.getHeight();

        float sw = 1.f * bw / iw;
        float sh = 1.f * bh / ih;
        float s = Math.max(sw, sh);

        boxLayout.setScaleX(s);
        boxLayout.setScaleY(s);
    }

    private static void _addBox(Activity activity) throws Throwable {
        // The box has a fixed design size that follows the orientation read in _show.
        int width = isLandscape ? 1280 : 720;
        int height = isLandscape ? 720 : 1280;

        boxLayout = new RelativeLayout(activity);

        boxLayout.setBackgroundResource(android.R.color.transparent);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        splashLayout.addView(boxLayout, params);

        boxLayout.post(() -> {
            try {
                _adjustBox();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    private static void _addSplash(Activity activity) throws Throwable {
        splashLayout = new RelativeLayout(activity);

        splashLayout.setBackgroundResource(android.R.color.transparent);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        activity.addContentView(splashLayout, params);
    }

    private static void _show(Activity activity) throws Throwable {
        SplashScreen.installSplashScreen(activity);

        View content = activity.findViewById(android.R.id.content);

        content.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Check whether the initial data is ready.
                        if (isReady) {
                            // The content is ready; start drawing.
                            content.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        } else {
                            // The content isn't ready.
                            // Keep the splash screen on-screen.
                            return false;
                        }
                    }
                }
        );

        isLandscape = content.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        bitmapInfo = BitmapInfo.tryCreate(activity);

        _addSplash(activity);

        splashLayout.postDelayed(() -> {
                    // An invalid BitmapInfo hides the overlay at once, which also sets isReady so
                    // the held content draws.
                    if (!bitmapInfo.isValid()) {
                        hide(activity);
                        return;
                    }
                    try {
                        _addBox(activity);
                        _addImage(activity);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        CommonUtils.notifyJavaExceptionToScript(e);
                    }
                }
                , TIME_SYSTEM_SPLASH_WAIT);

        splashLayout.postDelayed(() -> hide(activity), TIME_CUSTOM_SPLASH_HIDE);
    }

    /**
     * The null check makes a second hide, such as the ten-second timer after an earlier hide, do
     * nothing. Clearing the fields and setting isReady lets the pre-draw listener pass the next
     * frame and remove itself.
     */
    private static void _hide(Activity activity) throws Throwable {
        if (splashLayout == null) {
            return;
        }

        ((ViewGroup) splashLayout.getParent()).removeView(splashLayout);

        imageView = null;
        boxLayout = null;
        splashLayout = null;
        isReady = true;
    }

    /**
     * 创建全局 Splash View ，遮盖在游戏页面上。
     *
     * @param activity 创建 Splash View 的 Activity 。
     */
    public static void show(Activity activity) {
        activity.runOnUiThread(() -> {
            try {
                _show(activity);
            } catch (Throwable e) {
                e.printStackTrace();
                CommonUtils.notifyJavaExceptionToScript(e);
            }
        });
    }

    /**
     * 删除全局 Splash View 。
     *
     * @param activity 删除 Splash View 的 Activity 。
     */
    public static void hide(Activity activity) {
        activity.runOnUiThread(() -> {
            try {
                _hide(activity);
            } catch (Throwable e) {
                e.printStackTrace();
                CommonUtils.notifyJavaExceptionToScript(e);
            }
        });
    }
}
