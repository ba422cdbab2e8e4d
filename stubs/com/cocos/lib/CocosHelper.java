// Stand-in for the Cocos engine's helper: the game thread is the main looper here.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void runOnGameThread(Runnable runnable) {
        sHandler.post(runnable);
    }
}
