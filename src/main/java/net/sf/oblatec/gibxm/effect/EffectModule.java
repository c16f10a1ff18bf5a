/*
 * Wraps a parent Module and widens it with extra effect channels placed after the parent's own
 * channels. Most queries pass straight through to the parent, while channel count, initial
 * panning, per-channel volume and patterns are reworked here. Patterns are returned through the
 * EffectManager, which wraps them so that rows on the extra channels are filled from its effect
 * queue. Both channel counts are read once at construction, so they do not follow later changes in
 * the parent.
 */
package net.sf.oblatec.gibxm.effect;

import net.sf.oblatec.gibxm.control.SimpleVolumeControl;
import net.sf.oblatec.gibxm.song.Instrument;
import net.sf.oblatec.gibxm.song.InstrumentBank;
import net.sf.oblatec.gibxm.song.Module;
import net.sf.oblatec.gibxm.song.Pattern;

/**
 * This must allocate all space for all channels including the effect
 * channels.
 *
 */
public class EffectModule implements Module {
	private final EffectManager mgr;
	
	private final Module mod;
	
	private final int startEffectChannel;
	
	private final int totalChannels;
	
	
	public EffectModule(int effectChannelCount, Module parent) {
		this( new EffectManager(effectChannelCount),
		      parent );
	}//end constructor()
	
	
	public EffectModule(EffectManager em, Module parent) {
		this.mod = parent;
		this.mgr = em;
		// Effect channels are numbered from the parent's channel count: with a 4-channel parent
		// and 2 effect channels, indices 4 and 5 are effects and the total is 6.
		this.startEffectChannel = parent.get_num_channels();
		this.totalChannels =
			em.getEffectChannelCount() +
			this.startEffectChannel;
	}//end constructor()
	
	
	public int getChannelGain() {
		return (this.mod.getChannelGain());
	}//end getChannelGain()
	
	
	public int getDefaultSpeed() {
		return (this.mod.getDefaultSpeed());
	}//end getDefaultSpeed()
	
	
	public int getDefaultTempo() {
		return (this.mod.getDefaultTempo());
	}//end getDefaultTempo()
	
	
	public boolean getFastVolumeSlides() {
		return (this.mod.getFastVolumeSlides());
	}//end getFastVolumeSlides()
	
	
	public int getChannelVolume(int channelIndex) {
		// Music channels get the parent's volume scaled by the music control, e.g. mix(48, 32) =
		// 48*32/64 = 24, while effect channels take the effects volume unscaled.
		if (channelIndex < this.startEffectChannel)
			return (SimpleVolumeControl.mix(
				this.mod.getChannelVolume(channelIndex),
				this.mgr.getMusicVolume().getVolume()));
		else return (this.mgr.getEffectsVolume().getVolume());
	}//end getChannelVolume()
	
	
	public boolean getLinearPeriods() {
		return (this.mod.getLinearPeriods());
	}//end getLinearPeriods()
	
	
	public boolean getPal() {
		return (this.mod.getPal());
	}//end getPal()
	
	
	public int getRestartSequenceIndex() {
		return (this.mod.getRestartSequenceIndex());
	}//end getRestartSequenceIndex()
	
	
	public String getTitle() {
		return (this.mod.getTitle());
	}//end getTitle()
	
	
	public int get_initial_panning(int channel) {
		int ret;
		// Effect channels get a fixed panning of 128, and any index outside that range is passed
		// to the parent.
		if ((channel >= this.startEffectChannel) &&
		    (channel < this.totalChannels))
			ret = 128;
		else ret = this.mod.get_initial_panning(channel);
		return (ret);
	}//end get_initial_panning()
	
	
	public Instrument get_instrument(int instrument_index) {
		return (this.mod.get_instrument( instrument_index ));
	}//end get_instrument()
	
	
	/**
	 * The parent module's channels plus the effect channels.
	 */
	public int get_num_channels() {
		return (this.totalChannels);
	}//end get_num_channels()
	
	
	public int get_num_instruments() {
		return (this.mod.get_num_instruments());
	}//end get_num_instruments()
	
	
	public int get_num_patterns() {
		return (this.mod.get_num_patterns());
	}//end get_num_patterns()
	
	
	public Pattern get_pattern(int pattern_index) {
		// A null parent pattern comes back as null.
		return (this.mgr.getPatternWrapper(
			this.mod.get_pattern(pattern_index)));
	}//end get_pattern()
	
	
	public Pattern get_pattern_from_sequence(int sequence_index) {
		return (this.mgr.getPatternWrapper(
			this.mod.get_pattern_from_sequence(sequence_index)));
	}//end get_pattern_from_sequence()
	
	
	public int get_sequence_length() {
		return (this.mod.get_sequence_length());
	}//end get_sequence_length()
	
	
	public InstrumentBank getInstrumentBank() {
		return (this.mod.getInstrumentBank());
	}//end getInstrumentBank()
}//end class(EffectModule)
