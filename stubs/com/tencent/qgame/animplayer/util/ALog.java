// Stand-in for the VAP player (com.tencent.qgame.animplayer, a renderer, not served): the player's global log,
// silent until a sink is set; debug lines pass only when debug is on.
package com.tencent.qgame.animplayer.util;

public final class ALog {
    public static final ALog INSTANCE = new ALog();

    private boolean debug;
    private IALog log;

    private ALog() {
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setLog(IALog log) {
        this.log = log;
    }

    public void i(String tag, String msg) {
        if (log != null) log.i(tag, msg);
    }

    public void d(String tag, String msg) {
        if (debug && log != null) log.d(tag, msg);
    }

    public void e(String tag, String msg, Throwable throwable) {
        if (log == null) return;
        if (throwable == null) {
            log.e(tag, msg);
        } else {
            log.e(tag, msg, throwable);
        }
    }
}
