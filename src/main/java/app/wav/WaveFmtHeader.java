/*
 * Parses a WAV fmt chunk passed from its chunk ID onwards, building little-endian fields from
 * unsigned bytes. Only format codes 1 (PCM) and 65534 (extensible) are accepted. For any other
 * code or tag, every field stays 0 and isValid returns false. Getters expose the basic fields,
 * while the extensible ones are only stored.
 */
package app.wav;

public class WaveFmtHeader {
    private int channels;
    private int sampleRate;
    private int byteRate;
    private int bitsPerSample;
    private boolean valid;
    private int audioFormat;
    private int validBitsPerSample;
    private int channelMask;
    private int subFormatCode;

    public WaveFmtHeader(byte[] data) {
        valid = false;
        // Only three bytes are compared, so the trailing space of the chunk ID is never checked.
        String tag = new String(data, 0, 3);
        // Bytes 8-9 give the format code, low byte first: 0x01,0x00 gives 1 and 0xFE,0xFF gives
        // 65534.
        audioFormat = unsignedByte(data[9]) * 256 + unsignedByte(data[8]);
        if (tag.equals("fmt") && (this.audioFormat == 1 || this.audioFormat == 65534)) {
            this.channels = data[10];
            // Four bytes are combined low byte first, so 0x44,0xAC,0x00,0x00 gives 44100.
            this.sampleRate = (unsignedByte(data[15]) * 16777216) + (unsignedByte(data[14]) * 65536) + (unsignedByte(data[13]) * 256) + unsignedByte(data[12]);
            this.byteRate = (unsignedByte(data[19]) * 16777216) + (unsignedByte(data[18]) * 65536) + (unsignedByte(data[17]) * 256) + unsignedByte(data[16]);
            this.bitsPerSample = unsignedByte(data[22]);
            // The extension fields are read only when the extension size at byte 24 is 22;
            // otherwise they stay 0.
            if (this.audioFormat == 65534 && unsignedByte(data[24]) == 22) {
                validBitsPerSample = unsignedByte(data[26]);
                channelMask = (unsignedByte(data[31]) * 16777216) + (unsignedByte(data[30]) * 65536) + (unsignedByte(data[29]) * 256) + unsignedByte(data[28]);
                subFormatCode = (unsignedByte(data[33]) * 256) + unsignedByte(data[32]);
            }
            valid = true;
        }
    }

    /**
     * Masks off sign extension so that a byte of -1 becomes 255 before it is multiplied.
     */
    private int unsignedByte(int data) {
        return data & 0xFF;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getByteRate() {
        return byteRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getSampleRate() {
        return sampleRate;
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
