package net.sf.oblatec.gibxm.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of a player.  Listeners may be added and removed from
 * any thread, also while events are fired on the playing thread.
 */
public class EventListenerRegistry {
	/**
	 * Copy-on-write lists let a fire iterate a snapshot, so adding or removing a listener during a
	 * fire never throws and only takes effect from the next fire.
	 */
	private final List<TickMixedListener> tickListeners =
		new CopyOnWriteArrayList<TickMixedListener>();
	
	private final List<PatternChangeListener> patternListeners =
		new CopyOnWriteArrayList<PatternChangeListener>();
	
	
	public void addTickMixedListener(TickMixedListener l) {
		this.tickListeners.add(l);
	}//end addTickMixedListener()
	
	
	public void removeTickMixedListener(TickMixedListener l) {
		this.tickListeners.remove(l);
	}//end removeTickMixedListener()
	
	
	public void addPatternChangeListener(PatternChangeListener l) {
		this.patternListeners.add(l);
	}//end addPatternChangeListener()
	
	
	public void removePatternChangeListener(PatternChangeListener l) {
		this.patternListeners.remove(l);
	}//end removePatternChangeListener()
	
	
	/** For the player: tell every tick listener. */
	public void fireTickMixed(TickMixedEvent event) {
		// This loop sees the list as it was when it began, so a listener removed meanwhile may
		// still be told once more.
		for (TickMixedListener l: this.tickListeners)
			l.tickMixed(event);
	}//end fireTickMixed()
	
	
	/** For the sequencer: tell every pattern change listener. */
	public void firePatternChanged(PatternChangeEvent event) {
		for (PatternChangeListener l: this.patternListeners)
			l.patternChanged(event);
	}//end firePatternChanged()
}//end class
