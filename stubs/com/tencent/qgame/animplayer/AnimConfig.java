// Stand-in for the VAP player (com.tencent.qgame.animplayer, a renderer, not served): the animation's
// configuration as read from the video's "vapc" box.
package com.tencent.qgame.animplayer;

public class AnimConfig {
    public int totalFrames;
    public int fps;
}
