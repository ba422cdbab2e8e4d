// Stand-in for the VAP player (com.tencent.qgame.animplayer, a renderer, not served): the player view. It reads
// the animation's config from the video's "vapc" box, fetches the mixed resources that config names, and runs
// through start and, after the frames' time (at the config's fps, setLoop times), completion on the main looper,
// calling the IAnimListener in that order. A stopped or failed play ends through completion too. Frames are not
// decoded or drawn, so the display settings are taken and not used.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.qgame.animplayer.file.IFileContainer;
import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.inter.OnResourceClickListener;
import com.tencent.qgame.animplayer.mix.Resource;
import com.tencent.qgame.animplayer.util.ALog;
import com.tencent.qgame.animplayer.util.ScaleType;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnimView extends FrameLayout {
    public static final int ERROR_READ = 1;
    public static final int ERROR_CONFIG = 2;
    private static final String TAG = "AnimPlayer.AnimView";
    private static final int DEFAULT_FPS = 20;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IAnimListener animListener;
    private IFetchResource fetchResource;
    private int fps;
    private int loop = 1;
    private boolean running;
    // Bumped by each start and end, so a completion posted for an older play is dropped.
    private int playToken;
    private List<Resource> resources = new ArrayList<>();

    public AnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableVersion1(boolean enable) {
    }

    public void setVideoMode(int mode) {
    }

    public void setScaleType(ScaleType type) {
    }

    /** Used when the video's config gives no fps. */
    public void setFps(int fps) {
        this.fps = fps;
    }

    /** How many times the animation plays. */
    public void setLoop(int loop) {
        this.loop = loop;
    }

    public void setMute(boolean mute) {
    }

    public void setAnimListener(IAnimListener listener) {
        animListener = listener;
    }

    public void setFetchResource(IFetchResource fetch) {
        fetchResource = fetch;
    }

    public void setOnResourceClickListener(OnResourceClickListener listener) {
    }

    public boolean isRunning() {
        return running;
    }

    public void startPlay(IFileContainer container) {
        running = true;
        int token = ++playToken;
        handler.post(() -> {
            if (token == playToken) play(container, token);
        });
    }

    /** Stops a running play, which then ends as a finished one does. */
    public void stopPlay() {
        if (!running) return;
        ALog.INSTANCE.i(TAG, "stopPlay");
        complete();
    }

    private void play(IFileContainer container, int token) {
        release();
        AnimConfig config;
        try {
            config = parseConfig(container.readBytes());
        } catch (Exception e) {
            fail(ERROR_READ, "read video failed: " + e, e);
            return;
        }
        if (config == null) {
            fail(ERROR_CONFIG, "vapc box not found", null);
            return;
        }
        ALog.INSTANCE.i(TAG, "config ready, frames=" + config.totalFrames + " fps=" + config.fps);
        if (animListener != null && !animListener.onVideoConfigReady(config)) {
            running = false;
            return;
        }
        fetchResources();
        if (animListener != null) animListener.onVideoStart();
        handler.postDelayed(() -> {
            if (token == playToken) complete();
        }, 1000L * config.totalFrames * Math.max(1, loop) / config.fps);
    }

    private void complete() {
        playToken++;
        running = false;
        ALog.INSTANCE.i(TAG, "complete");
        release();
        if (animListener != null) {
            animListener.onVideoComplete();
            animListener.onVideoDestroy();
        }
    }

    private void fail(int type, String msg, Throwable e) {
        ALog.INSTANCE.e(TAG, msg, e);
        if (animListener != null) animListener.onFailed(type, msg);
        complete();
    }

    private void release() {
        if (fetchResource != null && !resources.isEmpty()) fetchResource.releaseResource(resources);
        resources = new ArrayList<>();
    }

    private void fetchResources() {
        if (fetchResource == null) return;
        for (Resource resource : resources) {
            if ("txt".equals(resource.getType())) {
                fetchResource.fetchText(resource, (String text) -> Unit.INSTANCE);
            } else {
                fetchResource.fetchImage(resource, (Bitmap bitmap) -> {
                    resource.setBitmap(bitmap);
                    return Unit.INSTANCE;
                });
            }
        }
    }

    /** Finds the top-level "vapc" box and reads its JSON; null when the video has none. */
    private AnimConfig parseConfig(byte[] video) throws Exception {
        ByteBuffer buffer = ByteBuffer.wrap(video);
        int pos = 0;
        while (pos + 8 <= video.length) {
            int size = buffer.getInt(pos);
            String type = new String(video, pos + 4, 4, StandardCharsets.US_ASCII);
            if (size < 8 || pos + size > video.length) return null;
            if (type.equals("vapc")) {
                JSONObject json = new JSONObject(new String(video, pos + 8, size - 8, StandardCharsets.UTF_8));
                JSONObject info = json.getJSONObject("info");
                AnimConfig config = new AnimConfig();
                config.totalFrames = info.getInt("f");
                config.fps = info.optInt("fps");
                if (config.fps <= 0) config.fps = fps > 0 ? fps : DEFAULT_FPS;
                JSONArray src = json.optJSONArray("src");
                for (int i = 0; src != null && i < src.length(); i++) {
                    JSONObject item = src.getJSONObject(i);
                    resources.add(new Resource(item.getString("srcTag"), item.optString("srcType", "img")));
                }
                return config;
            }
            pos += size;
        }
        return null;
    }
}
