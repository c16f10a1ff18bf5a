package net.sf.oblatec.gibxm.control;

/**
 * This provides user accessible and modifiable access to each channel's
 * volume.  Note that the relationship between the user-set volume and
 * the pattern set volume is as follows:
 * <ol>
 * <li>The user volume is set.</li>
 * <li>A pattern volume is then computed as follows for each channel:
 *     <pre>PatternVolume * UserVolume / 64</pre></li>
 * <li>This value is used in playback of channel waves.</li>
 * </ol>
 *
 * Note also that subclasses can get direct access to the pattern
 * volume via {@link #getRawModuleVolume}.
 */
public class GlobalVolumeControl {
	private MixedVolumeControl[] channelVolume;
	private final MasterVolumeControl master;
	
	
	/**
	 * Defaults to one channel with both the user and the module volume at the 0x40 maximum.
	 */
	public GlobalVolumeControl() {
		this( 1, 0x40, 0x40 );
	}//end constructor()
	
	
	public GlobalVolumeControl(int channelCount, int user,
	int modGlobal) {
		this.channelVolume = new MixedVolumeControl[channelCount];
		
		for (int i=0; i<channelCount; i++) {
			this.channelVolume[i] = new MixedVolumeControl(user,
				modGlobal);
		}//end for(i)
		
		// The master control reads and writes this instance's current channel array, so it follows
		// later setChannelCount calls.
		this.master = new MasterVolumeControl();
	}//end constructor()
	
	
	/**
	 * Determine the mixed volume for a given channel.
	 *
	 * @return the user's volume mixed with the module's volume,
	 *	from 0-64.
	 */
	public int getChannelVolume(int channel) {
		// The channel must be in 0 to count-1; any other index throws
		// ArrayIndexOutOfBoundsException.
		return (channelVolume[channel].getMixedVolume());
	}//end getChannelVolume()
	
	
	/**
	 * Determine the module's volume for this channel.
	 * Allows the module to override the user's volume preference
	 * for the associated channel.
	 * <p>
	 * If the module does not use the module volume control, this
	 * value should be 0x40.
	 *
	 * @return volume associated with this channel.
	 */
	public int getRawModuleVolume(int channel) {
		return (channelVolume[channel].getRawModVol());
	}//end getRawModuleVolume()
	
	
	/**
	 * Override this to return your own master volume control.
	 *
	 * @return an implementation of the interface VolumeControl.
	 */
	public VolumeControl getMasterUserVolumeControl() {
		return (master);
	}//end getMasterUserVolumeControl()
	
	
	/**
	 * Existing channels keep their module and user volumes. Added channels start with
	 * MixedVolumeControl defaults. Shrinking drops the trailing channels.
	 */
	public void setChannelCount(int count) {
		MixedVolumeControl[] newChannels =
			new MixedVolumeControl[count];
		for (int i=0; i<count; i++) {
			newChannels[i] = new MixedVolumeControl();
			if (i < this.channelVolume.length) {
				newChannels[i].setModVol(
					channelVolume[i].getRawModVol());
				newChannels[i].setUserVol(
					channelVolume[i].getUserVolume());
			}//end if
		}//end for(i)
		
		this.channelVolume = newChannels;
	}//end setChannelCount()
	
	
	public VolumeControl getUserVolumeControl(int channelIndex) {
		return (this.channelVolume[channelIndex].getUserVolumeControl());
	}//end getUserVolumeControl()
	
	
	public VolumeControl getModuleVolumeControl(int channelIndex) {
		return (this.channelVolume[channelIndex].getModuleVolumeControl());
	}//end getModuleVolumeControl()
	
	
	/**
	 * Collect the overall user volume information as the average of
	 * all user set volumes.
	 */
	int getAverageUserVolume() {
		// Summed in a long so that many channels cannot overflow before the division.
		long volume = 0;
		for (MixedVolumeControl mvc: this.channelVolume)
			volume += mvc.getUserVolume();
		
		// Integer division truncates, so volumes 64 and 63 average to 63. An empty channel array
		// throws ArithmeticException here.
		return ((int) (volume / this.channelVolume.length));
	}//end getAverageUserVolume()
	
	
	void setAllUserVolume(int vol) {
		for (MixedVolumeControl mvc: this.channelVolume)
			mvc.setUserVol(vol);
	}//end setAllUserVolume()
	
	
	/**
	 * This represents the collection of all channel volume settings to
	 * be applied as one.  Reading returns the average user volume;
	 * setting assigns the same user volume to every channel.
	 */
	protected class MasterVolumeControl implements VolumeControl {
		public int getVolume() {
			return (getAverageUserVolume());
		}//end getVolume()
		
		
		public void setVolume(int vol) {
			setAllUserVolume(vol);
		}//end setVolume()
	}//end class
	
}//end class
