/*
 * Wraps a loaded Module so playback takes patterns from a queue the caller fills, instead of the
 * module's own order, and passes every other property through to the wrapped module. Each new
 * sequence index the player asks for takes the head of the queue. Listeners hear when a pattern is
 * dequeued or when the queue is empty, so they can queue one just in time. Parent mode bypasses
 * the queue entirely.
 */
package modgame.otfmod;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.sf.oblatec.gibxm.song.Instrument;
import net.sf.oblatec.gibxm.song.InstrumentBank;
import net.sf.oblatec.gibxm.song.Module;
import net.sf.oblatec.gibxm.song.Pattern;

/**
 * Takes a {@link Module} and allows patterns to be added to a queue
 * as-needed.
 */
public class OTFModule implements Module {

    private final List<PatternDequeuedListener> dequeueListeners = new ArrayList<PatternDequeuedListener>();
    private final List<Integer> queuedSequence = new LinkedList<Integer>();
    private final Module parent;
    private int lastSequence = 0;
    /**
     * Last index served and its pattern. A repeated request for that index returns the same
     * pattern without consuming the queue, and -1 matches no index at start.
     */
    private int prevSequence = -1;
    private Pattern prevPattern = null;
    private boolean parentMode = false;

    public OTFModule(Module wrap) {
        parent = wrap;
    }

    public void setParentMode(boolean enable) {
        parentMode = enable;
    }

    public void queuePattern(int patternNum) {
        queuedSequence.add(new Integer(patternNum));
    }

    public void clearAndQueue(int patternNum) {
        queuedSequence.clear();
        queuePattern(patternNum);
    }

    public void addPatternDequeuedListener(PatternDequeuedListener li) {
        if (li != null) {
            dequeueListeners.add(li);
        }
    }

    public void removePatternDequeuedListener(PatternDequeuedListener li) {
        if (li != null) {
            dequeueListeners.remove(li);
        }
    }

    public Module getParent() {
        return parent;
    }

    @Override
    public int get_sequence_length() {
        if (parentMode) {
            return parent.get_sequence_length();
        }
        // Always one more than served plus queued, so the player keeps asking. Example: two queued
        // and none served gives 2 + 0 + 1 = 3, and after one is dequeued it gives 1 + 1 + 1 = 3.
        return queuedSequence.size() + lastSequence + 1;
    }

    @Override
    public Pattern get_pattern_from_sequence(int sequence_index) {
        if (parentMode) {
            return parent.get_pattern_from_sequence(sequence_index);
        }
        // The index only detects a change; the queue, not the index, decides which pattern plays.
        if (sequence_index == prevSequence) {
            return prevPattern;
        }
        lastSequence++;
        // Listeners run on the caller's thread in registration order. The queue is checked again
        // below, so a pattern they add plays at once.
        if (queuedSequence.isEmpty()) {
            // notify that no pattern is queued; listeners may queue one now.
            for (PatternDequeuedListener pdl : dequeueListeners) {
                pdl.noPatternAvailable(this);
            }
        }
        Pattern ret;
        if (queuedSequence.isEmpty()) {
            // still nothing queued
            ret = null;
        } else {
            // One entry is consumed per new index, and listeners receive the resolved Pattern
            // rather than its number.
            Integer p = queuedSequence.remove(0);
            ret = get_pattern(p.intValue());
            // notify all pattern-dequeued listeners
            for (PatternDequeuedListener pdl : dequeueListeners) {
                pdl.patternDequeued(this, ret);
            }
        }
        // Cached even when null, so asking again for an index that found an empty queue returns
        // null without notifying listeners again.
        prevPattern = ret;
        prevSequence = sequence_index;
        return ret;
    }

    @Override
    public int getChannelGain() {
        return parent.getChannelGain();
    }

    @Override
    public int getChannelVolume(int channelIndex) {
        return parent.getChannelVolume(channelIndex);
    }

    @Override
    public int getDefaultSpeed() {
        return parent.getDefaultSpeed();
    }

    @Override
    public int getDefaultTempo() {
        return parent.getDefaultTempo();
    }

    @Override
    public boolean getFastVolumeSlides() {
        return parent.getFastVolumeSlides();
    }

    @Override
    public InstrumentBank getInstrumentBank() {
        return parent.getInstrumentBank();
    }

    @Override
    public boolean getLinearPeriods() {
        return parent.getLinearPeriods();
    }

    @Override
    public boolean getPal() {
        return parent.getPal();
    }

    @Override
    public int getRestartSequenceIndex() {
        return parent.getRestartSequenceIndex();
    }

    @Override
    public String getTitle() {
        return parent.getTitle();
    }

    @Override
    public int get_initial_panning(int channel) {
        return parent.get_initial_panning(channel);
    }

    @Override
    public Instrument get_instrument(int instrument_index) {
        return parent.get_instrument(instrument_index);
    }

    @Override
    public int get_num_channels() {
        return parent.get_num_channels();
    }

    @Override
    public int get_num_instruments() {
        return parent.get_num_instruments();
    }

    @Override
    public int get_num_patterns() {
        return parent.get_num_patterns();
    }

    @Override
    public Pattern get_pattern(int pattern_index) {
        return parent.get_pattern(pattern_index);
    }
}
