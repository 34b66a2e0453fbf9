// Stand-in microphone for the tests and the start: Robolectric has no microphone, so this shadow of
// MediaRecorder answers getMaxAmplitude from a 16-bit PCM WAV file (the system property "mic", else
// the app's raw/alert_sound): the peak absolute sample of its next 100 ms, from its start again at
// its end.
package cn.fenvaro.tools.soundmeter;

import android.media.MediaRecorder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import fenvaro.app.tools.soundmeter.noisedetector.R;

@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {
    /**
     * Interleaved 16-bit samples of the whole data chunk, read on the first getMaxAmplitude call.
     */
    private short[] samples;
    /**
     * Samples read per call, 100 ms of every channel: 44100 Hz stereo gives 44100 * 2 / 10 = 8820.
     */
    private int window;
    /**
     * Index of the next sample to read. It is kept across calls so successive calls walk through
     * the file, and it wraps to 0 at the end.
     */
    private int position;

    @Implementation
    protected int getMaxAmplitude() {
        if (samples == null) {
            load();
        }
        int peak = 0;
        for (int i = 0; i < window; i++) {
            // The short is widened to int before Math.abs, so -32768 gives 32768 instead of
            // staying negative.
            peak = Math.max(peak, Math.abs(samples[position]));
            position = (position + 1) % samples.length;
        }
        return peak;
    }

    private void load() {
        // Without the property the value is empty, and the raw resource is read instead.
        String mic = System.getProperty("mic", "");
        try (InputStream in = mic.isEmpty()
                ? RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.alert_sound)
                : new FileInputStream(mic)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            ByteBuffer wav = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            // The two header words at offsets 0 and 8 must match fixed values, and any other file
            // is rejected.
            if (wav.getInt(0) != 0x46464952 || wav.getInt(8) != 0x45564157) {
                throw new IOException("not a WAV file: " + mic);
            }
            // Chunks start after the 12-byte file header, and each has an 8-byte id and size
            // before its body.
            int rate = 0, channels = 0, bits = 0, chunk = 12;
            while (chunk + 8 <= wav.limit()) {
                int id = wav.getInt(chunk), size = wav.getInt(chunk + 4);
                if (id == 0x20746d66) { // "fmt "
                    // Standard WAV field offsets from the chunk start: channel count at 10, sample
                    // rate at 12, bits per sample at 22.
                    channels = wav.getShort(chunk + 10);
                    rate = wav.getInt(chunk + 12);
                    bits = wav.getShort(chunk + 22);
                } else if (id == 0x61746164) { // "data"
                    // Clamped to the bytes actually present, so a truncated file or an oversized
                    // size field cannot read past the end.
                    size = Math.min(size, wav.limit() - chunk - 8);
                    // Two bytes per sample; an odd last byte is dropped.
                    samples = new short[size / 2];
                    wav.position(chunk + 8);
                    // The short view keeps the buffer's little-endian order.
                    wav.asShortBuffer().get(samples);
                    break;
                }
                // Chunk bodies are padded to even length, so a 25-byte body moves the scan on 8 +
                // 25 + 1 = 34 bytes.
                chunk += 8 + size + (size & 1);
            }
            // A data chunk that comes before the fmt chunk ends the scan with bits still 0, so
            // that file is rejected too.
            if (bits != 16 || samples == null || samples.length == 0) {
                throw new IOException("not 16-bit PCM: " + mic);
            }
            // At least 1, so a rate times channel count below 10 cannot give an empty window.
            window = Math.max(1, rate * channels / 10);
        } catch (IOException e) {
            // The failure therefore surfaces from the first getMaxAmplitude call.
            throw new IllegalStateException(e);
        }
    }
}
