// Stand-in for the VAP player (com.tencent.qgame.animplayer, a renderer, not served): the player's log sink.
package com.tencent.qgame.animplayer.util;

public interface IALog {
    void d(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable throwable);

    void i(String tag, String msg);
}
