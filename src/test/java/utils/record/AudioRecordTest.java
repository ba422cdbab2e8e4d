/*
 * Exercises the recording bridge in CommonUtils against Robolectric's ShadowAudioRecord, whose
 * source stays silent unless sound() installs a tone. Results reach the script asynchronously as
 * call_local_script messages, so reply() polls Script.messages for the line starting with the
 * callback id. Start calls answer at once: 0 for a started task, 2 for a second start while
 * recording, 3 for a task that isn't JSON. reset() clears the source and resets the recorder after
 * each test so the next test begins with nothing recording.
 */
package utils.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cocos.game.Script;
import com.lorrelix.commonutils.CommonUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {
    private File dir;

    /** A microphone hearing a 440 Hz tone, delivered at the pace of real time. */
    private static void sound() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter kept across reads, so the sine carries on without a jump between
            // buffers.
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // A 440 Hz sine at 44100 samples a second with amplitude 8000, loud enough to
                    // pass the volume checks.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n++ / 44100));
                }
                try {
                    // Sleeps as long as the samples would take to arrive, e.g. 4410 samples give
                    // 100 ms, so recording runs at real pace.
                    Thread.sleep(size * 1000L / 44100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static JSONArray reply(int callback) throws Exception {
        String prefix = "call_local_script [" + callback + ",";
        // Polls up to 300 times 50 ms, 15 seconds, since the reply comes from another thread.
        for (int i = 0; i < 300; i++) {
            for (String message : Script.messages()) {
                if (message.startsWith(prefix)) return new JSONArray(message.substring("call_local_script ".length()));
            }
            Thread.sleep(50);
        }
        fail("no reply for " + callback);
        return null;
    }

    @Before
    public void start() {
        dir = Script.start().get().getFilesDir();
    }

    @After
    public void reset() {
        ShadowAudioRecord.clearSource();
        CommonUtils.AudioRecordResetRecord(true);
    }

    @Test
    public void recordingWithSoundGivesAnMp3() throws Exception {
        sound();
        // Task JSON carries the callback id and the file name and directory the MP3 is written to.
        String task = "{\"callback\":7,\"name\":\"voice.mp3\",\"path\":\"" + dir.getPath() + "\"}";
        assertEquals(0, CommonUtils.AudioRecordStartRecord(task));
        assertTrue(CommonUtils.AudioRecordIsRecording());
        assertEquals(2, CommonUtils.AudioRecordStartRecord(task));
        Thread.sleep(600);
        // Waits up to 5 more seconds for the reported volume to pass 1000.
        for (int i = 0; i < 500 && CommonUtils.AudioRecordGetVolume() <= 1000; i++) {
            Thread.sleep(10);
        }
        assertTrue(CommonUtils.AudioRecordGetVolume() > 1000);
        assertTrue(CommonUtils.AudioRecordStopRecord());

        JSONArray reply = reply(7);
        // Reply holds success, the absolute file path, the file length and a duration used in
        // milliseconds below.
        assertTrue(reply.getBoolean(1));
        File mp3 = new File(dir, "voice.mp3");
        assertEquals(mp3.getAbsolutePath(), reply.getString(2));
        assertEquals(mp3.length(), reply.getLong(3));
        byte[] bytes = Files.readAllBytes(mp3.toPath());
        // MPEG-1 layer III frame header, 32 kbit/s, 44.1 kHz; 4 bytes a millisecond at most.
        assertEquals(0xFF, bytes[0] & 0xFF);
        assertEquals(0xFA, bytes[1] & 0xFE);
        assertEquals(0x10, bytes[2] & 0xFC);
        assertTrue(bytes.length > 1500 && bytes.length < reply.getLong(4) * 4 + 1000);
        // The temporary file written beside the MP3 is gone once the reply arrives.
        assertFalse(new File(dir, "voice.mp3.temp.mp3").exists());
        assertFalse(CommonUtils.AudioRecordIsRecording());
    }

    @Test
    public void anEarlierRecordingsTimeLimitLeavesTheNextOneRunning() throws Exception {
        sound();
        // First task has max_audio_length 1 and is stopped early, after 300 ms.
        assertEquals(0, CommonUtils.AudioRecordStartRecord("{\"callback\":10,\"max_audio_length\":1}"));
        Thread.sleep(300);
        assertTrue(CommonUtils.AudioRecordStopRecord());
        assertTrue(reply(10).getBoolean(1));
        // Waits up to 2 seconds for the recorder to report it has stopped.
        for (int i = 0; i < 200 && CommonUtils.AudioRecordIsRecording(); i++) {
            Thread.sleep(10);
        }
        assertEquals(0, CommonUtils.AudioRecordStartRecord("{\"callback\":11}"));
        // 1200 ms more runs well past where the first task's limit would fall, so if that limit
        // still fired, StopRecord would find nothing running.
        Thread.sleep(1200);
        assertTrue(CommonUtils.AudioRecordStopRecord());
        assertTrue(reply(11).getBoolean(1));
    }

    @Test
    public void silenceIsRefused() throws Exception {
        // Without sound() the source gives silence: the start succeeds, then the recorder stops
        // itself and replies false.
        assertEquals(0, CommonUtils.AudioRecordStartRecord("{\"callback\":8}"));
        JSONArray reply = reply(8);
        assertEquals("[8,false,\"can record , but no volume\"]", reply.toString());
        assertFalse(CommonUtils.AudioRecordIsRecording());
        assertEquals(0, CommonUtils.AudioRecordGetVolume());
    }

    @Test
    public void badTaskAnswersThreeAndResetStops() throws Exception {
        assertEquals(3, CommonUtils.AudioRecordStartRecord("not json"));
        // Stopping with nothing recording answers false.
        assertFalse(CommonUtils.AudioRecordStopRecord());
        sound();
        CommonUtils.AudioRecordHasPermission(9);
        // The permission check replies to its callback with true.
        assertEquals("[9,true]", reply(9).toString());
        // An empty task object is enough to start a recording.
        assertEquals(0, CommonUtils.AudioRecordStartRecord("{}"));
        CommonUtils.AudioRecordResetRecord(false);
        assertFalse(CommonUtils.AudioRecordIsRecording());
        assertEquals(0, CommonUtils.AudioRecordGetVolume());
    }

    @Test
    public void volumeIsTheRootMeanSquare() {
        // Only the first 2 samples count: sqrt((9 + 16) / 2) is about 3.54, truncated to 3; a
        // length of 0 answers -1.
        assertEquals(3, AudioRecordUtils.calculateRealVolume(2, new short[]{3, 4, 100}));
        assertEquals(-1, AudioRecordUtils.calculateRealVolume(0, new short[3]));
    }
}
