// Stand-in for com.czt.mp3recorder's LameUtil (a JNI wrapper around the native LAME library, not served): the
// same static calls, with the encoding done by jump3r, a pure Java port of LAME. One encoder at a time, as with
// the native library.
package com.czt.mp3recorder.util;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

public class LameUtil {
    private static LameEncoder encoder;
    private static int channels;

    /**
     * Takes 16-bit PCM at inSampleRate; writes constant-bitrate MP3 at outSampleRate (resampled by
     * LAME when it differs), outBitrate kbit/s, quality 0 (best) to 9 (fastest).
     */
    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality) {
        close();
        channels = outChannel == 1 ? 1 : 2;
        Map<String, Object> props = new HashMap<>();
        props.put(LameEncoder.P_BITRATE, outBitrate);
        props.put(LameEncoder.P_QUALITY, quality);
        props.put(LameEncoder.P_CHMODE, channels == 1 ? "mono" : "jointstereo");
        props.put(LameEncoder.P_VBR, false);
        AudioFormat source = new AudioFormat(inSampleRate, 16, channels, true, false);
        AudioFormat target = new AudioFormat(LameEncoder.MPEG1L3, outSampleRate, AudioSystem.NOT_SPECIFIED, channels,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false, props);
        encoder = new LameEncoder(source, target);
    }

    /**
     * Encodes samples from bufferLeft (and bufferRight for stereo) into mp3buf, which should hold
     * 7200 + 1.25 * samples bytes; returns the number of MP3 bytes written.
     */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * channels * 2];
        int at = 0;
        for (int i = 0; i < samples; i++) {
            for (int c = 0; c < channels; c++) {
                short sample = c == 0 || bufferRight == null ? bufferLeft[i] : bufferRight[i];
                pcm[at++] = (byte) sample;
                pcm[at++] = (byte) (sample >> 8);
            }
        }
        return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
    }

    /** Writes the last frames into mp3buf (at least 7200 bytes); returns their length. */
    public static int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public static void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
