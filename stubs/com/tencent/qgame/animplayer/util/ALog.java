// Stand-in for the VAP player (com.tencent.qgame.animplayer, a renderer, not served): the player's global log,
// silent until a sink is set.
package com.tencent.qgame.animplayer.util;

public final class ALog {
    public static final ALog INSTANCE = new ALog();

    private IALog log;

    private ALog() {
    }

    public void setDebug(boolean debug) {
    }

    public void setLog(IALog log) {
        this.log = log;
    }

    public void i(String tag, String msg) {
        if (log != null) log.i(tag, msg);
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
