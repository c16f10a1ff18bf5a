/*
 * Builds tiny one-channel modules from three 4-row patterns and checks two parts.
 * PatternStateMachine turns the song order into a successor set for each pattern. OTFModule plays
 * patterns from its own queue rather than the order. The second test mixes ticks through GIBXM and
 * records which patterns were dequeued, how often the queue ran dry, and the loudness of each
 * tick.
 */
package modgame.otfmod;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import net.sf.oblatec.gibxm.GIBXM;
import net.sf.oblatec.gibxm.song.DefaultModule;
import net.sf.oblatec.gibxm.song.DefaultPattern;
import net.sf.oblatec.gibxm.song.Instrument;
import net.sf.oblatec.gibxm.song.Pattern;
import net.sf.oblatec.gibxm.song.Sample;

public class PatternStateMachineTest {
	/** Three 4-row patterns; each starts a note, pattern 2 jumps to position 1. */
	static DefaultModule module(int... sequence) {
		Sample s = new Sample();
		s.data = new short[] { 10000, -10000 };
		// A loop over the whole two-sample buffer keeps the note sounding for as long as it plays.
		s.loopLength = 2;
		s.volume = 64;
		Instrument ins = new Instrument();
		ins.samples = new Sample[] { s };
		DefaultModule m = new DefaultModule(1);
		m.patterns = new Pattern[3];
		for (int i=0; i<3; i++) {
			DefaultPattern p = new DefaultPattern(4, 1);
			// Each pattern starts key 49 + i with instrument 1 on row 0; only pattern 2 carries
			// effect 0xB with parameter 1, the jump to position 1.
			p.set_note(0, 0, 49 + i, 1, 0, i == 2 ? 0xB : 0, i == 2 ? 1 : 0);
			m.patterns[i] = p;
		}//end for(i)
		m.sequence = sequence;
		m.setInstruments(new Instrument[] { ins });
		return (m);
	}//end module()
	
	
	/**
	 * Gathers the patterns behind p's next states into a set, so the comparisons ignore order and
	 * duplicates.
	 */
	private static HashSet<Pattern> next(PatternStateMachine psm, Pattern p) {
		HashSet<Pattern> ret = new HashSet<Pattern>();
		for (PatternState ps: psm.getPatternState(p).nextPatterns())
			ret.add(ps.getPattern());
		return (ret);
	}//end next()
	
	
	@Test
	public void branchingOrderGivesEachPatternItsSuccessors() {
		DefaultModule m = module(0, 1, 0, 2);
		Pattern p0 = m.patterns[0], p1 = m.patterns[1], p2 = m.patterns[2];
		PatternStateMachine psm = new PatternStateMachine(m);
		// The order 0 1 0 2 gains a trailing p1 because pattern 2 jumps to position 1, which holds
		// p1.
		assertEquals(Arrays.asList(p0, p1, p0, p2, p1), psm.getOriginalOrder());
		assertSame(p0, psm.getStartPattern());
		assertEquals(new HashSet<Pattern>(Arrays.asList(p1, p2)), next(psm, p0));
		assertEquals(new HashSet<Pattern>(Arrays.asList(p0)), next(psm, p1));
		// The successor of p2 comes from its jump, not from the sequence, which ends at p2.
		assertEquals(new HashSet<Pattern>(Arrays.asList(p1)), next(psm, p2));
	}//end branchingOrderGivesEachPatternItsSuccessors()
	
	
	@Test
	public void sequencerPlaysTheQueueThenSilence() {
		// The order 0 1 2 is not what plays; the queue below sets pattern 1 then 0.
		OTFModule otf = new OTFModule(module(0, 1, 2));
		otf.queuePattern(1);
		otf.queuePattern(0);
		final List<Pattern> played = new ArrayList<Pattern>();
		final int[] empty = new int[1];
		otf.addPatternDequeuedListener(new PatternDequeuedListener() {
			public void patternDequeued(OTFModule module, Pattern p) {
				played.add(p);
			}
			public void noPatternAvailable(OTFModule module) {
				empty[0]++;
			}
		});
		// The mixer runs at 8000 Hz, and each mix_tick fills the buffer and returns its frame
		// count.
		GIBXM g = new GIBXM(8000);
		g.set_module(otf);
		int[] buf = new int[g.get_mix_buffer_length()];
		int[] loud = new int[60];
		for (int t=0; t<60; t++) {
			int n = g.mix_tick(buf);
			// Scans n * 2 values per tick, the interleaved output, keeping each tick's peak
			// absolute level.
			for (int i=0; i<n * 2; i++)
				loud[t] = Math.max(loud[t], Math.abs(buf[i]));
		}//end for(t)
		// 24 ticks a pattern: pattern 1, then 0, then nothing queued
		assertEquals(Arrays.asList(otf.get_pattern(1), otf.get_pattern(0)),
			played);
		// Once the two queued patterns are used up, the listener hears of the empty queue exactly
		// once.
		assertEquals(1, empty[0]);
		// With 24 ticks per pattern, ticks 0 and 47 are the first and last of the two queued
		// patterns; from tick 48 on, output must be silent.
		assertTrue(loud[0] > 0 && loud[47] > 0);
		for (int t=48; t<60; t++)
			assertEquals(0, loud[t]);
	}//end sequencerPlaysTheQueueThenSilence()
}//end class
