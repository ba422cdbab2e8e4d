/*
 * Tests whether audio can actually be recorded by briefly recording from the microphone and
 * checking for any read with positive volume, then caches the answer in a shared singleton.
 * isHasAudioRecordingPermission answers from the cache when it has one; otherwise it runs the
 * probe on a new thread. Either way, the result reaches the listener as a Message handled on the
 * main looper, where a what of 1 means success. The public static fields set the source, rate,
 * channel and format that the probe records with.
 */
package utils.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public  class AudioPermissionUtils {

    private static final String TAG = "CheckPermissionUtils";
    private static AudioPermissionUtils checkPermissionUtils;
    private int historyStatus = 0;//0 :not set, 1: permit; -1: denied

    private PermissionHandler permissionHandler = null;

    private AudioPermissionUtils() {
        permissionHandler = new PermissionHandler();
    }

    public static AudioPermissionUtils getinstance() {
        if (checkPermissionUtils == null) {
            checkPermissionUtils = new AudioPermissionUtils();
        }
        return checkPermissionUtils;
    }

    private static class PermissionHandler extends Handler {
        public PermissionHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            AuidioPermissionListener listener = (AuidioPermissionListener) msg.obj;
            // msg.what carries the status: 1 gives true, and -1 or any other value gives false.
            listener.endOfCheck(msg.what == 1);
        }
    }

    public void isHasAudioRecordingPermission(final AuidioPermissionListener listener) {
        // A cached 1 or -1 is replayed without probing; only 0 (the initial value, or the value
        // left when recording could not start) causes a new probe.
        if (historyStatus != 0) {
            Message message = new Message();
            message.obj = listener;
            message.what = historyStatus;
            permissionHandler.sendMessage(message);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                int status = -1;
                try {
                    int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                            channelConfig, audioFormat);
                    // Kept in the static field so the size found by the probe stays readable
                    // afterwards.
                    AudioPermissionUtils.bufferSizeInBytes = bufferSizeInBytes;

                    AudioRecord audioRecord;
                    short[] buffer = new short[bufferSizeInBytes];
                    audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                            channelConfig, audioFormat, bufferSizeInBytes);
                    try {
                        audioRecord.startRecording();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    // When startRecording fails, the state is not RECORDING; the exception below
                    // resets historyStatus to 0 so the next call probes again, while this call
                    // still reports false.
                    if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        audioRecord.release();
                        throw new IgnorableException("audio record not started");
                    }

                    int audioReadCount = 0;
                    boolean hasVoice = false;
                    // The loop ends once stop() is called after MAX_AUDIO_READ_COUNT_TO_TEST
                    // reads, or if recording stops on its own; a single read with positive volume
                    // is enough to pass.
                    while (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        audioReadCount++;
                        int read = audioRecord.read(buffer, 0, bufferSizeInBytes);
                        if (read > 0 &&
                                AudioRecordUtils.calculateRealVolume(read, buffer) > 0) {
                            hasVoice = true;
                        }
                        if (audioReadCount > AudioRecordUtils.MAX_AUDIO_READ_COUNT_TO_TEST)
                        {
                            audioRecord.stop();
                        }
                    }
                    audioRecord.stop();
                    audioRecord.release();

                    if (hasVoice) {
                        historyStatus = 1;
                        status = 1;
                    } else {
                        // A recording that yields only silence is cached as denied, and status
                        // stays -1, so the listener gets false.
                        historyStatus = -1;
                    }
                } catch (IgnorableException e) {
                    historyStatus = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    historyStatus = -1;
                }

                Message message = new Message();
                message.obj = listener;
                message.what = status;
                permissionHandler.sendMessage(message);
            }
        }).start();
    }

    private static class IgnorableException extends RuntimeException{
        public IgnorableException(String message) {
            super(message);
        }
    }

    public interface AuidioPermissionListener {
        void endOfCheck(boolean isSuccess);
    }

    public static int bufferSizeInBytes;

    public static int audioSource = MediaRecorder.AudioSource.MIC;
    //设置采样率
    public static int sampleRateInHz = 44100;
    //设置录音的声道,单声道
    public static int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    //音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
}
