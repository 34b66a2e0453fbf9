/*
 * Holds shared microphone capture settings (mic source, 44100 Hz, stereo, 16-bit PCM) and probes
 * whether an AudioRecord built with them can start recording. audioRecord is null again when the
 * probe returns.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioUtils {
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    public static int sampleRate = 44100;
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    public static int bufferSize = 0;
    public static AudioRecord audioRecord;

    /**
     * Probes the mic by starting a recording; it is released either way, so the next call probes
     * with a new recorder.
     */
    public static boolean isMicAvailable(Context context) {
        bufferSize = 0;
        // getMinBufferSize returns a negative error code when the device rejects this combination
        // of rate, channel and format.
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        if(audioRecord==null){
            audioRecord=new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);
        }
        // startRecording throws IllegalStateException on a recorder that failed to initialize; the
        // exception is only printed, so the state check below gives the answer.
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.release();
            audioRecord = null;
            return false;
        } else {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            return true;
        }
    }
}
