/*
 * Records microphone audio to outputFile as AMR-WB through MediaRecorder and reports peak
 * amplitude for metering. The calls go setOutputFile, then start, then getAmplitude while
 * recording, then stop; recording tracks whether the recorder was started.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class SoundRecorder {
    public File outputFile;
    private MediaRecorder recorder;
    public boolean recording = false;

    /*
    返回自上次调用此方法以来录制声音的最大振幅。
    */
    public float getAmplitude() {
        // Without a recorder this returns the fixed value 5; if the recorder throws, it returns 0.
        if (recorder != null) {
            int maxAmplitude;
            try {
                maxAmplitude = recorder.getMaxAmplitude();
            } catch (RuntimeException e) {
                return 0;
            }
            return maxAmplitude;
        } else {
            return 5;
        }
    }

    public boolean start() {
        // Without an output file, start fails before any recorder is created.
        if (outputFile == null) {
            return false;
        }
        try {
            // A new recorder is created on each call, so stop should run before start is called
            // again.
            recorder = new MediaRecorder();
            // MediaRecorder requires this order of source, format, encoder, file, prepare and
            // start; a call out of order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);

            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (IOException ex) {
            recorder.reset();
            recorder.release();
            recorder = null;
            recording = false;
            ex.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            stop();
            e.printStackTrace();
            recording = false;
            return false;
        }
        return true;
    }

    public void stop() {
        if (recorder != null) {
            // A started recorder is stopped, then any recorder is released; stop throws if no audio
            // was captured, so every error is swallowed.
            if (recording) {
                try {
                    recorder.setOnErrorListener(null);
                    recorder.setOnInfoListener(null);
                    recorder.setPreviewDisplay(null);
                    recorder.stop();
                } catch (IllegalStateException e) {
                    Log.getStackTraceString(e);
                } catch (java.lang.RuntimeException e) {
                    Log.getStackTraceString(e);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }
            }
            recorder.release();
            recorder = null;
            recording = false;
        }
    }

    /**
     * Takes effect on the next start; a recording already running keeps its file.
     */
    public void setOutputFile(File outfile) {
        outputFile = outfile;
    }
}
