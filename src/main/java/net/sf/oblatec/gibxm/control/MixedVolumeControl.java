package net.sf.oblatec.gibxm.control;

/**
 * This aggregates two volume controls into a single one.  This contains
 * a user volume control and a module volume control and calculates
 * the mixed result.
 *
 */
public class MixedVolumeControl {
	private int userVolume, modlVolume, mixedVolume;
	
	private final UserVolumeControl userControl;
	private final ModVolumeControl modControl;
	
	
	public MixedVolumeControl() {
		this( 64, 64 );
	}//end constructor()
	
	/**
	 * The starting volumes are not clipped, and mix() expects 0 to 64, so pass values in that
	 * range.
	 */
	public MixedVolumeControl(int user, int modGlobal) {
		this.userControl = new UserVolumeControl();
		this.modControl = new ModVolumeControl();
		
		this.userVolume = user;
		this.modlVolume = modGlobal;
		
		mix();
	}//end constructor()
	
	
	/**
	 * Determine the mixed volume.
	 *
	 * @return mixed user's and module's volume;
	 *	this is the overall volume to be used.
	 */
	public int getMixedVolume() {
		return mixedVolume;
	}//end getMixedVolume()
	
	public int getUserVolume() {
		return (this.userVolume);
	}//end getUserVolume()
	
	
	public VolumeControl getUserVolumeControl() {
		return (this.userControl);
	}//end getUserVolumeControl()
	
	
	public VolumeControl getModuleVolumeControl() {
		return (this.modControl);
	}//end getModuleVolumeControl()
	
	
	/**
	 * Runs after every change so getMixedVolume stays current: user 32 and module 48 give 32 * 48
	 * / 64 = 24.
	 */
	void mix() {
		this.mixedVolume =
			SimpleVolumeControl.mix(userVolume, modlVolume);
	}//end mix()
	
	
	void setUserVol(int v) {
		this.userVolume = SimpleVolumeControl.clip(v);
		mix();
	}//end setUserVol()
	
	
	void setModVol(int v) {
		this.modlVolume = SimpleVolumeControl.clip(v);
		mix();
	}//end setModVol()
	
	
	int getRawModVol() {
		return (this.modlVolume);
	}//end getRawModVol()
	
	
	/**
	 * Views over this object's fields. Setting either one clips the value, then remixes.
	 */
	protected class UserVolumeControl implements VolumeControl {
		public int getVolume() {
			return getUserVolume();
		}//end getVolume()
		
		public void setVolume(int vol) {
			setUserVol(vol);
		}//end setVolume()
		
	}//end class
	
	protected class ModVolumeControl implements VolumeControl {
		public int getVolume() {
			return getRawModVol();
		}//end getVolume()
		
		public void setVolume(int vol) {
			setModVol(vol);
		}//end setVolume()
		
	}//end class
}//end class
