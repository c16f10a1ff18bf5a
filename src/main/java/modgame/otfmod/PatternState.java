/*
 * Node of the pattern transition graph built by PatternStateMachine. It holds one pattern, its
 * index and a display name, whether it was the last pattern heard in normal playback, and the set
 * of states that may follow it.
 */
package modgame.otfmod;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.sf.oblatec.gibxm.song.Pattern;

/**
 * A pattern state wraps a pattern, and shows its state information; which other
 * patterns it may lead to.
 */
public class PatternState {

    public final String name;
    public final int index;
    private final Pattern p;
    private final Set<PatternState> nextPatterns;
    private final boolean isLast;

    public PatternState(Pattern p, int index, boolean isLast) {
        this.p = p;
        this.nextPatterns = new HashSet<PatternState>();
        this.isLast = isLast;


        // The name is the lowercase hex index padded to at least two digits: for example, 10 gives
        // "0a" and 256 gives "100".
        String n = java.lang.Integer.toHexString(index);
        if (n.length() == 1) {
            n = "0" + n;
        }
        this.name = n;
        this.index = index;
    }

    public boolean isLast() {
        return this.isLast;
    }

    void addNextPatternState(PatternState ps) {
        this.nextPatterns.add(ps);
    }

    public Set<PatternState> nextPatterns() {
        return Collections.unmodifiableSet(this.nextPatterns);
    }

    public Pattern getPattern() {
        return p;
    }

    @Override
    public String toString() {
        return "State for " + p;
    }
}
