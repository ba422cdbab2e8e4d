// Stand-in for the VAP player (com.tencent.qgame.animplayer, a renderer, not served): a video held in memory.
package com.tencent.qgame.animplayer.file;

public class StreamContainer implements IFileContainer {
    private final byte[] bytes;

    public StreamContainer(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public byte[] readBytes() {
        return bytes;
    }
}
