/*
 * Wraps one OkHttp WebSocket connection, tracks its lifecycle in NetState, and forwards open,
 * message, close and error events to the script on the game thread, each tagged with this client's
 * numeric ID. The expected order is connect, then sends while OPEN, then disconnect; the OkHttp
 * callbacks move the state along as the server answers. When built with a 16-byte key, outgoing
 * text is sent as AES/CFB binary frames with a random IV in front. In that mode, incoming binary
 * frames are decrypted and delivered as text messages. Enum ordinals are the numeric codes the
 * script receives.
 */
package com.lorrelix.commonutils;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridge;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketClient extends WebSocketListener {
    private static final String TAG = "web_socket";
    /**
     * A counter shared by all instances that hands out IDs. It runs from 0 up to 999,999,999 and
     * then restarts at 0.
     */
    private static int sID = 0;
    /**
     * CFB mode works as a stream cipher, so ciphertext is exactly as long as plaintext and no
     * padding is needed.
     */
    private static final String ALGORITHM = "AES/CFB/NoPadding";
    private static final String CHARSET = "UTF-8";

    private OkHttpClient mOkHttpClient;
    private WebSocket mWebSocket;
    private final Request mRequest;
    private int mID;

    /**
     * Each ordinal is the event code passed to the script, so reordering these constants changes
     * the codes the script sees.
     */
    private enum NetEvent {
        evt_OPENED, evt_MESSAGE, evt_BIN_MESSAGE, evt_CLOSED, evt_ERROR
    }

    /**
     * getNetState exposes these as ordinals 0 to 3; the manager uses -1 for an unknown ID, so the
     * two ranges never overlap.
     */
    private enum NetState {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    private NetState mNetState;

    /**
     * Null means frames are sent and received unencrypted. Non-null means a 16-byte AES-128 key.
     */
    private byte[] mAesKey;

    public WebSocketClient(String url, int readTimeoutS, int writeTimeoutS, int connectTimeoutS, String keyWithMD5) {
        try {
            // The key string's UTF-8 bytes are used directly as the key and kept only when there
            // are exactly 16. For example, 16 ASCII characters give a key, but a 32-character
            // string gives 32 bytes and silently falls back to no encryption.
            mAesKey = keyWithMD5 == null ? null : keyWithMD5.getBytes(CHARSET);
            if (mAesKey != null && mAesKey.length != 16) {
                mAesKey = null;
            }
        } catch (UnsupportedEncodingException e) {
            mAesKey = null;
        }
        mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(readTimeoutS, TimeUnit.SECONDS)
                .writeTimeout(writeTimeoutS, TimeUnit.SECONDS)
                .connectTimeout(connectTimeoutS, TimeUnit.SECONDS)
                .build();
        mRequest = new Request.Builder().url(url).build();

        mID = sID;
        sID++;
        if (sID == 1000000000) {
            sID = 0;
        }

        mNetState = NetState.CLOSED;
    }

    public int getID() {
        return mID;
    }

    public int getNetState() {
        return mNetState.ordinal();
    }

    /**
     * Returns false when already CLOSED. Otherwise it sends a normal close (code 1000), marks the
     * state CLOSED at once and drops the socket, so connect can start a new socket immediately.
     * Because the socket field is then null, the old socket's later onClosed still reaches the
     * script as evt_CLOSED.
     */
    public boolean disconnect() {
        if (!isClosed()) {
            mWebSocket.close(1000, "normal close webSocket");
            mWebSocket = null;
            mNetState = NetState.CLOSED;
            return true;
        }
        return false;
    }

    public boolean isConnected() {
        return mNetState == NetState.OPEN;
    }

    public boolean isConnecting() {
        return mNetState == NetState.CONNECTING;
    }

    public boolean isClosed() {
        return mNetState == NetState.CLOSED;
    }

    /**
     * Works only from CLOSED with no socket held, and returns true as soon as the attempt starts.
     * The handshake runs in the background, and its outcome arrives later through onOpen or
     * onFailure.
     */
    public boolean connect() {
        if (isClosed() && mWebSocket == null) {
            Log.d(TAG, "start establish web socket");
            mNetState = NetState.CONNECTING;
            mWebSocket = mOkHttpClient.newWebSocket(mRequest, this);
            return true;
        }

        return false;
    }

    // 生成随机数 vi 每次加密与第一次加密产生的数都不相同属于安全加密
    public static byte[] generateRandomIV() {
        // 16 bytes matches the AES block size, which is the IV length CFB mode requires.
        byte[] iv = new byte[16];
        SecureRandom randomSecureRandom = new SecureRandom();
        /*
         * nextBytes方法用来接收随机生成的数，并放入到iv字节数组中
         */
        randomSecureRandom.nextBytes(iv);
        return iv;
    }

    /**
     * The output is the 16-byte IV followed by ciphertext as long as src; for example, a 5-byte
     * message becomes a 21-byte frame. The IV here sits at offset 0, whereas aes_cfb_128_decrypt
     * reads incoming frames with the IV at offset 4.
     */
    public byte[] aes_cfb_128_encrypt(byte[] src) throws Exception {
        byte[] iv = generateRandomIV();
        SecretKeySpec skeySpec = new SecretKeySpec(mAesKey, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        byte[] retBytes = cipher.doFinal(src);
        byte[] retValue = new byte[iv.length + retBytes.length];
        System.arraycopy(iv, 0, retValue, 0, iv.length);
        System.arraycopy(retBytes, 0, retValue, iv.length, retBytes.length);
        return retValue;
    }

    /**
     * With a key, the text is encrypted and sent as a binary frame; an encryption error returns
     * false, and sendBinMessage supplies the connection check. Without a key, a text frame is sent
     * only while OPEN. A true result means the frame was handed to OkHttp, not that it was
     * delivered.
     */
    public boolean sendMessage(String msg) {
        if (mAesKey != null) {
            try {
                return sendBinMessage(aes_cfb_128_encrypt(msg.getBytes(CHARSET)));
            } catch (Exception e) {
                return false;
            }
        }
        if (isConnected()) {
            mWebSocket.send(msg);
            return true;
        }
        return false;
    }

    public boolean sendBinMessage(byte[] msg) {
        if (isConnected()) {
            mWebSocket.send(ByteString.of(msg, 0, msg.length));
            return true;
        }
        return false;
    }

    // 发送lua网络事件
    private void sendNetEventToLua(final NetEvent aEvt, final String aMsg) {
        Log.d(TAG, "sendNetEventToLua:" + aEvt.ordinal() + "_" + aMsg);
        if (CommonUtils.isScriptsEnvCreated()) {
            CocosHelper.runOnGameThread(() -> JsbBridge.callScriptNetEventS(mID, aEvt.ordinal(), aMsg));
        }
    }

    //发送lua网络事件bin
    private void sendNetEventToLua(final NetEvent aEvt, final byte[] aMsg) {
        Log.d(TAG, "sendNetEventToLuaBin:" + aEvt.ordinal());
        if (CommonUtils.isScriptsEnvCreated()) {
            CocosHelper.runOnGameThread(() -> JsbBridge.callScriptNetEvent(mID, aEvt.ordinal(), aMsg));
        }
    }

    @Override
    public void onOpen(@NonNull WebSocket webSocket, @NonNull Response response) {
        // The state becomes OPEN before the event is queued, so sends made from the script's open
        // handler succeed. The response body is read if present; any failure leaves the message
        // empty.
        mNetState = NetState.OPEN;
        String msg = "";
        try {
            msg = response.body().string();
        } catch (Exception e) {
        }
        sendNetEventToLua(NetEvent.evt_OPENED, msg);
    }

    @Override
    public void onMessage(@NonNull WebSocket webSocket, @NonNull String text) {
        // Empty text frames are dropped, as are frames arriving outside OPEN, such as after the
        // server started closing.
        if (text.isEmpty() || !isConnected()) {
            return;
        }
        sendNetEventToLua(NetEvent.evt_MESSAGE, text);
    }

    // bytes 4..20 hold the IV, the ciphertext follows
    public String aes_cfb_128_decrypt(byte[] src) throws Exception {
        // A frame of 20 bytes or fewer holds no ciphertext and yields an empty string. Otherwise
        // bytes 0 to 3 are skipped. For a 25-byte frame, bytes 4 to 19 form the IV and bytes 20 to
        // 24 decrypt to 5 plaintext bytes.
        if (src.length <= 20) {
            return "";
        }
        byte[] iv = Arrays.copyOfRange(src, 4, 20);
        SecretKeySpec skeySpec = new SecretKeySpec(mAesKey, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
        byte[] retBytes = cipher.doFinal(Arrays.copyOfRange(src, 20, src.length));
        return new String(retBytes, CHARSET);
    }

    @Override
    public void onMessage(@NonNull WebSocket webSocket, @NonNull ByteString bytes) {
        // With a key, binary frames are decrypted and reported as text evt_MESSAGE, and decryption
        // errors go to the script as Java exceptions. Without a key, the raw bytes are reported as
        // evt_BIN_MESSAGE.
        if (bytes.size() > 0 && isConnected()) {
            if (mAesKey != null) {
                try {
                    sendNetEventToLua(NetEvent.evt_MESSAGE, aes_cfb_128_decrypt(bytes.toByteArray()));
                } catch (Exception e) {
                    CommonUtils.notifyJavaExceptionToScript(e);
                }
            } else {
                sendNetEventToLua(NetEvent.evt_BIN_MESSAGE, bytes.toByteArray());
            }
        }
    }

    @Override
    public void onClosing(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
        // Once CLOSING, incoming messages are ignored and sends return false. Answering the
        // server's close lets OkHttp finish it with onClosed. A socket that disconnect released
        // and a new connect replaced no longer speaks for this client.
        if (mWebSocket != null && webSocket != mWebSocket) return;
        mNetState = NetState.CLOSING;
        webSocket.close(code, reason);
    }

    @Override
    public void onClosed(@NonNull WebSocket webSocket, int code, @NonNull String reason) {
        Log.d(TAG, "web socket onClosed:" + reason);
        // Callbacks from a replaced socket are ignored. When disconnect has already nulled the
        // field, the close still completes here and is reported.
        if (mWebSocket != null && webSocket != mWebSocket) return;
        mWebSocket = null;
        mNetState = NetState.CLOSED;
        sendNetEventToLua(NetEvent.evt_CLOSED, reason);
    }

    @Override
    public void onFailure(@NonNull WebSocket webSocket, @NonNull Throwable t, @Nullable Response response) {
        // The socket is null here if disconnect already released it, and another one if connect
        // has replaced it since. 4000 lies in the application-defined close code range.
        if (mWebSocket != null && webSocket != mWebSocket) return;
        if (mWebSocket != null) {
            mWebSocket.close(4000, response == null ? "" : response.message());
            mWebSocket = null;
        }
        mNetState = NetState.CLOSED;
        // The error text is the formatted Throwable, then "-code_message" when an HTTP response
        // exists. For example, a failed handshake answered with 404 ends in "-404_Not Found".
        String msg = "";
        if(t != null) {
            msg += TinyCommonTools.getMessageFromThrowable(t);
        }
        if(response != null) {
            msg += "-" + response.code() + "_" + response.message();
        }
        Log.d(TAG, "web socket onFailure:" + msg);

        sendNetEventToLua(NetEvent.evt_ERROR, msg);
    }
}
