/*
 * Builds the graph of which pattern may follow which by playing the module once in a player with
 * no output and recording each pattern change. The recorder collects the play order and, for each
 * pattern, the patterns heard right after it. The constructor then makes a PatternState for every
 * pattern of the module and links them from those sets. States are keyed by the Pattern objects
 * the module returns, so lookups must use those same objects.
 */
package modgame.otfmod;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.oblatec.gibxm.GIBXM;
import net.sf.oblatec.gibxm.event.PatternChangeEvent;
import net.sf.oblatec.gibxm.event.PatternChangeListener;
import net.sf.oblatec.gibxm.song.Module;
import net.sf.oblatec.gibxm.song.Pattern;

public class PatternStateMachine {

    private final Map<Pattern, PatternState> states;
    private final List<Pattern> originalOrder;

    public PatternStateMachine(Module mod) {
        Map<Pattern, Set<Pattern>> patternsNext =
                new HashMap<Pattern, Set<Pattern>>();
        Map<Pattern, Integer> patternIndex = new HashMap<Pattern, Integer>();
        final int patternCount = mod.get_num_patterns();
        for (int i = 0; i < patternCount; ++i) {
            Pattern p = mod.get_pattern(i);
            patternsNext.put(p, new HashSet<Pattern>());
            // Every pattern gets an entry here, so patterns never reached in playback still get a
            // state, with no successors.
            patternIndex.put(p, new Integer(i));
        }
        // figure out the pattern order by running it...
        GIBXM ibxm = new GIBXM(1000);
        ibxm.set_module(mod);
        List<Pattern> order = new ArrayList<Pattern>(patternCount);
        PatternOrderRecorder por = new PatternOrderRecorder(patternsNext, order,
                mod.get_pattern_from_sequence(0));
        ibxm.getEventListenerRegistry().addPatternChangeListener(por);
        // The duration calculation steps through the whole song and fires a change event into the
        // recorder at each pattern switch; the recorder is detached right after.
        ibxm.calculate_song_duration();
        ibxm.getEventListenerRegistry().removePatternChangeListener(por);
        // great; we have the original order, and everything is already
        // set up for their possible new patterns.  Use that to construct
        // the state hierarchy.

        this.originalOrder = Collections.unmodifiableList(order);

        this.states = new HashMap<Pattern, PatternState>();
        // first construct blank states
        for (Pattern p : patternsNext.keySet()) {
            PatternState ps = new PatternState(p, patternIndex.get(p).intValue(),
                    (p == por.lastNonNull));
            this.states.put(p, ps);
        }
        // and add next-state info
        for (Map.Entry<Pattern, Set<Pattern>> e : patternsNext.entrySet()) {
            PatternState ps = this.states.get(e.getKey());
            assert ps != null;
            for (Pattern p : e.getValue()) {
                ps.addNextPatternState(this.states.get(p));
            }
        }

    }

    public List<Pattern> getOriginalOrder() {
        return originalOrder;
    }

    public Pattern getStartPattern() {
        // The first entry is whatever the module returned for sequence index 0, added when the
        // recorder was built.
        if (this.originalOrder.size() <= 0) {
            return null;
        }
        return this.originalOrder.get(0);
    }

    public PatternState getStartPatternState() {
        return states.get(getStartPattern());
    }

    public Collection<PatternState> getPatterns() {
        // A view backed by the internal map, in no set order.
        return this.states.values();
    }

    public PatternState getPatternState(Pattern p) {
        return this.states.get(p);
    }
    // for recording the original states...

    static class PatternOrderRecorder implements PatternChangeListener {

        final Map<Pattern, Set<Pattern>> patternsNext;
        final List<Pattern> originalOrder;
        Pattern prev = null;
        Pattern lastNonNull = null;

        PatternOrderRecorder(Map<Pattern, Set<Pattern>> patternsNext,
                List<Pattern> originalOrder, Pattern first) {
            this.patternsNext = patternsNext;
            this.originalOrder = originalOrder;
            this.originalOrder.add(first);
            this.prev = first;
            this.lastNonNull = first;
        }

        public void patternChanged(PatternChangeEvent ev) {
            Pattern next = ev.getPattern();
            // A null pattern breaks the chain, so the pattern heard after it is not linked to the
            // one before it. Example: the order A, null, B links nothing from A to B.
            if ((prev != null) && (next != null)) {
                patternsNext.get(prev).add(next);
            }
            prev = next;
            if (next != null) {
                // Patterns are appended each time they play, so the order is the full play
                // sequence, not a set of distinct patterns.
                originalOrder.add(next);
                lastNonNull = next;
            }
        }
    }
}
