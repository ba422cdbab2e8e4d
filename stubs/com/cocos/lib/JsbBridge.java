// Stand-in for the Cocos engine's script bridge: each delivery to the script is written as one log line
// under the tag JsbBridge, so a person and a test can read what the script received.
package com.cocos.lib;

import android.util.Base64;
import android.util.Log;

public class JsbBridge {
    public static final String TAG = "JsbBridge";

    public static void sendToScript(String arg0, String arg1) {
        Log.i(TAG, arg0 + " " + arg1);
    }

    public static void callScriptNetEventS(int id, int event, String message) {
        Log.i(TAG, "net_event " + id + " " + event + " " + message);
    }

    public static void callScriptNetEvent(int id, int event, byte[] message) {
        Log.i(TAG, "net_event " + id + " " + event + " base64:" + Base64.encodeToString(message, Base64.NO_WRAP));
    }
}
