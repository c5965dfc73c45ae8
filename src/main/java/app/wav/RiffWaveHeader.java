/*
 * Checks the first twelve bytes of a WAV file. The header is valid only when bytes 0-3 read RIFF
 * and bytes 8-11 read WAVE; the chunk size in bytes 4-7 is skipped.
 */
package app.wav;

public class RiffWaveHeader {
    private boolean valid;

    public RiffWaveHeader(byte[] data) {
        valid = false;
        // Uses the platform default charset, and data must hold at least 12 bytes or the String
        // constructor throws.
        String tag = new String(data, 0, 4);
        String wave = new String(data, 8, 4);

        if (tag.equals("RIFF") && wave.equals("WAVE")) {
            valid = true;
        }
    }

    public boolean isValid() {
        return valid;
    }

    public String toString() {
        String s = "RIFF-WAVE Header:";
        s += "\nIs valid?: " + valid;
        return s;
    }
}
