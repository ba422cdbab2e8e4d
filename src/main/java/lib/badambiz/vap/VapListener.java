/*
 * Receives click and playback events for one AnimView, but only completion acts: it posts the
 * callback given at construction, which startPlay uses to remove the finished view.
 */
package lib.badambiz.vap;

import android.view.View;

import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.inter.OnResourceClickListener;
import com.tencent.qgame.animplayer.mix.Resource;

public class VapListener implements OnResourceClickListener, IAnimListener, View.OnClickListener, View.OnLongClickListener {

    private int viewId;
    private VapConfig vapConfig;
    private VapRunnable completeCallback;

    public VapListener(int viewId, VapConfig vapConfig, VapRunnable completeCallback) {
        this.viewId = viewId;
        this.vapConfig = vapConfig;
        this.completeCallback = completeCallback;
    }

    @Override
    public void onClick(Resource resource) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    @Override
    public boolean onVideoConfigReady(AnimConfig animConfig) {
        // Accepts every config without inspecting it.
        return true;
    }

    @Override
    public void onVideoStart() {

    }

    @Override
    public void onVideoRender(int frameIndex, AnimConfig animConfig) {

    }

    @Override
    public void onVideoComplete() {
        // Going through runOnUi runs the callback on the UI thread and sends any exception it
        // throws to onThrow.
        VapUtils.runOnUi(this.completeCallback);
    }

    @Override
    public void onVideoDestroy() {

    }

    @Override
    public void onFailed(int errorType, String errorMsg) {

    }
}
