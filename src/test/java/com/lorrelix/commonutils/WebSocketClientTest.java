/*
 * Tests WebSocketClientManager and WebSocketClient against a MockWebServer on the loopback
 * address. serve() scripts what the server sends on open and records every text frame, binary
 * frame and close code it gets into the received queue. The tests then check both sides: the queue
 * for what the client sent, and the script's "net_event <id> <type> <payload>" messages for what
 * the client reported. Event types 0 to 4 appear for open, text, binary, close and error.
 * getNetState gives 3 before connecting or after a close, 1 once open, and -1 after removal.
 */
package com.lorrelix.commonutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cocos.game.Script;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.ByteString;

@RunWith(RobolectricTestRunner.class)
public class WebSocketClientTest {
    /**
     * Sixteen ASCII bytes, so the key is an AES-128 key.
     */
    private static final String KEY = "0123456789abcdef";
    private final MockWebServer server = new MockWebServer();
    /**
     * Filled on the server's listener threads and drained by the test, so poll with a timeout is
     * what waits for each frame.
     */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();

    @After
    public void stop() throws Exception {
        // Runs after every test, so each test gets its own server and port.
        server.shutdown();
    }

    /**
     * Starts a WebSocket server on 127.0.0.1 that sends the given frames on open (a number closes with that code)
     * and records what it receives; it takes two connections.
     */
    private String serve(Object... onOpen) throws Exception {
        // The same upgrade response is queued twice, so the server accepts exactly two handshakes,
        // enough for a connect followed by one reconnect.
        MockResponse upgrade = new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                for (Object frame : onOpen) {
                    // Each argument picks a frame by its type: a String is sent as text, an
                    // Integer closes the socket with that code, and anything else is cast to
                    // byte[] and sent as binary.
                    if (frame instanceof String) ws.send((String) frame);
                    else if (frame instanceof Integer) ws.close((Integer) frame, "server going away");
                    else ws.send(ByteString.of((byte[]) frame));
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                received.add(text);
            }

            @Override
            public void onMessage(WebSocket ws, ByteString bytes) {
                received.add(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                received.add("closing " + code);
                // Answering the close with reason "bye" finishes the handshake, and that reason is
                // what the client later reports.
                ws.close(code, "bye");
            }
        });
        server.enqueue(upgrade);
        server.enqueue(upgrade);
        // Port 0 lets the system choose a free port, which getPort() then reads back.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    /** Waits (at most 5 s) for the script to get a net event starting with the given text. */
    private static String awaitEvent(String prefix) throws Exception {
        // Rescans the whole list every 10 ms for up to 500 rounds, so an event that arrived before
        // the call still matches.
        for (int i = 0; i < 500; i++) {
            for (String m : Script.messages()) {
                if (m.startsWith(prefix)) return m;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no event " + prefix + " in " + Script.messages());
    }

    private static byte[] aes(int mode, byte[] iv, byte[] data) throws Exception {
        // CFB with no padding keeps the ciphertext the same length as the plaintext, so 8 bytes of
        // "hi there" encrypt to 8 bytes.
        Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    @Test
    public void openMessagesBothWaysAndClose() throws Exception {
        String url = serve("hello", new byte[]{1, 2, 3});
        Script.start();
        int id = WebSocketClientManager.createWebSocket(url, 5, 5, 5);
        assertEquals(3, WebSocketClientManager.getNetState(id));
        assertTrue(WebSocketClientManager.connect(id));
        // The prefix ends in a space so that, for example, id 1 cannot match an event for id 10.
        awaitEvent("net_event " + id + " 0 ");
        assertEquals(1, WebSocketClientManager.getNetState(id));
        awaitEvent("net_event " + id + " 1 hello");
        // The binary frame {1, 2, 3} reaches the script as Base64 text "AQID" behind a "base64:"
        // marker.
        awaitEvent("net_event " + id + " 2 base64:AQID");

        assertTrue(WebSocketClientManager.sendMessage(id, "ping"));
        assertEquals("ping", received.poll(5, TimeUnit.SECONDS));
        assertTrue(WebSocketClientManager.sendBinMessage(id, new byte[]{9, 8}));
        assertArrayEquals(new byte[]{9, 8}, (byte[]) received.poll(5, TimeUnit.SECONDS));

        assertTrue(WebSocketClientManager.disconnect(id));
        // The client's disconnect closes with code 1000, and the server's echoed "bye" then comes
        // back as a type 3 event.
        assertEquals("closing 1000", received.poll(5, TimeUnit.SECONDS));
        awaitEvent("net_event " + id + " 3 bye");
        assertEquals(-1, WebSocketClientManager.getNetState(id));
        assertFalse(WebSocketClientManager.sendMessage(id, "late"));
    }

    @Test
    public void reconnectRightAfterDisconnectOutlivesTheOldSocketsClose() throws Exception {
        String url = serve();
        Script.start();
        // Built directly rather than through the manager; the last argument is null.
        WebSocketClient client = new WebSocketClient(url, 5, 5, 5, null);
        assertTrue(client.connect());
        awaitEvent("net_event " + client.getID() + " 0 ");
        assertTrue(client.disconnect());
        // Connecting again at once means the old socket's close arrives after the new connect, and
        // it must not tear the new connection down.
        assertTrue(client.connect());
        assertEquals("closing 1000", received.poll(5, TimeUnit.SECONDS));
        // Waits until the old socket's onClosed is logged, so the check below runs only after the
        // late close.
        for (int i = 0; i < 500 && !Script.logs("web_socket").contains("web socket onClosed:bye"); i++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 500 && !client.isConnected(); i++) {
            Thread.sleep(10);
        }
        assertTrue(client.sendMessage("still here"));
        assertEquals("still here", received.poll(5, TimeUnit.SECONDS));
        client.disconnect();
    }

    @Test
    public void closeFromTheServerReachesTheScriptAndAllowsAReconnect() throws Exception {
        // The server closes at once with 1001, and the client reports the reason "server going
        // away" as a close event.
        String url = serve(1001);
        Script.start();
        int id = WebSocketClientManager.createWebSocket(url, 5, 5, 5);
        assertTrue(WebSocketClientManager.connect(id));
        awaitEvent("net_event " + id + " 3 server going away");
        assertEquals(3, WebSocketClientManager.getNetState(id));
        // State 3 after a server close still allows connect, which uses the second queued
        // handshake.
        assertTrue(WebSocketClientManager.connect(id));
        WebSocketClientManager.disconnectAll();
    }

    @Test
    public void refusedPortReportsAnError() throws Exception {
        int port;
        // Binding a free port and closing it at once leaves nothing listening there, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        Script.start();
        int id = WebSocketClientManager.createWebSocket("ws://127.0.0.1:" + port + "/", 5, 5, 5);
        assertTrue(WebSocketClientManager.connect(id));
        // The refusal arrives as a type 4 event whose text names the ConnectException, and the
        // state falls back to 3.
        assertTrue(awaitEvent("net_event " + id + " 4 ").contains("ConnectException"));
        assertEquals(3, WebSocketClientManager.getNetState(id));
        WebSocketClientManager.disconnectAll();
        assertEquals(-1, WebSocketClientManager.getNetState(id));
    }

    @Test
    public void aesKeyEncryptsSentTextAndDecryptsReceivedFrames() throws Exception {
        byte[] iv = new byte[16];
        Arrays.fill(iv, (byte) 7);
        byte[] cipherText = aes(Cipher.ENCRYPT_MODE, iv, "secret text".getBytes("UTF-8"));
        // The incoming frame layout is 4 leading bytes left at zero, the 16-byte IV at offset 4,
        // then the ciphertext from offset 20.
        byte[] frame = new byte[20 + cipherText.length];
        System.arraycopy(iv, 0, frame, 4, 16);
        System.arraycopy(cipherText, 0, frame, 20, cipherText.length);
        String url = serve(frame);
        Script.start();
        int id = WebSocketClientManager.createWebSocketWithAesKey(url, 5, 5, 5, KEY);
        assertTrue(WebSocketClientManager.connect(id));
        awaitEvent("net_event " + id + " 1 secret text");

        assertTrue(WebSocketClientManager.sendMessage(id, "hi there"));
        // Outgoing text goes out as one binary frame of a 16-byte IV followed by the ciphertext,
        // so "hi there" gives 16 + 8 = 24 bytes.
        byte[] sent = (byte[]) received.poll(5, TimeUnit.SECONDS);
        assertNotNull(sent);
        assertEquals(16 + 8, sent.length);
        // The first 16 bytes serve as the IV for decrypting the rest with the shared key.
        assertEquals("hi there", new String(aes(Cipher.DECRYPT_MODE, Arrays.copyOf(sent, 16),
                Arrays.copyOfRange(sent, 16, sent.length)), "UTF-8"));
        WebSocketClientManager.disconnectAll();
    }
}
