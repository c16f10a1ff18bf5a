package net.sf.oblatec.gibxm.song;

/**
 * The instruments of a module, by number; 1 is the first.
 */
public class InstrumentBank {
	private final Instrument[] instruments;
	
	
	public InstrumentBank(Instrument[] instruments) {
		this.instruments = instruments;
		for (int i=0; i<instruments.length; i++) {
			// The number is written into each instrument itself, so an instrument placed in two
			// banks keeps the number from the last one built.
			instruments[i].index = i + 1;
		}//end for(i)
	}//end constructor()
	
	
	public int size() {
		return (this.instruments.length);
	}//end size()
	
	
	/** The instrument with the given number, or null for none. */
	public Instrument get(int index) {
		// Numbers start at 1, so 0 and anything past the count give null rather than an array
		// error.
		if (index < 1 || index > this.instruments.length)
			return (null);
		return (this.instruments[index - 1]);
	}//end get()
}//end class
