package net.sf.oblatec.gibxm.song;

/**
 * One cell of a pattern.  The volume column is held as FastTracker 2
 * writes it: 0x10-0x50 set the volume 0-64, higher values are volume
 * column effects, 0 is empty.
 */
public class Note {
	/** Key number: 0 none, 1-96 from C-0, {@link #KEY_OFF}. */
	public int key;
	
	/** Instrument, or null when the note names none. */
	public Instrument inst;
	
	public int volumeColumn;
	
	/**
	 * Effect: FastTracker 2 numbering (0x0-0x21, MOD's 0x0-0xF among
	 * them), or {@link #S3M_EFFECT} plus Scream Tracker 3's
	 * letter number (A = 1).
	 */
	public int effect;
	
	public int effectParam;
	
	public static final int KEY_OFF = 97;
	
	/**
	 * Lies above every FastTracker 2 number (0x0-0x21), so both sets share one field: S3M's A is
	 * 0x81.
	 */
	public static final int S3M_EFFECT = 0x80;
	
	
	/**
	 * Copy the given note, or clear this one when it is null.
	 */
	public void set(Note note) {
		if (note == null)
			set(0, null, -1, 0, 0);
		else {
			this.key = note.key;
			this.inst = note.inst;
			this.volumeColumn = note.volumeColumn;
			this.effect = note.effect;
			this.effectParam = note.effectParam;
		}//end else
	}//end set()
	
	
	/**
	 * @param volume
	 *	0-64 to set the volume, below 0 for none
	 */
	public void set(int key, Instrument inst, int volume, int effect,
	int effectParam) {
		this.key = key;
		this.inst = inst;
		// Volume 0 gives 0x10 and 64 gives 0x50. Volumes above 64 would land among the volume
		// column effects, so callers keep to 0-64.
		this.volumeColumn = (volume < 0) ? 0 : 0x10 + volume;
		this.effect = effect;
		this.effectParam = effectParam;
	}//end set()
	
	
	@Override
	public String toString() {
		// Volume, effect and parameter print in hex, as trackers show them.
		StringBuilder sb = new StringBuilder("{Note:key=");
		sb.append(this.key).append(";inst=").append(this.inst)
		  .append(";vol=").append(Integer.toHexString(this.volumeColumn))
		  .append(";fx=").append(Integer.toHexString(this.effect))
		  .append(";param=")
		  .append(Integer.toHexString(this.effectParam)).append("}");
		return (sb.toString());
	}//end toString()
}//end class
