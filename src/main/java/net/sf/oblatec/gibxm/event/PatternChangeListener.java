package net.sf.oblatec.gibxm.event;

import java.util.EventListener;

/**
 * Told each time play moves to another sequence position.
 */
public interface PatternChangeListener extends EventListener {
	/**
	 * Runs on the firing thread, one listener after another, so a slow listener delays the others.
	 */
	public void patternChanged(PatternChangeEvent event);
}//end interface
