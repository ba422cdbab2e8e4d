// Stand-in for the VAP player (com.tencent.qgame.animplayer, a renderer, not served): the source of a video.
package com.tencent.qgame.animplayer.file;

import java.io.IOException;

public interface IFileContainer {
    /** The whole video. */
    byte[] readBytes() throws IOException;
}
