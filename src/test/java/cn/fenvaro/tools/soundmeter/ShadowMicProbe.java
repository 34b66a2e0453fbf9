// Stand-in for a phone's AudioRecord.getMinBufferSize: whole frames, so every save's mic probe passes.
package cn.fenvaro.tools.soundmeter;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioRecord.class)
public class ShadowMicProbe {
    @Implementation
    protected static int native_get_min_buff_size(int rate, int channels, int format) {
        // Robolectric runs this in place of AudioRecord's native_get_min_buff_size, so every call
        // gets 4096 whatever rate, channels and format are passed.
        return 4096;
    }
}
