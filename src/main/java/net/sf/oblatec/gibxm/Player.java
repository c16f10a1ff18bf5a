package net.sf.oblatec.gibxm;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import net.sf.oblatec.gibxm.control.GlobalVolumeControl;
import net.sf.oblatec.gibxm.control.VolumeControl;
import net.sf.oblatec.gibxm.effect.EffectManager;
import net.sf.oblatec.gibxm.effect.EffectModule;
import net.sf.oblatec.gibxm.event.EventListenerRegistry;
import net.sf.oblatec.gibxm.event.TickMixedEvent;
import net.sf.oblatec.gibxm.loader.InvalidFileFormatException;
import net.sf.oblatec.gibxm.loader.ModuleLoader;
import net.sf.oblatec.gibxm.song.Module;

/**
 * Plays modules on the sound card: a thread mixes them tick by tick
 * into a stereo line, and tells the tick listeners of each tick.
 */
public class Player {
	private final EffectManager effectManager;
	
	private final GlobalVolumeControl volume = new GlobalVolumeControl();
	
	private final GIBXM ibxm;
	
	private final SourceDataLine line;
	
	private final int sampleRate, bytesPerSample;
	
	private Thread thread;
	
	private volatile boolean playing;
	
	
	public Player(EffectManager effectManager, int sampleRate,
	int bitsPerSample) throws LineUnavailableException {
		this.effectManager = effectManager;
		this.sampleRate = sampleRate;
		// Whole bytes only, so 16 bits gives 2.
		this.bytesPerSample = bitsPerSample / 8;
		this.ibxm = new GIBXM(sampleRate);
		this.ibxm.setGlobalVolumeControl(this.volume);
		// Stereo, signed and little-endian, which the low-byte-first packing in mixLoop matches.
		AudioFormat format = new AudioFormat(sampleRate, bitsPerSample, 2,
			true, false);
		this.line = AudioSystem.getSourceDataLine(format);
		// The line buffer holds a quarter second: 11025 frames at 44100 Hz.
		this.line.open(format, sampleRate / 4 * format.getFrameSize());
	}//end constructor()
	
	
	public static Module load_module(InputStream in) throws IOException,
	InvalidFileFormatException {
		return (ModuleLoader.load(in));
	}//end load_module()
	
	
	/**
	 * Play the module from its start, through the effect manager, whose
	 * volumes are mixed in through this player's volume control.
	 */
	public void set_module(Module module) {
		EffectModule m = new EffectModule(this.effectManager, module);
		// Locked on the sequencer, like its own synchronized methods, so the mix thread never
		// ticks between these steps.
		synchronized (this.ibxm) {
			// The master volume is read before setChannelCount and set again after, so the user's
			// level is kept across the change.
			VolumeControl master = this.volume.getMasterUserVolumeControl();
			int v = master.getVolume();
			this.volume.setChannelCount(m.get_num_channels());
			master.setVolume(v);
			this.effectManager.setGlobalVolumeControl(this.volume);
			this.ibxm.set_module(m);
		}//end synchronized
	}//end set_module()
	
	
	public void set_loop(boolean loop) {
		this.ibxm.set_loop(loop);
	}//end set_loop()
	
	
	/** The master volume, 0-64, over all channels. */
	public VolumeControl getVolumeControl() {
		return (this.volume.getMasterUserVolumeControl());
	}//end getVolumeControl()
	
	
	public EventListenerRegistry getEventListenerRegistry() {
		return (this.ibxm.getEventListenerRegistry());
	}//end getEventListenerRegistry()
	
	
	/** Start playing, silence until a module is set; no-op if playing. */
	public synchronized void play() {
		if (this.thread != null)
			return;
		this.playing = true;
		this.line.start();
		this.thread = new Thread("gibxm player") {
			@Override
			public void run() {
				mixLoop();
			}//end run()
		};
		// A daemon thread does not keep the JVM alive.
		this.thread.setDaemon(true);
		this.thread.start();
	}//end play()
	
	
	/** Stop playing, dropping what the line still holds. */
	public void stop() {
		Thread t;
		synchronized (this) {
			t = this.thread;
			this.thread = null;
			this.playing = false;
		}//end synchronized
		if (t == null)
			return;
		this.line.stop();
		this.line.flush();
		// If called from the player thread itself, such as from a tick listener, join would wait
		// forever.
		if (t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}//end catch
		}//end if
		// Flushed again to drop a write the loop made before it saw that playing was false.
		this.line.flush();
	}//end stop()
	
	
	private void mixLoop() {
		int[] mix = new int[this.ibxm.get_mix_buffer_length()];
		int[] mono = new int[mix.length / 2];
		byte[] out = new byte[mix.length * this.bytesPerSample];
		while (this.playing) {
			int frames = this.ibxm.mix_tick(mix);
			int o = 0;
			for (int i=0; i<frames * 2; i++) {
				// the 16-bit mix at the line's sample size, low byte first
				int v = (this.bytesPerSample == 1) ? mix[i] >> 8 :
					mix[i] << 8 * (this.bytesPerSample - 2);
				// For 24 bits, 0x1234 becomes 0x123400 and goes out as 00 34 12.
				for (int b=0; b<this.bytesPerSample; b++)
					out[o++] = (byte) (v >> 8 * b);
			}//end for(i)
			this.line.write(out, 0, o);
			for (int i=0; i<frames; i++)
				mono[i] = (mix[2 * i] + mix[2 * i + 1]) / 2;
			this.ibxm.getEventListenerRegistry().fireTickMixed(
				new TickMixedEvent(this, mono, frames, this.sampleRate));
		}//end while
	}//end mixLoop()
}//end class
