/*
 * Checks the GIBXM mixer against small hand-built modules: a note's pitch and volume, pattern
 * breaks and position jumps in the song length, volume envelopes and key off, linear against Amiga
 * pitch, two S3M effects, and the volume wiring of EffectManager and Player. module builds each
 * song around a square-wave instrument whose peak shows the volume directly: full volume peaks at
 * 16384, half at 8192. peaks and the inline loops read only the left channel of the interleaved
 * stereo buffer that mix_tick fills one tick at a time.
 */
package net.sf.oblatec.gibxm;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import net.sf.oblatec.gibxm.effect.EffectManager;
import net.sf.oblatec.gibxm.effect.EffectModule;
import net.sf.oblatec.gibxm.event.PatternChangeEvent;
import net.sf.oblatec.gibxm.event.PatternChangeListener;
import net.sf.oblatec.gibxm.event.TickMixedEvent;
import net.sf.oblatec.gibxm.event.TickMixedListener;
import net.sf.oblatec.gibxm.song.DefaultModule;
import net.sf.oblatec.gibxm.song.DefaultPattern;
import net.sf.oblatec.gibxm.song.Envelope;
import net.sf.oblatec.gibxm.song.Instrument;
import net.sf.oblatec.gibxm.song.Note;
import net.sf.oblatec.gibxm.song.Pattern;
import net.sf.oblatec.gibxm.song.Sample;

public class GIBXMTest {
	/**
	 * Two channels at full gain, centred; instrument 1 is a looped square
	 * wave of 32 samples, +-16384.
	 *
	 * @param notes
	 *	each {pattern, row, channel, key, instrument, volume column,
	 *	effect, param}
	 */
	static DefaultModule module(int patterns, int rows, int[] sequence,
	int[]... notes) {
		// 16 samples high, then 16 low, looped, gives one square-wave cycle every 32 samples.
		Sample s = new Sample();
		s.data = new short[32];
		for (int i=0; i<32; i++)
			s.data[i] = (short) (i < 16 ? 16384 : -16384);
		s.loopLength = 32;
		s.volume = 64;
		Instrument ins = new Instrument();
		ins.samples = new Sample[] { s };
		DefaultModule m = new DefaultModule(2);
		m.patterns = new Pattern[patterns];
		for (int i=0; i<patterns; i++)
			m.patterns[i] = new DefaultPattern(rows, 2);
		for (int[] n: notes)
			((DefaultPattern) m.patterns[n[0]]).set_note(n[1], n[2], n[3],
				n[4], n[5], n[6], n[7]);
		m.sequence = sequence;
		m.setInstruments(new Instrument[] { ins });
		return (m);
	}//end module()
	
	
	/** Mix ticks; the left channel's peak of each. */
	static int[] peaks(GIBXM g, int ticks) {
		int[] buf = new int[g.get_mix_buffer_length()], ret = new int[ticks];
		for (int t=0; t<ticks; t++) {
			// mix_tick returns the number of stereo frames written; left samples sit at even
			// indices.
			int n = g.mix_tick(buf);
			for (int i=0; i<n; i++)
				ret[t] = Math.max(ret[t], Math.abs(buf[2 * i]));
		}//end for(t)
		return (ret);
	}//end peaks()
	
	
	static GIBXM play(DefaultModule m) {
		GIBXM g = new GIBXM(48000);
		g.set_module(m);
		return (g);
	}//end play()
	
	
	@Test
	public void mixesANoteAtItsPitchAndVolume() {
		GIBXM g = play(module(1, 4, new int[] { 0 },
			new int[] { 0, 0, 0, 49, 1, 0, 0, 0 },
			new int[] { 0, 1, 0, 0, 0, 0x30, 0, 0 }));
		int[] buf = new int[g.get_mix_buffer_length()];
		List<Integer> rising = new ArrayList<Integer>();
		int frame = 0, prev = 0, peak = 0;
		for (int t=0; t<6; t++) {
			int n = g.mix_tick(buf);
			for (int i=0; i<n; i++, frame++) {
				// A rising zero crossing marks the start of each square-wave cycle.
				if (prev < 0 && buf[2 * i] >= 0)
					rising.add(frame);
				prev = buf[2 * i];
				peak = Math.max(peak, buf[2 * i]);
			}//end for(i)
		}//end for(t)
		// Cycles between the first and last crossing, divided by the frames between them and times
		// 48000 frames a second. An instrument at 8363 samples a second with 32 samples a cycle
		// gives about 261.3 Hz.
		double hz = (rising.size() - 1) * 48000.0 /
			(rising.get(rising.size() - 1) - rising.get(0));
		assertEquals(8363 / 32.0, hz, 0.2);
		assertEquals(16384, peak);
		// The six ticks above play row 0; this seventh tick is row 1, whose volume column 0x30
		// sets volume 32 of 64 and halves the peak.
		assertEquals(8192, peaks(g, 1)[0]);
	}//end mixesANoteAtItsPitchAndVolume()
	
	
	/** Sequence positions' patterns as calculate_song_duration meets them. */
	static List<Pattern> changes(GIBXM g) {
		final List<Pattern> ret = new ArrayList<Pattern>();
		g.getEventListenerRegistry().addPatternChangeListener(
			new PatternChangeListener() {
				public void patternChanged(PatternChangeEvent e) {
					ret.add(e.getPattern());
				}//end patternChanged()
			});
		g.calculate_song_duration();
		return (ret);
	}//end changes()
	
	
	@Test
	public void breaksAndJumps() {
		// speed 6, tempo 125 at 1000Hz: 120 samples a row
		DefaultModule m = module(3, 64, new int[] { 0, 1, 2 },
			new int[] { 0, 3, 0, 0, 0, 0, 0xD, 0x15 },
			new int[] { 1, 20, 1, 0, 0, 0, 0xB, 0 });
		// Row 3 of pattern 0 breaks (D) to row 15 of pattern 1, which runs to row 20 and jumps (B)
		// back to position 0. Rows 0 to 3 and 15 to 20 make 10 rows.
		GIBXM g = new GIBXM(1000);
		g.set_module(m);
		assertEquals(10 * 120, g.calculate_song_duration());
		// Only changes of pattern are reported, so the list starts at pattern 1, and the jump back
		// to pattern 0 ends the calculation.
		assertEquals(java.util.Arrays.asList(m.patterns[1], m.patterns[0]),
			changes(g));
		
		// Row 20 of pattern 1 carries a break to row 5 and a jump to position 2 together, landing
		// on row 5 of pattern 2. Its break on row 7 moves past the last position, which is
		// reported as a null pattern. Rows: 4 + 6 + 3 = 13.
		m = module(3, 64, new int[] { 0, 1, 2 },
			new int[] { 0, 3, 0, 0, 0, 0, 0xD, 0x15 },
			new int[] { 1, 20, 0, 0, 0, 0, 0xD, 0x05 },
			new int[] { 1, 20, 1, 0, 0, 0, 0xB, 2 },
			new int[] { 2, 7, 0, 0, 0, 0, 0xD, 0 });
		g.set_module(m);
		assertEquals(13 * 120, g.calculate_song_duration());
		assertEquals(java.util.Arrays.asList(m.patterns[1], m.patterns[2],
			null), changes(g));
	}//end breaksAndJumps()
	
	
	@Test
	public void volumeEnvelopeSustainsAndKeyOffFadesOut() {
		DefaultModule m = module(1, 4, new int[] { 0 },
			new int[] { 0, 0, 0, 49, 1, 0, 0, 0 },
			new int[] { 0, 2, 0, Note.KEY_OFF, 0, 0, 0, 0 });
		m.linearPeriods = true;
		Instrument ins = m.get_instrument(1);
		Envelope e = ins.volumeEnvelope;
		// The envelope falls from 64 to 32 over ticks 0 to 4 and then stays flat; sustaining at
		// point 1 holds 32 until key off.
		e.enabled = e.sustain = true;
		e.ticks = new int[] { 0, 4, 8 };
		e.values = new int[] { 64, 32, 32 };
		e.sustainPoint = 1;
		ins.volumeFadeOut = 4096;
		int[] p = peaks(play(m), 22);
		assertEquals(16384, p[0]);
		// Tick 2 is halfway down the envelope, volume 48: 16384 * 48 / 64 = 12288.
		assertEquals(12288, p[2]);
		for (int t=4; t<12; t++)
			assertEquals("held at the sustain point", 8192, p[t]);
		// At six ticks a row, the key off on row 2 falls on tick 12. From there the fade takes an
		// eighth of 8192 off each tick, until the note is silent at tick 19.
		for (int t=12; t<19; t++)
			assertEquals("fading", 8192 * (19 - t) / 8, p[t]);
		assertEquals(0, p[19]);
		
		// Without the envelope the note stays at full volume until key off, which silences it at
		// once.
		e.enabled = false;
		p = peaks(play(m), 13);
		assertEquals(16384, p[11]);
		assertEquals("key off cuts", 0, p[12]);
	}//end volumeEnvelopeSustainsAndKeyOffFadesOut()
	
	
	@Test
	public void linearAndAmigaPitchAgreeAtTheReference() {
		double[][] hz = new double[2][];
		for (int linear=0; linear<2; linear++) {
			DefaultModule m = module(1, 4, new int[] { 0 },
				new int[] { 0, 0, 0, 49, 1, 0, 0, 0 },
				new int[] { 0, 0, 1, 50, 1, 0, 0, 0 });
			m.linearPeriods = (linear == 1);
			GIBXM g = play(m);
			// Mixing one tick triggers the notes so that each channel's frequency can be read: key
			// 49 on channel 0, key 50 on channel 1.
			peaks(g, 1);
			hz[linear] = new double[] { g.channels[0].frequency,
				g.channels[1].frequency };
		}//end for(linear)
		assertEquals(8363, hz[0][0], 1e-6);
		assertEquals(8363, hz[1][0], 1e-6);
		assertEquals(8363 * Math.pow(2, 1 / 12.0), hz[1][1], 1e-6);
		// Amiga periods land within 1 Hz of the linear semitone, but not within 0.01 Hz of it.
		assertEquals(hz[1][1], hz[0][1], 1);
		assertNotEquals(hz[1][1], hz[0][1], 0.01);
	}//end linearAndAmigaPitchAgreeAtTheReference()
	
	
	@Test
	public void s3mSetFinetuneIsNeutralAtEight() {
		double[] hz = new double[2];
		for (int x=0; x<2; x++) {
			// S3M effect 19 with param 0x20 + 8x: x = 1 gives 0x28, neutral at 8363 Hz; x = 0
			// gives 0x20, about a semitone lower.
			GIBXM g = play(module(1, 4, new int[] { 0 },
				new int[] { 0, 0, 0, 49, 1, 0, Note.S3M_EFFECT + 19,
					0x20 + 8 * x }));
			peaks(g, 1);
			hz[x] = g.channels[0].frequency;
		}//end for(x)
		assertEquals(8363, hz[1], 1e-6);
		assertEquals(8363 * Math.pow(2, -1 / 12.0), hz[0], 1);
	}//end s3mSetFinetuneIsNeutralAtEight()
	
	
	@Test
	public void s3mFastVolumeSlidesActOnTheFirstTick() {
		int[][] p = new int[2][];
		for (int fast=0; fast<2; fast++) {
			// Volume column 0x10 + 32 sets volume 32, half of full; S3M effect 4 with 0x40 slides
			// the volume up by 4 each tick.
			DefaultModule m = module(1, 4, new int[] { 0 },
				new int[] { 0, 0, 0, 49, 1, 0x10 + 32,
					Note.S3M_EFFECT + 4, 0x40 });
			m.fastVolumeSlides = (fast == 1);
			p[fast] = peaks(play(m), 2);
		}//end for(fast)
		// Normally the slide skips tick 0: 32 and then 36 of 64 give 8192 and then 9216. With fast
		// slides it also acts on tick 0: 36 and then 40 give 9216 and then 10240.
		assertArrayEquals(new int[] { 8192, 9216 }, p[0]);
		assertArrayEquals(new int[] { 9216, 10240 }, p[1]);
	}//end s3mFastVolumeSlidesActOnTheFirstTick()
	
	
	@Test
	public void effectManagerVolumesSetTheModulesChannelVolumes() throws Exception {
		EffectManager em = new EffectManager(1);
		Player player = new Player(em, 8000, 16);
		DefaultModule m = module(1, 4, new int[] { 0 });
		player.set_module(m);
		em.getMusicVolume().setVolume(32);
		em.getEffectsVolume().setVolume(16);
		EffectModule wrapped = new EffectModule(em, m);
		// Channel 0 is one of the module's two channels and takes the music volume; channel 2 lies
		// past them and takes the effects volume.
		assertEquals(32, wrapped.getChannelVolume(0));
		assertEquals(16, wrapped.getChannelVolume(2));
	}//end effectManagerVolumesSetTheModulesChannelVolumes()
	
	
	@Test
	public void playerVolumeControlScalesTheOutput() throws Exception {
		DefaultModule m = module(1, 64, new int[] { 0 },
			new int[] { 0, 0, 0, 49, 1, 0, 0, 0 });
		Player player = new Player(new EffectManager(0), 8000, 16);
		// Ticks are mixed while the player plays, and their peaks pass to the test thread through
		// this blocking queue; copyBuffer covers both channels.
		final BlockingQueue<Integer> ticks = new LinkedBlockingQueue<Integer>();
		player.getEventListenerRegistry().addTickMixedListener(
			new TickMixedListener() {
				public void tickMixed(TickMixedEvent e) {
					int peak = 0;
					for (int s: e.copyBuffer())
						peak = Math.max(peak, Math.abs(s));
					ticks.add(peak);
				}//end tickMixed()
			});
		player.set_module(m);
		player.play();
		assertEquals(16384, ticks.poll(5, TimeUnit.SECONDS).intValue());
		player.getVolumeControl().setVolume(32);
		int peak;
		// Ticks mixed before the volume change may still be queued at full peak, so they are
		// skipped until the first changed peak, which must be half. A five-second poll timeout
		// returns null, and unboxing it throws.
		do {
			peak = ticks.poll(5, TimeUnit.SECONDS);
		} while (peak == 16384);
		player.stop();
		assertEquals(8192, peak);
	}//end playerVolumeControlScalesTheOutput()
}//end class
