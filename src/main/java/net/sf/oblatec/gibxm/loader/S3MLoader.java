/*
 * Parses a Scream Tracker 3 module from a byte array. load reads the header and derives the
 * channel count and panning from the channel settings. It then follows the pointer tables after
 * the order list, in 16-byte units, to the packed patterns and to each instrument header and its
 * sample data. Instruments are set last so the patterns link to them.
 */
package net.sf.oblatec.gibxm.loader;

import static net.sf.oblatec.gibxm.loader.ModuleLoader.*;

import java.util.Arrays;

import net.sf.oblatec.gibxm.song.DefaultModule;
import net.sf.oblatec.gibxm.song.DefaultPattern;
import net.sf.oblatec.gibxm.song.Instrument;
import net.sf.oblatec.gibxm.song.Note;
import net.sf.oblatec.gibxm.song.Pattern;
import net.sf.oblatec.gibxm.song.Sample;

/**
 * Reads Scream Tracker 3 modules.
 */
class S3MLoader {
	static DefaultModule load(byte[] b) throws InvalidFileFormatException {
		int numOrders = u16le(b, 32), numInstruments = u16le(b, 34);
		int numPatterns = u16le(b, 36), flags = u16le(b, 38);
		int master = u8(b, 51), instPointers = 96 + numOrders;
		int patternPointers = instPointers + numInstruments * 2;
		// The pan table is read only when this byte is 252; otherwise each channel takes the
		// default panning chosen below.
		int panTable = (u8(b, 53) == 252) ?
			patternPointers + numPatterns * 2 : -1;
		boolean signed = u16le(b, 42) == 1;
		int channels = 0;
		// Channels count up to the last enabled one (setting below 16). Disabled ones in between
		// stay and get volume 0 further down, so settings 0, 8, 255, 1 give four channels.
		for (int c=0; c<32; c++) {
			if (u8(b, 64 + c) < 16)
				channels = c + 1;
		}//end for(c)
		
		DefaultModule m = new DefaultModule(channels);
		m.title = text(b, 0, 28);
		m.fastVolumeSlides = u16le(b, 40) == 0x1300 || (flags & 0x40) != 0;
		m.defaultSpeed = u8(b, 49);
		m.defaultTempo = u8(b, 50);
		// Only the low 7 bits give the gain, so a master byte of 0xB0 gives 0x30<<8 = 12288. Bit 7
		// decides whether the panning below is used.
		m.channelGain = (master & 0x7F) << 8;
		for (int c=0; c<channels; c++) {
			int setting = u8(b, 64 + c), pan = (panTable < 0) ? 0 :
				u8(b, panTable + c);
			m.channelVolume[c] = (setting < 16) ? Math.min(u8(b, 48), 64) : 0;
			if ((master & 0x80) == 0)
				m.initialPanning[c] = 128;
			else if ((pan & 0x20) != 0)
				m.initialPanning[c] = (pan & 0x0F) * 17;
			else
				m.initialPanning[c] = (setting < 8) ? 0x33 : 0xCC;
		}//end for(c)
		
		int length = 0;
		m.sequence = new int[numOrders];
		// Order 255 ends the list and 254 is skipped, so the sequence is trimmed to the orders
		// kept.
		for (int i=0; i<numOrders && u8(b, 96 + i) != 255; i++) {
			if (u8(b, 96 + i) != 254)
				m.sequence[length++] = u8(b, 96 + i);
		}//end for(i)
		m.sequence = Arrays.copyOf(m.sequence, length);
		
		m.patterns = new Pattern[numPatterns];
		for (int p=0; p<numPatterns; p++) {
			DefaultPattern pattern = new DefaultPattern(64, channels);
			m.patterns[p] = pattern;
			int pos = u16le(b, patternPointers + p * 2) * 16;
			// A zero pointer leaves the pattern empty but still allocated.
			if (pos == 0)
				continue;
			pos += 2;
			for (int r=0; r<64; ) {
				int what = u8(b, pos++), key = 0, inst = 0, volume = 0;
				int effect = 0, param = 0;
				if (what == 0) {
					r++;
					continue;
				}//end if
				if ((what & 0x20) != 0) {
					key = u8(b, pos++);
					key = (key == 254) ? Note.KEY_OFF : (key < 0x80 &&
						(key & 0x0F) < 12) ? (key >> 4) * 12 + (key & 0x0F) + 1 : 0;
					inst = u8(b, pos++);
				}//end if
				if ((what & 0x40) != 0)
					volume = 0x10 + Math.min(u8(b, pos++), 64);
				if ((what & 0x80) != 0) {
					effect = u8(b, pos++);
					param = u8(b, pos++);
					if (effect < 1 || effect > 26)
						effect = param = 0;
					else
						effect += Note.S3M_EFFECT;
				}//end if
				// The bytes of a channel at or past the channel count are still read, so pos stays
				// in step, but the note is dropped.
				if ((what & 31) < channels)
					pattern.set_note(r, what & 31, key, inst, volume, effect,
						param);
			}//end for(r)
		}//end for(p)
		
		Instrument[] instruments = new Instrument[numInstruments];
		for (int i=0; i<numInstruments; i++) {
			int h = u16le(b, instPointers + i * 2) * 16;
			Instrument inst = instruments[i] = new Instrument();
			Sample s = inst.samples[0];
			inst.name = text(b, h + 48, 28);
			// Only headers of type 1 get sample data; the others keep just their name.
			if (u8(b, h) != 1)
				continue;
			int sampleFlags = u8(b, h + 31), c2spd = u32le(b, h + 32);
			int samples = u32le(b, h + 16), bits16 = (sampleFlags >> 2) & 1;
			int pos = ((u8(b, h + 13) << 16) | u16le(b, h + 14)) * 16;
			check(b, pos, samples << bits16);
			s.data = new short[samples];
			for (int j=0; j<samples; j++) {
				int v = (bits16 == 1) ? u16le(b, pos + j * 2) :
					u8(b, pos + j) << 8;
				// Unsigned data is made signed by flipping the top bit, so 8-bit 0x80 becomes 0.
				s.data[j] = (short) (signed ? v : v ^ 0x8000);
			}//end for(j)
			s.volume = Math.min(u8(b, h + 28), 64);
			if ((sampleFlags & 1) != 0)
				setLoop(s, u32le(b, h + 20), u32le(b, h + 24) - u32le(b, h + 20));
			// There are 1536 = 12*128 steps per octave against a c2spd of 8363. Rounding to the
			// nearest 128 leaves the fine tune in -64..63, so a tune of -100 gives relative note
			// -1 and fine tune 28.
			int tune = (int) Math.round(1536 * Math.log((c2spd > 0 ?
				c2spd : 8363) / 8363.0) / Math.log(2));
			s.relativeNote = Math.floorDiv(tune + 64, 128);
			s.fineTune = tune - s.relativeNote * 128;
		}//end for(i)
		m.setInstruments(instruments);
		return (m);
	}//end load()
}//end class
