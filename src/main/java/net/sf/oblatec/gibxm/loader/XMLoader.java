/*
 * Parses a FastTracker 2 module from a byte array in file order. It reads the header and order
 * list, then each pattern as a header plus packed cells, then each instrument header, its sample
 * headers and after them the delta-coded sample data. pos moves by the sizes the file states, not
 * by what was read. envelope reads one of an instrument header's two envelopes, and instruments
 * are set last so the patterns link to them.
 */
package net.sf.oblatec.gibxm.loader;

import static net.sf.oblatec.gibxm.loader.ModuleLoader.*;

import net.sf.oblatec.gibxm.song.DefaultModule;
import net.sf.oblatec.gibxm.song.DefaultPattern;
import net.sf.oblatec.gibxm.song.Envelope;
import net.sf.oblatec.gibxm.song.Instrument;
import net.sf.oblatec.gibxm.song.Note;
import net.sf.oblatec.gibxm.song.Pattern;
import net.sf.oblatec.gibxm.song.Sample;

/**
 * Reads FastTracker 2 modules.
 */
class XMLoader {
	static DefaultModule load(byte[] b) throws InvalidFileFormatException {
		int length = Math.min(u16le(b, 64), 256), restart = u16le(b, 66);
		int channels = u16le(b, 68), numPatterns = u16le(b, 70);
		DefaultModule m = new DefaultModule(channels);
		m.title = text(b, 17, 20);
		m.linearPeriods = (u16le(b, 74) & 1) != 0;
		m.defaultSpeed = u16le(b, 76);
		m.defaultTempo = u16le(b, 78);
		m.channelGain = 12288;
		// A restart position past the song length falls back to 0.
		m.restartSequenceIndex = (restart < length) ? restart : 0;
		m.sequence = new int[length];
		for (int i=0; i<length; i++) {
			m.sequence[i] = u8(b, 80 + i);
		}//end for(i)
		
		// The header size stored at 60 is counted from 60 itself, which gives the first pattern
		// header.
		int pos = 60 + u32le(b, 60);
		int[] note = new int[5];
		m.patterns = new Pattern[numPatterns];
		for (int p=0; p<numPatterns; p++) {
			int rows = u16le(b, pos + 5), size = u16le(b, pos + 7);
			DefaultPattern pattern = new DefaultPattern(rows, channels);
			m.patterns[p] = pattern;
			pos += u32le(b, pos);
			// A packed size of 0 leaves the pattern empty with its row count. Cells are read with
			// a separate cursor, so pos moves by size however many bytes the cells took.
			for (int r=0, at=pos; size > 0 && r<rows; r++) {
				for (int c=0; c<channels; c++) {
					// a first byte with bit 7 says which of the five follow
					int flags = u8(b, at);
					if ((flags & 0x80) != 0)
						at++;
					else
						flags = 0x1F;
					for (int i=0; i<5; i++) {
						note[i] = ((flags & (1 << i)) != 0) ? u8(b, at++) : 0;
					}//end for(i)
					// Keys above KEY_OFF are stored as no key.
					pattern.set_note(r, c, (note[0] <= Note.KEY_OFF) ?
						note[0] : 0, note[1], note[2], note[3], note[4]);
				}//end for(c)
			}//end for(r)
			pos += size;
		}//end for(p)
		
		Instrument[] instruments = new Instrument[u16le(b, 72)];
		for (int i=0; i<instruments.length; i++) {
			Instrument inst = instruments[i] = new Instrument();
			int numSamples = u16le(b, pos + 27);
			inst.name = text(b, pos + 4, 22);
			// h is where the sample headers start, right after the instrument header. With no
			// samples the sample header size stays 0, so pos ends up at h.
			int h = pos + u32le(b, pos), headerSize = 0;
			if (numSamples > 0) {
				headerSize = u32le(b, pos + 29);
				for (int k=0; k<96; k++) {
					inst.keyToSample[k] = u8(b, pos + 33 + k);
				}//end for(k)
				inst.volumeEnvelope = envelope(b, pos, 0);
				inst.panningEnvelope = envelope(b, pos, 1);
				inst.vibratoType = u8(b, pos + 235);
				inst.vibratoSweep = u8(b, pos + 236);
				inst.vibratoDepth = u8(b, pos + 237);
				inst.vibratoRate = u8(b, pos + 238);
				inst.volumeFadeOut = u16le(b, pos + 239);
				inst.samples = new Sample[numSamples];
			}//end if
			// The data of all samples follows the last sample header, in the same order as the
			// headers.
			pos = h + numSamples * headerSize;
			for (int k=0; k<numSamples; k++, h += headerSize) {
				Sample s = inst.samples[k] = new Sample();
				int bytes = u32le(b, h), type = u8(b, h + 14);
				// Bit 4 marks 16-bit data, and the low two bits give the loop type, with 2 meaning
				// ping-pong.
				int shift = (type >> 4) & 1, loop = type & 3;
				check(b, pos, bytes);
				s.data = new short[bytes >> shift];
				for (int j=0, v=0; j<s.data.length; j++) {
					// deltas; 8-bit ones added in the high byte
					v += (shift == 1) ? u16le(b, pos + j * 2) :
						u8(b, pos + j) << 8;
					// The running sum wraps in the short cast: 8-bit deltas 0x10 and then 0xF0
					// give 0x1000 and then 0x10000, which is stored as 0.
					s.data[j] = (short) v;
				}//end for(j)
				pos += bytes;
				s.volume = Math.min(u8(b, h + 12), 64);
				// The fine tune and relative note are signed bytes.
				s.fineTune = (byte) u8(b, h + 13);
				s.panning = u8(b, h + 15);
				s.relativeNote = (byte) u8(b, h + 16);
				s.pingPong = (loop == 2);
				if (loop != 0)
					setLoop(s, u32le(b, h + 4) >> shift, u32le(b, h + 8) >> shift);
			}//end for(k)
		}//end for(i)
		m.setInstruments(instruments);
		return (m);
	}//end load()
	
	
	/**
	 * The volume (0) or panning (1) envelope of the instrument header at
	 * pos.
	 */
	private static Envelope envelope(byte[] b, int pos, int which)
	throws InvalidFileFormatException {
		Envelope e = new Envelope();
		// Point counts are capped at 12. Each point is a tick word and a value word, and the
		// panning points sit 48 bytes after the volume ones.
		int points = Math.min(u8(b, pos + 225 + which), 12);
		int type = u8(b, pos + 233 + which), at = pos + 129 + which * 48;
		if (points > 0) {
			e.ticks = new int[points];
			e.values = new int[points];
			for (int i=0; i<points; i++) {
				e.ticks[i] = u16le(b, at + i * 4);
				e.values[i] = u16le(b, at + i * 4 + 2);
			}//end for(i)
		}//end if
		// An envelope with no points is never enabled, whatever its flag says.
		e.enabled = (type & 1) != 0 && points > 0;
		e.sustain = (type & 2) != 0;
		e.looped = (type & 4) != 0;
		e.sustainPoint = u8(b, pos + 227 + which * 3);
		e.loopStartPoint = u8(b, pos + 228 + which * 3);
		e.loopEndPoint = u8(b, pos + 229 + which * 3);
		return (e);
	}//end envelope()
}//end class
