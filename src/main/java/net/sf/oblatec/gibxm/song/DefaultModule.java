package net.sf.oblatec.gibxm.song;

/**
 * A module as a loader reads it from a file.
 */
public class DefaultModule implements Module {
	public String title = "";
	
	public boolean linearPeriods, fastVolumeSlides, pal;
	
	/**
	 * 32768 unless the loader sets its own; MOD and XM set 12288.
	 */
	public int channelGain = 1 << 15;
	
	public int defaultSpeed = 6, defaultTempo = 125;
	
	public int restartSequenceIndex;
	
	/** Per channel: panning 0-255 and volume 0-64. */
	public int[] initialPanning, channelVolume;
	
	/** Pattern number at each sequence position. */
	public int[] sequence = new int[0];
	
	public Pattern[] patterns = new Pattern[0];
	
	/**
	 * Starts as an empty bank, so it is never null.
	 */
	private InstrumentBank instruments = new InstrumentBank(new Instrument[0]);
	
	
	public DefaultModule(int channels) {
		this.initialPanning = new int[channels];
		this.channelVolume = new int[channels];
		// Every channel starts centred at 128 and at full volume 64 until the loader says
		// otherwise.
		for (int i=0; i<channels; i++) {
			this.initialPanning[i] = 128;
			this.channelVolume[i] = 64;
		}//end for(i)
	}//end constructor()
	
	
	/**
	 * Sets the instruments, and points every pattern at them: set the
	 * patterns first.
	 */
	public void setInstruments(Instrument[] instruments) {
		// Patterns set after this call never see the instruments, so the loaders call it last.
		this.instruments = new InstrumentBank(instruments);
		for (Pattern p: this.patterns)
			p.setInstruments(this.instruments);
	}//end setInstruments()
	
	
	public String getTitle() {
		return (this.title);
	}//end getTitle()
	
	
	public boolean getLinearPeriods() {
		return (this.linearPeriods);
	}//end getLinearPeriods()
	
	
	public boolean getFastVolumeSlides() {
		return (this.fastVolumeSlides);
	}//end getFastVolumeSlides()
	
	
	public boolean getPal() {
		return (this.pal);
	}//end getPal()
	
	
	public int getChannelGain() {
		return (this.channelGain);
	}//end getChannelGain()
	
	
	public int getChannelVolume(int channelIndex) {
		return (this.channelVolume[channelIndex]);
	}//end getChannelVolume()
	
	
	public int getDefaultSpeed() {
		return (this.defaultSpeed);
	}//end getDefaultSpeed()
	
	
	public int getDefaultTempo() {
		return (this.defaultTempo);
	}//end getDefaultTempo()
	
	
	public int getRestartSequenceIndex() {
		return (this.restartSequenceIndex);
	}//end getRestartSequenceIndex()
	
	
	public int get_initial_panning(int channel) {
		return (this.initialPanning[channel]);
	}//end get_initial_panning()
	
	
	public int get_num_channels() {
		// Fixed when the module is built, from the length of the panning array.
		return (this.initialPanning.length);
	}//end get_num_channels()
	
	
	public int get_num_instruments() {
		return (this.instruments.size());
	}//end get_num_instruments()
	
	
	public int get_num_patterns() {
		return (this.patterns.length);
	}//end get_num_patterns()
	
	
	public int get_sequence_length() {
		return (this.sequence.length);
	}//end get_sequence_length()
	
	
	public Pattern get_pattern_from_sequence(int sequence_index) {
		// Null for a position out of range, and for one naming a pattern that does not exist.
		if (sequence_index < 0 || sequence_index >= this.sequence.length)
			return (null);
		return (get_pattern(this.sequence[sequence_index]));
	}//end get_pattern_from_sequence()
	
	
	public Pattern get_pattern(int pattern_index) {
		if (pattern_index < 0 || pattern_index >= this.patterns.length)
			return (null);
		return (this.patterns[pattern_index]);
	}//end get_pattern()
	
	
	public Instrument get_instrument(int instrument_index) {
		return (this.instruments.get(instrument_index));
	}//end get_instrument()
	
	
	public InstrumentBank getInstrumentBank() {
		return (this.instruments);
	}//end getInstrumentBank()
}//end class
