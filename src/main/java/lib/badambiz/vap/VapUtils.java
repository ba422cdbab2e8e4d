/*
 * Plays VAP animations as AnimView overlays in the app's root FrameLayout, and lets script code
 * query or stop each one by the view id a play call returns. Each play entry point builds a
 * resource fetcher and a file or stream container. startPlay then creates, configures, wires,
 * starts and attaches the view in a single UI-thread task. The layout and activity are kept in
 * static fields shared by all calls, and exceptions are reported through onThrow rather than
 * thrown.
 */
package lib.badambiz.vap;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.AnimView;
import com.tencent.qgame.animplayer.file.FileContainer;
import com.tencent.qgame.animplayer.file.IFileContainer;
import com.tencent.qgame.animplayer.file.StreamContainer;
import com.tencent.qgame.animplayer.util.ALog;
import com.tencent.qgame.animplayer.util.ScaleType;
import com.lorrelix.commonutils.CommonUtils;

import java.io.File;

import org.json.JSONObject;

public class VapUtils {
    private static String TAG = "BADAM_VAP_PLAYER";

    @SuppressLint("StaticFieldLeak")
    public static Activity activity;
    @SuppressLint("StaticFieldLeak")
    public static FrameLayout frameLayout;

    public static void init() {
    }

    /**
     * The lookup runs only while frameLayout is null, so once a layout is found, later calls reuse
     * it.
     */
    public static void initialize() {
        if (frameLayout != null) return;
        frameLayout = CommonUtils.getAppActivityRootFrameLayout();
        activity = CommonUtils.activity();
    }

    /**
     * 设置播放器
     */
    private static void configure(AnimView animView, String configMap) {
        // Called from the UI task in startPlay, where runOnUi runs at once, so these settings apply
        // before play starts.
        runOnUi(() -> {
            if (configMap == null || configMap.length() == 0) return;

            JSONObject map = new JSONObject(configMap);

            if (map.optBoolean("isDebug", false)) ALog.INSTANCE.setDebug(true);
            if (map.optBoolean("useLog", false)) ALog.INSTANCE.setLog(new VapLogger());
            if (map.optBoolean("enableVersion1", false)) animView.enableVersion1(true);

            if (map.has("setVideoMode")) animView.setVideoMode(map.getInt("setVideoMode"));
            // The string must name a ScaleType constant exactly; otherwise valueOf throws, runOnUi
            // reports it, and every setting below, including the layout params, is skipped.
            if (map.has("setScaleType")) animView.setScaleType(ScaleType.valueOf(map.getString("setScaleType")));
            if (map.has("setFps")) animView.setFps(map.getInt("setFps"));
            if (map.has("setLoop")) animView.setLoop(map.getInt("setLoop"));
            if (map.has("setMute")) animView.setMute(map.getBoolean("setMute"));

            if (map.has("setScaleX")) animView.setScaleX((float) map.getDouble("setScaleX"));
            if (map.has("setScaleY")) animView.setScaleY((float) map.getDouble("setScaleY"));
            if (map.has("setRotation")) animView.setRotation((float) map.getDouble("setRotation"));
            if (map.has("setAlpha")) animView.setAlpha((float) map.getDouble("setAlpha"));

            // A missing width or height gives -1, which is MATCH_PARENT, so by default the view
            // fills the layout; margins are set only for keys that are present.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(map.optInt("width", -1), map.optInt("height", -1));
            if (map.has("left")) params.leftMargin = map.optInt("left", 0);
            if (map.has("top")) params.topMargin = map.optInt("top", 0);
            animView.setLayoutParams(params);
        });
    }

    /**
     * 开始播放
     */
    private static int startPlay(boolean viewClick, String configMap, VapFetcher fetcher, IFileContainer fileContainer) throws Exception {
        initialize();

        // -1 is the failure id, the same value the play methods return when they catch an
        // exception.
        if (frameLayout == null) return -1;

        int viewId = View.generateViewId();
        AttributeSet attr;
        //noinspection AlibabaUndefineMagicConstant
        @SuppressLint("ResourceType") XmlResourceParser parser = activity.getResources().getXml(R.xml.vap);
        // next and then nextTag move the parser onto the root element's start tag, so
        // asAttributeSet exposes that element's attributes to the AnimView constructor.
        parser.next();
        parser.nextTag();
        attr = Xml.asAttributeSet(parser);
        VapConfig vapConfig = new VapConfig(configMap);

        // When playback completes, the view is looked up by this id and removed from the layout.
        VapListener vapListener = new VapListener(viewId, vapConfig, () -> {
            AnimView view = frameLayout.findViewById(viewId);
            frameLayout.removeView(view);
        });

        // runOnUiThread runs at once on the UI thread but only posts from other threads, so the
        // returned id may refer to a view not yet added.
        runOnUi(() -> {
            AnimView view = new AnimView(activity, attr, 0);
            // The attributes are read while the view is built, so the parser can go now.
            parser.close();

            configure(view, configMap);

            // viewClick selects whole-view click listeners; otherwise clicks are reported per
            // mixed resource.
            if (viewClick) {
                view.setOnClickListener(vapListener);
                view.setOnLongClickListener(vapListener);
            } else {
                view.setOnResourceClickListener(vapListener);
            }
            view.setAnimListener(vapListener);
            view.setFetchResource(fetcher);
            view.setId(viewId);
            view.startPlay(fileContainer);

            frameLayout.addView(view);
        });

        return viewId;
    }

    //================================ Script interface ================================//

    public static int playPath(String videoFilePath, boolean viewClick, String configMap, String resourcePathMap) {
        try {
            return startPlay(viewClick, configMap, VapFetcher.fromPathMap(resourcePathMap), new FileContainer(new File(videoFilePath)));
        } catch (Exception e) {
            onThrow(e);
            return -1;
        }
    }

    public static int playData(byte[] videoData, boolean viewClick, String configMap, String resourceDataMap) {
        try {
            return startPlay(viewClick, configMap, VapFetcher.fromDataMap(resourceDataMap), new StreamContainer(videoData));
        } catch (Exception e) {
            onThrow(e);
            return -1;
        }
    }

    public static int playBase64(String videoBase64, boolean viewClick, String configMap, String resourceBase64Map) {
        try {
            // The Base64 video is decoded into memory and played from a stream, as in playData;
            // malformed Base64 throws, so -1 is returned.
            return startPlay(viewClick, configMap, VapFetcher.fromDataMap(resourceBase64Map), new StreamContainer(Base64.decode(videoBase64, Base64.DEFAULT)));
        } catch (Exception e) {
            onThrow(e);
            return -1;
        }
    }

    public static boolean isPlaying(int viewId) {
        initialize();

        if (frameLayout == null) return false;

        // An id that was never added, or whose view was already removed, gives false.
        AnimView view = frameLayout.findViewById(viewId);
        if (view == null) return false;
        return view.isRunning();
    }

    public static void stopPlay(int viewId) {
        // Does nothing until initialize has found the layout.
        if (frameLayout == null) return;

        runOnUi(() -> {
            AnimView animView = frameLayout.findViewById(viewId);
            if (animView == null) return;
            // A running view is only stopped here, while a view that is not running is removed, so
            // calling again after it stops removes it.
            if (animView.isRunning()) {
                animView.stopPlay();
            } else {
                frameLayout.removeView(animView);
            }
        });
    }

    //================================ Utils ================================//

    protected static void onLog(String text) {
        Log.d(TAG, text);
    }

    protected static void onThrow(Throwable throwable) {
        CommonUtils.notifyJavaExceptionToScript(throwable);
    }

    /**
     * Exceptions from the task are caught on the UI thread and passed to onThrow, so they are not
     * rethrown on that thread.
     */
    protected static void runOnUi(VapRunnable callback) {
        activity.runOnUiThread(() -> {
            try {
                callback.run();
            } catch (Exception e) {
                onThrow(e);
            }
        });
    }

}
