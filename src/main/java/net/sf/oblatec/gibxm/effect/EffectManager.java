package net.sf.oblatec.gibxm.effect;

import net.sf.oblatec.gibxm.control.GlobalVolumeControl;
import net.sf.oblatec.gibxm.control.SimpleVolumeControl;
import net.sf.oblatec.gibxm.control.VolumeControl;
import net.sf.oblatec.gibxm.song.Note;
import net.sf.oblatec.gibxm.song.Pattern;

/**
 * Wraps module patterns so that the application can place sound
 * effects onto a set of extra effect channels.
 *
 */
public class EffectManager {
	/** Current playback row. */
	private int currentRow;
	
	private int expectedChannels;
	
	private final EffectPattern ep;
	
	private final LinkedEffects[] linkedEffects;
	
	private final EChan[] effectChannels;
	
	private final VolumeControl musicVolume;
	
	private final VolumeControl effectsVolume;
	
	private GlobalVolumeControl globalVolume;
	
	/**
	 * Constructor.
	 *
	 * @param channels
	 *	Number of EffectChannel that can be mixed togther.
	 */
	public EffectManager(int channels) {
		// One queue per effect channel; the names label the printed traces.
		this.linkedEffects = new LinkedEffects[channels];
		this.effectChannels = new EChan[channels];
		for (int i=0; i<channels; i++) {
			this.linkedEffects[i] =
				new LinkedEffects("Channel"+i);
			this.effectChannels[i] =
				new EChan(this.linkedEffects[i]);
		}//end for(i)
		
		this.musicVolume = new MusicVolume();
		this.effectsVolume = new EffectsVolume();
		this.ep = new EffectPattern(this.effectChannels);
	}//end constructor()
	
	
	public int getEffectChannelCount() {
		return (this.linkedEffects.length);
	}//end getEffectChannelCount()
	
	
	public int getCurrentRow() {
		return (this.currentRow);
	}//end getCurrentRow()
	
	
	public Pattern getPatternWrapper(Pattern parent) {
		Pattern ret;
		// A single EffectPattern is reused, so each call repoints the one returned before. A null
		// parent gives null.
		if (parent == null)
			ret = null;
		else {
			// Recorded so that the effect channels' volumes land right after the music's channels.
			this.expectedChannels = parent.getChannelCount();
			if (getEffectChannelCount() <= 0)
				ret = parent;
			else {
				this.ep.setParent(parent);
				ret = this.ep;
			}//end else
		}//end else
		return (ret);
	}//end getPatternWrapper()
	
	
	public VolumeControl getMusicVolume() {
		return (this.musicVolume);
	}//end getMusicVolume()
	
	
	public VolumeControl getEffectsVolume() {
		return (this.effectsVolume);
	}//end getEffectsVolume()
	
	/**
	 * Add an effect starting relative to the beginning of the current
	 * row.  If relativeRowFromNow=0, the effect starts on the current
	 * row.  If relativeRowFromNow=1, the effect starts on the next row.
	 * The effect is placed on the channel with the least overlap.
	 */
	public void queueEffect(Note effect, int relativeRowFromNow, int rowDuration) {
		// Ties go to the earliest channel, since only a smaller overlap replaces it. With no
		// channels the effect is dropped. At row 10, from now 2, duration 4 spans rows 12 to 16.
		int dist = Integer.MAX_VALUE;
		LinkedEffects closest = null;
		int startPos = this.currentRow + relativeRowFromNow;
		int endPos = startPos + rowDuration;
		for (LinkedEffects le: this.linkedEffects) {
			int d = le.distance(startPos, endPos);
			if (d < dist) {
				dist = d;
				closest = le;
			}//end if
		}//end for
		
		if (closest != null)
			closest.queue(effect, startPos, endPos);
	}//end queueEffect()
	
	
	/**
	 * This runs once per row to move time to the designated row.
	 * This is called by the effect channels when a note is requested.
	 */
	void postRow(int newRow) {
		// Rows never go back. The same row again is a no-op, so advance() runs once per row
		// however many channels ask.
		if (newRow < this.currentRow)
			throw new IllegalStateException("Time warp");
		
		if (newRow <= this.currentRow)
			return;
		
		this.currentRow = newRow;
		
		//--- advance time
		for (LinkedEffects le: this.linkedEffects) {
			le.advance(newRow);
		}//end for
	}//end postRow()
	
	
	/**
	 * Effect Channel Implementation.
	 * This is a separate instance for each channel.
	 */
	class EChan implements EffectChannel {
		private final LinkedEffects effects;
		
		
		EChan(LinkedEffects e) {
			this.effects = e;
		}//end constructor()
		
		
		public void getEffect(Note note, int row) {
			// Time moves first, so nextNote belongs to this row: a note starting, SILENCE ending
			// one, or null when neither.
			postRow( row );
			note.set( this.effects.nextNote );
		}//end getEffect()
	}//end class(EChan)
	
	
	/**
	 * A node in the sorted linked list of queued notes.
	 */
	static class NoteLink {
		Note note;
		int startPos;
		int length;
		int endPos;
		NoteLink next;
		boolean playing;
		
		
		public void setup(Note n, int start, int length) {
			// Each link gets a new Note, so no two links share one.
			this.note = new Note();
			this.note.set( n );
			this.startPos = start;
			this.length = length;
			this.endPos = start + length;
		}//end setup()
		
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("{NoteLink:note=");
			sb.append(this.note).append(";start=")
			  .append(this.startPos).append(";endPos=")
			  .append(this.endPos).append(";len=")
			  .append(this.length).append("}");
			return (sb.toString());
		}//end toString()
	}//end class(NoteLink)
	
	
	/** Note used to stop a playing effect. */
	static final Note SILENCE = new Note();
	
	static {
		EffectFactory.createSilence(SILENCE);
	}
	
	
	/**
	 * The queued notes of a single effect channel, sorted by start row.
	 */
	static class LinkedEffects {
		final String name;
		NoteLink head;
		Note nextNote;
		
		
		LinkedEffects(String name) {
			this.name = name;
		}//end constructor()
		
		
		void advance(int currentRow) {
			// A playing head counts down once per call and, once below zero, is dropped with
			// SILENCE. With rows one by one, length 4 started on row S stops on S+5. A head whose
			// start has come then starts, less the rows already missed. If both happen in one
			// call, the new note replaces SILENCE.
			this.nextNote = null;
			if (this.head != null && this.head.playing &&
			    --this.head.length < 0) {
				System.out.println(this.name + ": stop note");
				this.nextNote = EffectManager.SILENCE;
				this.head = this.head.next;
			}//end if
			if (this.head != null && !this.head.playing &&
			    this.head.startPos <= currentRow) {
				this.nextNote = this.head.note;
				this.head.playing = true;
				this.head.length -= currentRow - this.head.startPos;
				System.out.println(this.name + ": next note = " +
					this.nextNote);
			}//end if
		}//end advance()
		
		
		/**
		 * Number of rows by which the given range overlaps the notes
		 * already queued around it.
		 */
		int distance(int startPos, int endPos) {
			// A note before ending at 14, the range 12 to 16, and a next note starting at 15 give
			// 2 + 1 = 3.
			int ret = 0;
			NoteLink prev = findNoteBefore(startPos, endPos);
			if (prev != null) {
				if (startPos < prev.endPos)
					ret += prev.endPos - startPos;
				NoteLink check = prev.next;
				if (check != null && endPos > check.startPos)
					ret += endPos - check.startPos;
			} else if (this.head != null &&
			    endPos > this.head.startPos) {
				ret += endPos - this.head.startPos;
			}//end else
			return (ret);
		}//end distance()
		
		
		void queue(Note note, int startPos, int endPos) {
			NoteLink prev = findNoteBefore(startPos, endPos);
			NoteLink newLink = new NoteLink();
			newLink.setup(note, startPos, endPos - startPos);
			if (prev == null) {
				newLink.next = this.head;
				this.head = newLink;
			} else {
				if (prev.next != null &&
				    prev.next.startPos == startPos) {
					// replace the note starting on the same row
					System.out.println("Effect Channel Overflow");
					newLink.next = prev.next.next;
				} else {
					newLink.next = prev.next;
				}//end else
				prev.next = newLink;
				// The earlier note and the new one have their end rows trimmed to stop before the
				// following start.
				if (prev.endPos > startPos)
					prev.endPos = startPos - 1;
			}//end else
			if (newLink.next != null &&
			    newLink.next.startPos < endPos)
				newLink.endPos = newLink.next.startPos - 1;
			System.out.println("queue: Channel link: " + this);
		}//end queue()
		
		
		/**
		 * Find the last queued note that starts before the given
		 * start row, or null if there is none.
		 */
		NoteLink findNoteBefore(int startPos, int endPos) {
			// Stops at the first note starting at or after startPos, or at one still running at
			// startPos.
			NoteLink current = null;
			NoteLink check = this.head;
			while (check != null) {
				if (check.startPos >= startPos)
					break;
				if (check.endPos > startPos) {
					current = check;
					break;
				}//end if
				current = check;
				check = check.next;
			}//end while
			return (current);
		}//end findNoteBefore()
		
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(this.name).append(":NextNote=")
			  .append(this.nextNote).append(";list=");
			if (this.head == null)
				sb.append("empty");
			else {
				int i = 0;
				for (NoteLink next = this.head; next != null;
				     next = next.next) {
					sb.append("[").append(i++).append(":")
					  .append(next).append("]");
				}//end for
			}//end else
			return (sb.toString());
		}//end toString()
	}//end class(LinkedEffects)
	
	
	public void setGlobalVolumeControl(GlobalVolumeControl volumeCtrl) {
		this.globalVolume = volumeCtrl;
	}//end setGlobalVolumeControl()
	
	
	protected void pushMusicVolume(int val) {
		// Module channels are 0 to expectedChannels - 1. setGlobalVolumeControl must have been
		// called first. Nothing is pushed before a pattern has been wrapped.
		for (int i=0; i<this.expectedChannels; i++) {
			this.globalVolume.getRawModuleVolume(i);
			this.globalVolume.getModuleVolumeControl(i).setVolume(val);
		}//end for
	}//end pushMusicVolume()
	
	
	protected void pushEffectVolume(int val) {
		// Effect channels come after the module's channels.
		for (int i=this.expectedChannels;
		     i<this.expectedChannels + getEffectChannelCount(); i++) {
			this.globalVolume.getModuleVolumeControl(i).setVolume(val);
		}//end for
	}//end pushEffectVolume()
	
	
	class MusicVolume extends SimpleVolumeControl {
		@Override
		public void setVolume(int val) {
			super.setVolume( val );
			pushMusicVolume( val );
		}//end setVolume()
	}//end class(MusicVolume)
	
	
	class EffectsVolume extends SimpleVolumeControl {
		@Override
		public void setVolume(int val) {
			super.setVolume( val );
			pushEffectVolume( val );
		}//end setVolume()
	}//end class(EffectsVolume)
}//end class(EffectManager)
