package net.sf.oblatec.gibxm.event;

import java.util.EventObject;

import net.sf.oblatec.gibxm.song.Pattern;

/**
 * Play moved to another sequence position.
 */
public class PatternChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Left out when the event is serialized, so a deserialized event returns null here.
	 */
	private final transient Pattern pattern;
	
	
	public PatternChangeEvent(Object source, Pattern pattern) {
		super(source);
		this.pattern = pattern;
	}//end constructor()
	
	
	/**
	 * The pattern at the new sequence position; null past the end of
	 * the song or when the module has none there.
	 */
	public Pattern getPattern() {
		return (this.pattern);
	}//end getPattern()
}//end class
