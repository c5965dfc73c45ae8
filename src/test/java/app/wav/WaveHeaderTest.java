/*
 * Builds WAV headers in memory and checks that RiffWaveHeader accepts only a RIFF/WAVE start, and
 * that WaveFmtHeader reads the "fmt " chunk of both plain PCM and extensible files and turns other
 * formats down. Each test builds a whole file with wav, and fmtChunk cuts out the part that
 * WaveFmtHeader parses. All fields are little-endian, as WAV stores them.
 */
package app.wav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class WaveHeaderTest {

	/** A RIFF header followed by a "fmt " chunk, laid out as a WAV file has them. */
	private static byte[] wav(String riff, String wave, int format, int channels, int rate, int bits, boolean extensible) {
		// 12 bytes of RIFF header, 8 for the chunk id and size, and room for a 40-byte extensible
		// body; a plain PCM body uses 16 of those 40 and leaves the rest zero.
		ByteBuffer b = ByteBuffer.allocate(12 + 8 + 40).order(ByteOrder.LITTLE_ENDIAN);
		b.put(riff.getBytes(StandardCharsets.US_ASCII)).putInt(36).put(wave.getBytes(StandardCharsets.US_ASCII));
		b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(extensible ? 40 : 16);
		// Byte rate is rate × channels × bits / 8, so 44100 Hz, 2 channels and 16 bits give
		// 176400, the value pcmHeaderIsRead expects; block align is channels × bits / 8, here 4.
		b.putShort((short) format).putShort((short) channels).putInt(rate).putInt(rate * channels * bits / 8)
				.putShort((short) (channels * bits / 8)).putShort((short) bits);
		if (extensible) {
			// The extension holds its size 22, the valid bits and the channel mask, then only the
			// first two bytes of the sub-format; the bytes after them stay zero.
			b.putShort((short) 22).putShort((short) bits).putInt(3).putShort((short) 1);
		}
		return b.array();
	}

	private static byte[] fmtChunk(byte[] file) {
		// Drops the 12-byte RIFF header, so the chunk starts at its "fmt " id.
		byte[] chunk = new byte[file.length - 12];
		System.arraycopy(file, 12, chunk, 0, chunk.length);
		return chunk;
	}

	@Test
	public void pcmHeaderIsRead() {
		byte[] file = wav("RIFF", "WAVE", 1, 2, 44100, 16, false);
		assertTrue(new RiffWaveHeader(file).isValid());
		WaveFmtHeader fmt = new WaveFmtHeader(fmtChunk(file));
		assertTrue(fmt.isValid());
		assertEquals(2, fmt.getChannels());
		assertEquals(44100, fmt.getSampleRate());
		assertEquals(176400, fmt.getByteRate());
		assertEquals(16, fmt.getBitsPerSample());
	}

	@Test
	public void extensibleHeaderIsRead() {
		// 65534 marks the extensible layout; rate and bits must still be read from the common part
		// of the body.
		WaveFmtHeader fmt = new WaveFmtHeader(fmtChunk(wav("RIFF", "WAVE", 65534, 1, 48000, 24, true)));
		assertTrue(fmt.isValid());
		assertEquals(48000, fmt.getSampleRate());
		assertEquals(24, fmt.getBitsPerSample());
	}

	@Test
	public void otherFilesAndFormatsAreRejected() {
		assertFalse(new RiffWaveHeader(wav("RIFX", "WAVE", 1, 2, 44100, 16, false)).isValid());
		assertFalse(new RiffWaveHeader(wav("RIFF", "AVI ", 1, 2, 44100, 16, false)).isValid());
		// Format tag 3 is turned down, and a rejected chunk reports 0 for its sample rate.
		WaveFmtHeader compressed = new WaveFmtHeader(fmtChunk(wav("RIFF", "WAVE", 3, 2, 44100, 32, false)));
		assertFalse(compressed.isValid());
		assertEquals(0, compressed.getSampleRate());
	}
}
