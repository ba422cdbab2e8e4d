/*
 * Routes the animation library's log output to VapUtils.onLog, joining tag and message with a
 * comma at every level, and also passes an error's throwable to onThrow.
 */
package lib.badambiz.vap;

import com.tencent.qgame.animplayer.util.IALog;

public class VapLogger implements IALog {

    @Override
    public void d(String tag, String msg) {
        VapUtils.onLog(tag + "," + msg);
    }

    @Override
    public void e(String tag, String msg) {
        VapUtils.onLog(tag + "," + msg);
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        VapUtils.onLog(tag + "," + msg);
        VapUtils.onThrow(throwable);
    }

    @Override
    public void i(String tag, String msg) {
        VapUtils.onLog(tag + "," + msg);
    }
}
