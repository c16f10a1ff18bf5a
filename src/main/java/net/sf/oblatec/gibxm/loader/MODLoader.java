/*
 * Parses a whole Amiga module held in a byte array. load takes the channel count from the
 * signature, then reads the order list, the 64-row patterns that follow the signature and the 31
 * sample headers, whose data comes after the last pattern. key turns each period into a key
 * number, and setInstruments runs last so every pattern links to the instruments.
 */
package net.sf.oblatec.gibxm.loader;

import static net.sf.oblatec.gibxm.loader.ModuleLoader.*;

import net.sf.oblatec.gibxm.song.DefaultModule;
import net.sf.oblatec.gibxm.song.DefaultPattern;
import net.sf.oblatec.gibxm.song.Instrument;
import net.sf.oblatec.gibxm.song.Pattern;
import net.sf.oblatec.gibxm.song.Sample;

/**
 * Reads Amiga modules of 31 samples: ProTracker's and the multi-channel
 * signatures.
 */
class MODLoader {
	static DefaultModule load(byte[] b) throws InvalidFileFormatException {
		int channels = channels(b);
		if (channels < 1)
			throw new InvalidFileFormatException("Not a module");
		DefaultModule m = new DefaultModule(channels);
		m.title = text(b, 0, 20);
		m.pal = true;
		m.channelGain = 12288;
		for (int c=0; c<channels; c++) {
			// Channels pan left, right, right, left, and then repeat: c=0 gives 1&2=0 and so 64,
			// c=1 and c=2 give 192, and c=3 gives 4&2=0 and so 64.
			m.initialPanning[c] = ((c + 1) & 2) != 0 ? 192 : 64;
		}//end for(c)
		int length = Math.min(u8(b, 950), 128), restart = u8(b, 951);
		m.restartSequenceIndex = (restart < 127 && restart < length) ?
			restart : 0;
		m.sequence = new int[length];
		int numPatterns = 0;
		// All 128 entries count toward the pattern total, even those past the song length, so the
		// orders 0, 3, 1 give four patterns.
		for (int i=0; i<128; i++) {
			int p = u8(b, 952 + i);
			if (i < length)
				m.sequence[i] = p;
			numPatterns = Math.max(numPatterns, p + 1);
		}//end for(i)
		
		int pos = 1084;
		m.patterns = new Pattern[numPatterns];
		for (int p=0; p<numPatterns; p++) {
			DefaultPattern pattern = new DefaultPattern(64, channels);
			for (int r=0; r<64; r++) {
				for (int c=0; c<channels; c++, pos += 4) {
					int b0 = u8(b, pos), b2 = u8(b, pos + 2);
					// Each cell is four bytes. The 12-bit period comes from b0's low nibble and
					// b1, the instrument from the high nibbles of b0 and b2, and the effect and
					// parameter from b2's low nibble and b3.
					pattern.set_note(r, c, key(((b0 & 0x0F) << 8) |
						u8(b, pos + 1)), (b0 & 0xF0) | (b2 >> 4), 0,
						b2 & 0x0F, u8(b, pos + 3));
				}//end for(c)
			}//end for(r)
			m.patterns[p] = pattern;
		}//end for(p)
		
		Instrument[] instruments = new Instrument[31];
		for (int i=0; i<31; i++) {
			int h = 20 + i * 30, fineTune = u8(b, h + 24) & 0x0F;
			Instrument inst = instruments[i] = new Instrument();
			Sample s = inst.samples[0];
			inst.name = text(b, h, 22);
			s.data = new short[u16be(b, h + 22) * 2];
			check(b, pos, s.data.length);
			for (int j=0; j<s.data.length; j++) {
				s.data[j] = (short) (b[pos++] << 8);
			}//end for(j)
			// The low nibble is a signed 4-bit value, so 15 gives 7-8=-1 and a fine tune of -16.
			s.fineTune = ((fineTune & 7) - (fineTune & 8)) * 16;
			s.volume = Math.min(u8(b, h + 25), 64);
			int loopLength = u16be(b, h + 28) * 2;
			// Lengths are stored in words, and a loop of two bytes or less is treated as no loop.
			setLoop(s, u16be(b, h + 26) * 2, loopLength > 2 ? loopLength : 0);
		}//end for(i)
		m.setInstruments(instruments);
		return (m);
	}//end load()
	
	
	/** Channels the signature at 1080 names, 0 for none. */
	private static int channels(byte[] b) throws InvalidFileFormatException {
		String sig = text(b, 1080, 4);
		if (sig.matches("M\\.K\\.|M!K!|M&K!|FLT4"))
			return (4);
		if (sig.matches("CD81|OKTA|OCTA"))
			return (8);
		if (sig.matches("[1-9]CHN|TDZ[1-9]"))
			return (sig.charAt(sig.startsWith("TDZ") ? 3 : 0) - '0');
		if (sig.matches("[1-9][0-9]CH"))
			return (Integer.parseInt(sig.substring(0, 2)));
		return (0);
	}//end channels()
	
	
	/** The key of an Amiga period: 428 is C-4 (key 49). */
	private static int key(int period) {
		if (period == 0)
			return (0);
		// A period of 214 gives 49+12=61, and the result is held to 1..96.
		int key = 49 + (int) Math.round(12 * Math.log(428.0 / period) /
			Math.log(2));
		return (Math.max(1, Math.min(96, key)));
	}//end key()
}//end class
