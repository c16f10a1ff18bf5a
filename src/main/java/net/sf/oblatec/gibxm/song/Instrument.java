package net.sf.oblatec.gibxm.song;

/**
 * An instrument: the samples it plays by key, its envelopes and
 * vibrato.  MOD and S3M instruments hold one sample.
 */
public class Instrument {
	public String name = "";
	
	/** Its number in the module, 1 being the first. */
	public int index;
	
	/**
	 * One sample, and every keyToSample entry 0, so every key plays it until a loader sets more.
	 */
	public Sample[] samples = { new Sample() };
	
	/** Index into {@link #samples} for keys 1-96, at key - 1. */
	public int[] keyToSample = new int[96];
	
	public Envelope volumeEnvelope = new Envelope();
	
	public Envelope panningEnvelope = new Envelope();
	
	/** Volume fade after key off, subtracted from 32768 each tick. */
	public int volumeFadeOut;
	
	public int vibratoType, vibratoSweep, vibratoDepth, vibratoRate;
	
	
	public Sample getSample(int key) {
		// An out-of-range key uses key 1's mapping.
		if (key < 1 || key > this.keyToSample.length)
			key = 1;
		int s = this.keyToSample[key - 1];
		// A mapping past the samples gives null: no sample for that key.
		return (s < this.samples.length ? this.samples[s] : null);
	}//end getSample()
	
	
	@Override
	public String toString() {
		return ("{Instrument:" + this.index + ":" + this.name + "}");
	}//end toString()
}//end class
