package utils.record;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.czt.mp3recorder.util.LameUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

/**
 * Encodes recorded PCM to MP3 on its own looper thread through LameUtil, which must be initialised
 * first. Queued samples are encoded on each position notification of the recorder; the stop
 * message encodes what is still queued, flushes the encoder, closes the file and then calls back.
 */
public class EncoderThreat extends Thread implements AudioRecord.OnRecordPositionUpdateListener {

    private static final String TAG = "EncoderThreat";
    private static final int PROCESS_STOP = 1;

    private final FileOutputStream outputStream;
    private final byte[] mp3Buffer;
    private final Queue<short[]> tasks = new ConcurrentLinkedQueue<>();
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private Handler handler;

    /**
     * @param bufferSize the most samples one addTask hands over
     */
    public EncoderThreat(File file, int bufferSize) throws FileNotFoundException {
        super(TAG);
        outputStream = new FileOutputStream(file);
        // LAME's worst case for one buffer is 1.25 bytes a sample plus 7200; this leaves room for
        // twice the samples.
        mp3Buffer = new byte[(int) (7200 + bufferSize * 2 * 1.25)];
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper(), this::handleMessage);
        handlerReady.countDown();
        Looper.loop();
    }

    /**
     * Waits until the thread has started its looper.
     */
    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    public void sendStopMessage(EndOfEncodeListener listener) {
        Handler h = getHandler();
        h.sendMessage(h.obtainMessage(PROCESS_STOP, listener));
    }

    /**
     * Copies the first readSize samples, since the recorder reuses its buffer.
     */
    public void addTask(short[] rawData, int readSize) {
        tasks.add(Arrays.copyOf(rawData, readSize));
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        try {
            encodeQueued();
        } catch (IOException e) {
            Log.e(TAG, "write mp3 failed", e);
        }
    }

    private boolean handleMessage(Message msg) {
        if (msg.what != PROCESS_STOP) return false;
        try {
            encodeQueued();
            int flushSize = LameUtil.flush(mp3Buffer);
            if (flushSize > 0) outputStream.write(mp3Buffer, 0, flushSize);
        } catch (IOException e) {
            Log.e(TAG, "write mp3 failed", e);
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "close mp3 failed", e);
            }
            LameUtil.close();
        }
        Looper.myLooper().quit();
        ((EndOfEncodeListener) msg.obj).endOfEncode();
        return true;
    }

    private void encodeQueued() throws IOException {
        short[] data;
        while ((data = tasks.poll()) != null) {
            int encodedSize = LameUtil.encode(data, data, data.length, mp3Buffer);
            if (encodedSize > 0) outputStream.write(mp3Buffer, 0, encodedSize);
        }
    }

    public interface EndOfEncodeListener {
        void endOfEncode();
    }
}
