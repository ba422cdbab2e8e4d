/*
 * Keeps a static list of WebSocketClient objects and routes the script-facing static calls to them
 * by integer ID. A create call builds a client, stores it and returns its ID. Connect, send and
 * state calls look the ID up, returning false or -1 when it is unknown, and disconnect removes the
 * client. The list is created lazily by the first create call.
 */
package com.lorrelix.commonutils;

import android.util.Log;

import java.util.ArrayList;

public class WebSocketClientManager {
    /**
     * Null until the first create call; getClient and disconnectAll treat null as an empty list.
     */
    private static ArrayList<WebSocketClient> s_listClient;

    private static void init() {
        if (s_listClient != null) {
            return;
        }
        s_listClient = new ArrayList<>();
    }

    /**
     * Linear search that returns the first client whose ID matches. Because IDs wrap at one
     * billion, an old, never-disconnected client could share an ID with a new one and would be
     * found first.
     */
    private static WebSocketClient getClient(int aID) {
        if (s_listClient == null) {
            return null;
        }
        for (WebSocketClient client : s_listClient) {
            if (client.getID() == aID) {
                return client;
            }
        }
        return null;
    }

    // 建立web socket连接对象
    public static int createWebSocket(String url, int readTimeoutS, int writeTimeoutS, int connectTimeoutS) {
        init();
        WebSocketClient client = new WebSocketClient(url, readTimeoutS, writeTimeoutS, connectTimeoutS, null);
        s_listClient.add(client);
        return client.getID();
    }

    /**
     * keyWithMD5 must be exactly 16 bytes in UTF-8; otherwise the client quietly works unencrypted
     * and the returned ID gives no sign of it.
     */
    public static int createWebSocketWithAesKey(String url, int readTimeoutS, int writeTimeoutS, int connectTimeoutS, String keyWithMD5) {
        init();
        WebSocketClient client = new WebSocketClient(url, readTimeoutS, writeTimeoutS, connectTimeoutS, keyWithMD5);
        s_listClient.add(client);
        return client.getID();
    }

    // 开始连接
    public static boolean connect(int aID) {
        WebSocketClient client = getClient(aID);
        if (client != null) {
            return client.connect();
        }
        return false;
    }

    // 发送消息
    public static boolean sendMessage(int aID, String msg) {
        WebSocketClient client = getClient(aID);
        if (client != null) {
            return client.sendMessage(msg);
        }
        return false;
    }

    //发送二进制流
    public static boolean sendBinMessage(int aID, byte[] msg) {
        WebSocketClient client = getClient(aID);
        if (client != null) {
            return client.sendBinMessage(msg);
        }
        return false;
    }

    // 断开链接
    public static boolean disconnect(int aID) {
        WebSocketClient client = getClient(aID);
        if (client != null) {
            // The client is removed whatever disconnect returned, so its ID stops resolving at
            // once. Callbacks from its closing socket can still reach the script under that ID.
            boolean ret = client.disconnect();
            s_listClient.remove(client);
            return ret;
        }
        return false;
    }

    // 断开所有链接
    public static void disconnectAll() {
        // Disconnects every client, then empties the list. The list stays allocated, so later
        // create calls reuse it.
        if (s_listClient == null) {
            return;
        }
        for (WebSocketClient client : s_listClient
        ) {
            client.disconnect();
        }
        s_listClient.clear();
    }

    public static int getNetState(int aID) {
        WebSocketClient client = getClient(aID);
        if (client != null) {
            return client.getNetState();
        }
        // -1 means the ID is unknown or the list was never created, distinct from state ordinals 0
        // to 3.
        return -1;
    }

    /**
     * Logs the array length, then one line per byte as a signed value from -128 to 127.
     */
    public static void testShowByteArray(byte[] data) {
        Log.d("test", "testShowByteArray" + data.length);
        for (int i = 0; i < data.length; i++) {
            Log.d("test", "byte" + i + "-" + data[i]);
        }
    }

}
