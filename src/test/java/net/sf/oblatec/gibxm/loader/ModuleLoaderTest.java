/*
 * Tests that ModuleLoader reads MOD, S3M and XM files built in memory by TestModules, checking
 * header fields, order sequences, decoded pattern notes, sample data and XM instrument settings.
 * It also tests that unreadable input throws InvalidFileFormatException. Each test feeds bytes
 * through load and compares notes as strings produced by note.
 */
package net.sf.oblatec.gibxm.loader;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Test;

import net.sf.oblatec.gibxm.song.DefaultModule;
import net.sf.oblatec.gibxm.song.Envelope;
import net.sf.oblatec.gibxm.song.Instrument;
import net.sf.oblatec.gibxm.song.Note;
import net.sf.oblatec.gibxm.song.Pattern;
import net.sf.oblatec.gibxm.song.Sample;

public class ModuleLoaderTest {
	private static DefaultModule load(byte[] data) throws Exception {
		return (ModuleLoader.load(new ByteArrayInputStream(data)));
	}
	
	
	/**
	 * Formats a decoded note as key, instrument index (0 when there is none), and then volume
	 * column, effect and parameter in hex, so "37 1 0 e 12" means key 37, instrument 1, effect 0xE
	 * with parameter 0x12.
	 */
	private static String note(Pattern p, int row, int channel) {
		Note n = new Note();
		p.get_note(n, row, channel);
		return (n.key + " " + (n.inst == null ? 0 : n.inst.index) + " " +
			Integer.toHexString(n.volumeColumn) + " " +
			Integer.toHexString(n.effect) + " " +
			Integer.toHexString(n.effectParam));
	}
	
	
	@Test
	public void readsModHeaderPatternsAndSamples() throws Exception {
		// Each note array is pattern, row, channel, period, sample, effect and parameter; the
		// asserts expect period 856 to give key 37 and period 214 to give key 61.
		DefaultModule m = load(TestModules.mod("M.K.", 4, new int[] { 0, 2 },
			3, new int[] { 2, 5, 3, 856, 1, 0xE, 0x12 },
			new int[] { 2, 6, 0, 214, 31, 0xB, 1 },
			new int[] { 0, 0, 1, 0, 0, 0xC, 0x20 }));
		assertEquals("mod title", m.getTitle());
		assertEquals(3, m.get_num_patterns());
		assertEquals("[0, 2]", Arrays.toString(m.sequence));
		assertEquals(0, m.getRestartSequenceIndex());
		assertTrue(m.getPal() && !m.getLinearPeriods());
		assertEquals(12288, m.getChannelGain());
		assertEquals(64, m.get_initial_panning(0));
		assertEquals(192, m.get_initial_panning(2));
		Pattern p = m.get_pattern_from_sequence(1);
		assertEquals("37 1 0 e 12", note(p, 5, 3));
		assertEquals("61 31 0 b 1", note(p, 6, 0));
		assertEquals("0 0 0 c 20", note(m.get_pattern(0), 0, 1));
		Sample s = m.get_instrument(1).getSample(49);
		// Signed 8-bit sample bytes are expected shifted left by 8: 64 gives 16384, 127 gives
		// 32512 and -128 gives -32768.
		assertEquals("[0, 16384, 32512, -32768, 256, 512, 768, 1024]",
			Arrays.toString(s.data));
		// The finetune nibble 0x0F is expected as -1 times 16; the loop given in words (start 1,
		// length 2) is expected in samples (2 and 4).
		assertEquals(-16, s.fineTune);
		assertEquals(48, s.volume);
		assertEquals(2, s.loopStart);
		assertEquals(4, s.loopLength);
		assertEquals(0, m.get_instrument(2).getSample(49).loopLength);
		// The channel count comes from the signature, so "16CH" and "CD81" must give 16 and 8
		// channels.
		assertEquals(16, load(TestModules.mod("16CH", 16, new int[] { 0 },
			1)).get_num_channels());
		assertEquals(8, load(TestModules.mod("CD81", 8, new int[] { 0 },
			1)).get_num_channels());
	}
	
	
	@Test
	public void rejectsWhatItCannotRead() throws Exception {
		byte[] mod = TestModules.mod("M.K.", 4, new int[] { 0 }, 1);
		// The three inputs are zero bytes, a MOD one byte short, and an XM cut off in its header;
		// fail() runs only if load returns.
		for (byte[] data: new byte[][] {
		    new byte[2000], Arrays.copyOf(mod, mod.length - 1),
		    "Extended Module: cut".getBytes() }) {
			try {
				load(data);
				fail();
			} catch (InvalidFileFormatException e) {
			}
		}
	}
	
	
	@Test
	public void readsS3mHeaderPackedPatternAndTraits() throws Exception {
		// After the 13 data bytes, the zero padding supplies the byte that ends row 1 and one
		// row-end byte for each remaining row.
		byte[] pattern = Arrays.copyOf(new byte[] {
			(byte) 0xE0, 0x40, 1, 32, 1, 3,    // C-4, inst 1, vol 32, A03
			0x21, (byte) 254, 0, 0,            // note off on channel 1; end
			(byte) 0x83, 0x13, (byte) 0x80 },  // row 1: S80 on channel 3
			13 + 63);
		DefaultModule m = load(TestModules.s3m(0x1300, 0,
			new int[] { 0, 254, 0, 255, 0 }, pattern));
		assertEquals("s3m title", m.getTitle());
		// The orders are 0, 254, 0, 255, 0, so the expected [0, 0] shows 254 dropped and reading
		// stopped at 255.
		assertEquals("[0, 0]", Arrays.toString(m.sequence));
		assertEquals(4, m.get_num_channels());
		assertEquals(5, m.getDefaultSpeed());
		assertEquals(150, m.getDefaultTempo());
		assertEquals(12288, m.getChannelGain());
		assertEquals("32 32 0 32", m.getChannelVolume(0) + " " +
			m.getChannelVolume(1) + " " + m.getChannelVolume(2) + " " +
			m.getChannelVolume(3));
		assertEquals("51 85 204", m.get_initial_panning(0) + " " +
			m.get_initial_panning(1) + " " + m.get_initial_panning(3));
		assertFalse(m.getPal() || m.getLinearPeriods());
		Pattern p = m.get_pattern(0);
		// Volume 32 is expected in the volume column as 0x30, and effect A03 as 0x81 with
		// parameter 3.
		assertEquals("49 1 30 81 3", note(p, 0, 0));
		assertEquals(Note.KEY_OFF + " 0 0 0 0", note(p, 0, 1));
		assertEquals("0 0 0 93 80", note(p, 1, 3));
		Sample s = m.get_instrument(1).getSample(1);
		// Unsigned bytes 128, 255, 0 and 129 are expected as signed 16-bit values 0, 32512, -32768
		// and 256.
		assertEquals("[0, 32512, -32768, 256]", Arrays.toString(s.data));
		assertEquals("12 0 1 2 50", s.relativeNote + " " + s.fineTune + " " +
			s.loopStart + " " + s.loopLength + " " + s.volume);
		// Fast volume slides are expected on for version 0x1300, and for 0x1320 only when flag
		// 0x40 is set.
		assertTrue(m.getFastVolumeSlides());
		assertTrue(load(TestModules.s3m(0x1320, 0x40, new int[] { 0 },
			pattern)).getFastVolumeSlides());
		assertFalse(load(TestModules.s3m(0x1320, 0, new int[] { 0 },
			pattern)).getFastVolumeSlides());
	}
	
	
	@Test
	public void readsXmHeaderPackedPatternAndInstrument() throws Exception {
		// 0x99 flags a note, an effect and a parameter; 0x80 is an empty cell; 0x84 carries only a
		// volume byte.
		DefaultModule m = load(TestModules.xm(1, new byte[] {
			49, 1, 0x20, 0x0C, 0x30,                  // unpacked
			(byte) 0x99, 97, 0x14, 5,                 // key off, K05
			(byte) 0x80,                              // empty
			(byte) 0x84, 0x65 }));                    // volume column only
		assertEquals("xm title", m.getTitle());
		assertEquals("[1, 0]", Arrays.toString(m.sequence));
		assertEquals("2 1 3 150", m.get_num_channels() + " " +
			m.getRestartSequenceIndex() + " " + m.getDefaultSpeed() + " " +
			m.getDefaultTempo());
		assertTrue(m.getLinearPeriods());
		// Linear periods follow bit 0 of the XM flags.
		assertFalse(load(TestModules.xm(0, new byte[] { (byte) 0x80,
			(byte) 0x80, (byte) 0x80, (byte) 0x80 })).getLinearPeriods());
		Pattern p = m.get_pattern(0);
		assertEquals("49 1 20 c 30", note(p, 0, 0));
		assertEquals("97 0 0 14 5", note(p, 0, 1));
		assertEquals("0 0 0 0 0", note(p, 1, 0));
		assertEquals("0 0 65 0 0", note(p, 1, 1));
		assertEquals(32, m.get_pattern_from_sequence(0).getRowCount());
		Instrument inst = m.get_instrument(1);
		Envelope e = inst.volumeEnvelope;
		assertEquals("[0, 10, 20] [64, 32, 0]", Arrays.toString(e.ticks) +
			" " + Arrays.toString(e.values));
		assertTrue(e.enabled && e.sustain && !e.looped);
		assertEquals(1, e.sustainPoint);
		assertFalse(inst.panningEnvelope.enabled);
		assertEquals("512 1 2 3 4", inst.volumeFadeOut + " " +
			inst.vibratoType + " " + inst.vibratoSweep + " " +
			inst.vibratoDepth + " " + inst.vibratoRate);
		Sample s = inst.getSample(49);
		// TestModules writes deltas 1000, -2000, 33767 and -65535 as shorts; summing them with
		// 16-bit wraparound gives 1000, then -1000, then 32767, then -32768.
		assertEquals("[1000, -1000, 32767, -32768]", Arrays.toString(s.data));
		// The byte loop (start 2, length 4) of a 16-bit sample halves to 1 and 2 samples.
		assertEquals("1 2 true 40 -16 200 -12", s.loopStart + " " +
			s.loopLength + " " + s.pingPong + " " + s.volume + " " +
			s.fineTune + " " + s.panning + " " + s.relativeNote);
	}
}
