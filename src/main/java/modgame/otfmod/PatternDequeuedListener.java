package modgame.otfmod;

import net.sf.oblatec.gibxm.song.Pattern;

/**
 * Both callbacks run synchronously inside get_pattern_from_sequence, in registration order.
 */
public interface PatternDequeuedListener {

    /**
     * Whenever a queued pattern is taken from the queue.
     */
    public void patternDequeued(OTFModule module, Pattern dequeuedPattern);

    /**
     * Fired when there is not a pattern available.
     */
    public void noPatternAvailable(OTFModule module);
}
