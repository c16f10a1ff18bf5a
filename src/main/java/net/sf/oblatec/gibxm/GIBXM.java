package net.sf.oblatec.gibxm;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.sf.oblatec.gibxm.control.GlobalVolumeControl;
import net.sf.oblatec.gibxm.event.EventListenerRegistry;
import net.sf.oblatec.gibxm.event.PatternChangeEvent;
import net.sf.oblatec.gibxm.song.Module;
import net.sf.oblatec.gibxm.song.Note;
import net.sf.oblatec.gibxm.song.Pattern;

/**
 * The sequencer and mixer: plays a module tick by tick into a buffer.
 * <p>
 * The pattern of each sequence position is asked of the module with
 * {@link Module#get_pattern_from_sequence} when play reaches that
 * position, the first when the module is set; a null pattern is
 * silence, and play stays there.
 */
public class GIBXM {
	/** Amiga clocks for periods times four. */
	private static final double PAL_CLOCK = 7093789.2 * 2,
		NTSC_CLOCK = 8363.0 * 1712;
	
	final int sampleRate;
	
	private final EventListenerRegistry registry =
		new EventListenerRegistry();
	
	private final Note note = new Note();
	
	private Module module;
	
	private GlobalVolumeControl volumeControl;
	
	Channel[] channels = new Channel[0];
	
	private Pattern pattern;
	
	private boolean loop, ended, calculating;
	
	/** (sequence position, row) entered, while calculating. */
	private final Set<Integer> entered = new HashSet<Integer>();
	
	boolean linear, pal, fastVolumeSlides;
	
	int speed, tempo, globalVolume, row;
	
	private int sequenceIndex, tickInRow, delay;
	
	/** What the row asks of the sequence, -1 for nothing. */
	private int jumpTo, breakTo, loopTo, delayTo;
	
	
	public GIBXM(int sampleRate) {
		this.sampleRate = sampleRate;
		this.speed = 6;
		this.tempo = 125;
	}//end constructor()
	
	
	public EventListenerRegistry getEventListenerRegistry() {
		return (this.registry);
	}//end getEventListenerRegistry()
	
	
	/**
	 * The per channel user volumes to mix with; null for none.
	 */
	public synchronized void setGlobalVolumeControl(
	GlobalVolumeControl volumeControl) {
		this.volumeControl = volumeControl;
	}//end setGlobalVolumeControl()
	
	
	/**
	 * Whether play goes back to the module's restart position at the end
	 * of the song; otherwise it falls silent there.
	 */
	public synchronized void set_loop(boolean loop) {
		this.loop = loop;
	}//end set_loop()
	
	
	/**
	 * Play the given module from its start.  Its first pattern is asked
	 * for now.
	 */
	public synchronized void set_module(Module module) {
		this.module = module;
		this.linear = module.getLinearPeriods();
		this.pal = module.getPal();
		this.fastVolumeSlides = module.getFastVolumeSlides();
		// At least one tick a row, because tick() takes the tick modulo the speed.
		this.speed = Math.max(1, module.getDefaultSpeed());
		// The tempo floor of 32 bounds the tick length that get_mix_buffer_length() allows for.
		this.tempo = Math.max(32, module.getDefaultTempo());
		this.globalVolume = 64;
		this.channels = new Channel[module.get_num_channels()];
		for (int i=0; i<this.channels.length; i++) {
			this.channels[i] = new Channel(this, i,
				module.get_initial_panning(i));
		}//end for(i)
		this.ended = false;
		this.tickInRow = this.delay = 0;
		this.entered.clear();
		// While calculating, this records the start in entered, so coming back to it ends the run.
		enter(0, 0, false);
	}//end set_module()
	
	
	/**
	 * Run the song once without sound, from its start to its end or
	 * until it loops, firing the pattern changes on the way; then set it
	 * back to its start.
	 *
	 * @return the song's length in samples
	 */
	public synchronized int calculate_song_duration() {
		if (this.module == null)
			return (0);
		// Set before set_module() so the start is recorded; cleared before the second set_module()
		// so that normal play starts afresh.
		this.calculating = true;
		set_module(this.module);
		int duration = 0;
		while (!this.ended) {
			tick();
			duration += getTickLength();
		}//end while
		this.calculating = false;
		set_module(this.module);
		return (duration);
	}//end calculate_song_duration()
	
	
	/** Room {@link #mix_tick} needs: the longest tick, in stereo. */
	public int get_mix_buffer_length() {
		// A tick is sampleRate*5/(2*tempo) frames, longest at tempo 32. At 48000 Hz that is 3750
		// frames, so (3750 + 1) * 2 = 7502 ints.
		return ((this.sampleRate * 5 / 64 + 1) * 2);
	}//end get_mix_buffer_length()
	
	
	/**
	 * Play the next tick into the buffer: left and right interleaved,
	 * clipped to 16 bits.
	 *
	 * @return the number of sample frames mixed
	 */
	public synchronized int mix_tick(int[] buffer) {
		tick();
		int frames = getTickLength();
		// Only this tick's frames are cleared and clipped. The buffer must hold at least
		// get_mix_buffer_length() ints.
		Arrays.fill(buffer, 0, frames * 2, 0);
		for (Channel c: this.channels)
			c.mix(buffer, frames);
		for (int i=0; i<frames * 2; i++) {
			if (buffer[i] > 32767)
				buffer[i] = 32767;
			else if (buffer[i] < -32768)
				buffer[i] = -32768;
		}//end for(i)
		return (frames);
	}//end mix_tick()
	
	
	private int getTickLength() {
		// 2.5 seconds over the tempo: at 48000 Hz and tempo 125, 240000 / 250 = 960 frames.
		return (this.sampleRate * 5 / (2 * this.tempo));
	}//end getTickLength()
	
	
	private void tick() {
		if (this.module == null)
			return;
		if (this.ended)
			return;
		if (this.tickInRow == 0)
			row();
		else {
			// Under a pattern delay the count runs from 0 again every speed ticks, but only the
			// row's first tick calls row().
			for (Channel c: this.channels)
				c.tick(this.tickInRow % this.speed);
		}//end else
		for (Channel c: this.channels)
			c.update();
		// A row lasts speed ticks, once more for each delayed repeat: speed 6 with delay 2 gives
		// 18 ticks.
		if (++this.tickInRow >= this.speed * (1 + this.delay)) {
			this.tickInRow = this.delay = 0;
			nextRow();
		}//end if
	}//end tick()
	
	
	private void row() {
		this.jumpTo = this.breakTo = this.loopTo = this.delayTo = -1;
		for (int c=0; c<this.channels.length; c++) {
			if (this.pattern == null)
				this.channels[c].cut();
			else {
				this.pattern.get_note(this.note, this.row, c);
				this.channels[c].row(this.note);
			}//end else
		}//end for(c)
		// Only a positive delay counts, and patternDelay keeps the first request of the row.
		if (this.delayTo > 0)
			this.delay = this.delayTo;
	}//end row()
	
	
	private void nextRow() {
		// With no pattern, play stays put until a new module is set.
		if (this.pattern == null)
			return;
		// A pattern loop wins over a jump or break. A jump alone starts its position at row 0, and
		// a break alone goes to the next position.
		if (this.loopTo >= 0)
			this.row = this.loopTo;
		else if (this.jumpTo >= 0 || this.breakTo >= 0)
			enter(this.jumpTo >= 0 ? this.jumpTo : this.sequenceIndex + 1,
				Math.max(this.breakTo, 0), true);
		else if (this.row + 1 < this.pattern.getRowCount())
			this.row++;
		else enter(this.sequenceIndex + 1, 0, true);
	}//end nextRow()
	
	
	/**
	 * Move play to a sequence position and row, asking the module for
	 * the pattern there.
	 */
	private void enter(int index, int row, boolean fire) {
		if (index < 0 || index >= this.module.get_sequence_length()) {
			// While calculating, the end of the sequence always ends the run, whether looping or
			// not.
			if (this.calculating || !this.loop) {
				if (fire)
					this.registry.firePatternChanged(new PatternChangeEvent(
						this, this.module.get_pattern_from_sequence(index)));
				this.ended = true;
				for (Channel c: this.channels)
					c.cut();
				return;
			}//end if
			// A restart position out of range falls back to 0.
			index = this.module.getRestartSequenceIndex();
			if (index < 0 || index >= this.module.get_sequence_length())
				index = 0;
			row = 0;
		}//end if
		boolean looped = this.calculating &&
			!this.entered.add(index * 1024 + row);
		this.sequenceIndex = index;
		this.pattern = this.module.get_pattern_from_sequence(index);
		// A break past the pattern's end starts it at row 0.
		this.row = (this.pattern != null &&
			row < this.pattern.getRowCount()) ? row : 0;
		for (Channel c: this.channels)
			c.loopRowReset();
		if (fire)
			this.registry.firePatternChanged(
				new PatternChangeEvent(this, this.pattern));
		// A null pattern would hold play there forever, so it also ends a calculation.
		if (looped || (this.calculating && this.pattern == null))
			this.ended = true;
	}//end enter()
	
	
	void jump(int index) {
		this.jumpTo = index;
	}//end jump()
	
	
	void patternBreak(int row) {
		this.breakTo = row;
	}//end patternBreak()
	
	
	void patternLoop(int row) {
		this.loopTo = row;
	}//end patternLoop()
	
	
	/** Repeat the row this many times more; the first on a row counts. */
	void patternDelay(int rows) {
		if (this.delayTo < 0)
			this.delayTo = rows;
	}//end patternDelay()
	
	
	/**
	 * The share of a channel's full volume that the song's global
	 * volume, the module's channel volume and gain, and the user's
	 * volume leave it.
	 */
	double channelScale(int channel) {
		int user = (this.volumeControl == null) ? 64 :
			this.volumeControl.getChannelVolume(channel);
		// Each share is out of 64 and the gain out of 32768, so all at 64 with gain 32768 gives
		// 1.0.
		return (this.globalVolume / 64.0 *
			this.module.getChannelVolume(channel) / 64.0 * user / 64.0 *
			this.module.getChannelGain() / 32768.0);
	}//end channelScale()
	
	
	/** Frequency in Hz of a period, raised by some semitones. */
	double frequency(int period, int semitones) {
		// Linear periods: period 4608 is 8363 Hz, 768 units make an octave and 64 make a semitone.
		if (this.linear)
			return (8363 * Math.pow(2, (4608 - period + semitones * 64) /
				768.0));
		// Amiga periods: the clock over the period, at least 1 to avoid dividing by zero. Each
		// semitone multiplies by 2^(1/12).
		return ((this.pal ? PAL_CLOCK : NTSC_CLOCK) / Math.max(period, 1) *
			Math.pow(2, semitones / 12.0));
	}//end frequency()
}//end class
