// Stand-in for the VAP player (com.tencent.qgame.animplayer, a renderer, not served): a click on a mixed resource.
package com.tencent.qgame.animplayer.inter;

import com.tencent.qgame.animplayer.mix.Resource;

public interface OnResourceClickListener {
    void onClick(Resource resource);
}
