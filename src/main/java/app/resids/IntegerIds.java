/*
 * Public constants hold the generated IDs of three integer resources for use by other classes.
 */
package app.resids;

import com.ralrelio.rainsounds.R;

public abstract class IntegerIds {
    public static final int firstIntegerRes = R.integer.audio_stream_mirror_data1;
    public static final int secondIntegerRes = R.integer.audio_stream_mirror_data2;
    public static final int thirdIntegerRes = R.integer.audio_stream_mirror_data3;
}
