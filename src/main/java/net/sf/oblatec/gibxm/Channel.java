package net.sf.oblatec.gibxm;

import net.sf.oblatec.gibxm.song.Envelope;
import net.sf.oblatec.gibxm.song.Instrument;
import net.sf.oblatec.gibxm.song.Note;
import net.sf.oblatec.gibxm.song.Sample;

/**
 * One channel of the sequencer: the note it plays, the effects acting on
 * it and its place in the sample.
 * <p>
 * Periods are Amiga periods times four (key 49 at the reference pitch
 * is 1712) or, with linear periods, FastTracker 2's 1/64 semitones
 * (key 49 is 4608); slides move them by four a step, extra fine slides
 * by one.
 */
class Channel {
	/**
	 * One cycle in 64 steps with amplitude 255: SINE[16] is 255 and SINE[48] is -255.
	 */
	private static final int[] SINE = new int[64];
	
	static {
		for (int i=0; i<64; i++)
			SINE[i] = (int) Math.round(Math.sin(i * Math.PI / 32) * 255);
	}
	
	private final GIBXM ibxm;
	
	private final int index;
	
	private Instrument instrument;
	
	private Sample sample;
	
	private int key, fineTune, period, targetPeriod, volume, panning;
	
	private boolean keyOn;
	
	private int fadeVolume, volEnvTick, panEnvTick, autoVibTick, autoVibPos;
	
	/** Sample data playing and its loop; positions past a ping-pong
	 * loop's end run backwards through it. */
	private short[] data;
	
	/**
	 * frac is a 15-bit fraction of pos. For a ping-pong loop, end covers the loop twice.
	 */
	private int loopStart, loopLength, end, pos, frac;
	
	private boolean pingPong, playing;
	
	/** The row's note, and one that waits for its delay tick. */
	private final Note note = new Note(), delayed = new Note();
	
	private int delayTick;
	
	private boolean triggered, mute;
	
	/** Set by the effects for the current tick. */
	private int vibratoAdd, tremoloAdd, arpeggioAdd;
	
	/** Effect parameters remembered for a parameter of 0. */
	private int portaUp, portaDown, portaSpeed, volSlide, offset, fineUp,
		fineDown, fineVolUp, fineVolDown, extraUp, extraDown, globalSlide,
		panSlide, retrig, tremor, s3mMemory;
	
	private int vibSpeed, vibDepth, vibPos, vibWave, tremSpeed, tremDepth,
		tremPos, tremWave, retrigCount, tremorCount, loopRow, loopCount;
	
	/** The result of the tick, for mixing. */
	double frequency;
	
	int leftGain, rightGain, step;
	
	
	Channel(GIBXM ibxm, int index, int panning) {
		this.ibxm = ibxm;
		this.index = index;
		this.panning = panning;
	}//end constructor()
	
	
	/**
	 * Tick 0 of a row: the row's note and the first tick of its effects.
	 */
	void row(Note n) {
		this.note.set(n);
		this.vibratoAdd = this.tremoloAdd = this.arpeggioAdd = 0;
		this.mute = this.triggered = false;
		this.delayTick = -1;
		int fx = n.effect, p = n.effectParam;
		// EDx or S3M SDx with x > 0 holds the note until tick x. With x = 0 the note triggers now.
		// delayTick -1 means no delay.
		if ((fx == 0xE || fx == Note.S3M_EFFECT + 19) && (p >> 4) == 0xD &&
		    (p & 0xF) > 0) {
			this.delayed.set(n);
			this.delayTick = p & 0xF;
		} else trigger(n);
		tick(0);
		// Cleared after tick 0. The effects that read it do so only on tick 0.
		this.triggered = false;
	}//end row()
	
	
	/** Silence the channel. */
	void cut() {
		this.playing = false;
	}//end cut()
	
	
	void loopRowReset() {
		this.loopRow = 0;
	}//end loopRowReset()
	
	
	private boolean isTonePorta(Note n) {
		return (n.effect == 0x3 || n.effect == 0x5 ||
			n.effect == Note.S3M_EFFECT + 7 ||
			n.effect == Note.S3M_EFFECT + 12 || n.volumeColumn >= 0xF0);
	}//end isTonePorta()
	
	
	private void trigger(Note n) {
		if (n.inst != null)
			this.instrument = n.inst;
		if (n.key == Note.KEY_OFF)
			keyOff();
		else if (n.key > 0) {
			// Tone portamento on a sounding sample only sets the target; the note is not
			// restarted. Without a sample it falls through to a normal trigger.
			if (isTonePorta(n) && this.sample != null)
				this.targetPeriod = calcPeriod(n.key);
			else {
				this.key = n.key;
				this.sample = (this.instrument == null) ? null :
					this.instrument.getSample(this.key);
				if (this.sample != null)
					this.fineTune = this.sample.fineTune;
				start(0);
				this.period = this.targetPeriod = calcPeriod(this.key);
				// Waveforms 4 and up keep their position across notes.
				if (this.vibWave < 4)
					this.vibPos = 0;
				if (this.tremWave < 4)
					this.tremPos = 0;
				this.retrigCount = this.tremorCount = 0;
				this.triggered = true;
				restartEnvelopes();
			}//end else
		}//end else if
		// An instrument resets volume, panning and envelopes even without a key. It uses this.key,
		// which tone portamento leaves at the previous note.
		if (n.inst != null && n.key != Note.KEY_OFF) {
			Sample s = n.inst.getSample(this.key);
			if (s != null) {
				this.volume = s.volume;
				if (s.panning >= 0)
					this.panning = s.panning;
			}//end if
			restartEnvelopes();
		}//end if
		// Volume column values 0x10 to 0x50 set volume 0 to 64.
		if (n.volumeColumn >= 0x10 && n.volumeColumn <= 0x50)
			this.volume = n.volumeColumn - 0x10;
	}//end trigger()
	
	
	private void restartEnvelopes() {
		this.keyOn = true;
		// 32768 is full volume; update divides by it.
		this.fadeVolume = 32768;
		this.volEnvTick = this.panEnvTick = 0;
		this.autoVibTick = this.autoVibPos = 0;
	}//end restartEnvelopes()
	
	
	/**
	 * Release the key: envelopes leave their sustain and fade out; an
	 * instrument without volume envelope stops sounding.
	 */
	private void keyOff() {
		this.keyOn = false;
		// Without a volume envelope, key off silences at once.
		if (this.instrument == null || !this.instrument.volumeEnvelope.enabled)
			this.volume = 0;
	}//end keyOff()
	
	
	private int calcPeriod(int key) {
		int note = key - 1 + (this.sample == null ? 0 :
			this.sample.relativeNote);
		// The note is clamped to 0..119. fineTune is in 1/128 semitones. Linear key 49 gives 4608;
		// Amiga key 49 gives 1712 and key 61 gives 856.
		note = Math.max(0, Math.min(119, note));
		if (this.ibxm.linear)
			return (7680 - note * 64 - this.fineTune / 2);
		return ((int) Math.round(1712 * Math.pow(2,
			(48 - note - this.fineTune / 128.0) / 12)));
	}//end calcPeriod()
	
	
	/** Play the sample from the given position. */
	private void start(int position) {
		this.playing = false;
		if (this.sample == null)
			return;
		this.data = this.sample.data;
		this.loopStart = this.sample.loopStart;
		this.loopLength = this.sample.loopLength;
		this.pingPong = this.sample.pingPong;
		// Bad loops count as no loop. An overlong loop is cut at the end of the data.
		if (this.loopLength <= 0 || this.loopStart < 0 ||
		    this.loopStart >= this.data.length)
			this.loopLength = 0;
		else this.loopLength = Math.min(this.loopLength,
			this.data.length - this.loopStart);
		// Loop start 100 with length 50 gives end 150, or 200 for ping-pong.
		this.end = (this.loopLength == 0) ? this.data.length :
			this.loopStart + this.loopLength * (this.pingPong ? 2 : 1);
		this.pos = position;
		this.frac = 0;
		this.playing = true;
		// A start past the end stops an unlooped sample, or wraps into the loop.
		wrap();
	}//end start()
	
	
	private void wrap() {
		if (this.pos >= this.end) {
			if (this.loopLength == 0)
				this.playing = false;
			else this.pos = this.loopStart +
				(this.pos - this.loopStart) % (this.end - this.loopStart);
		}//end if
	}//end wrap()
	
	
	/**
	 * The effects of the row at the given tick (0 being the row's
	 * first).
	 */
	void tick(int t) {
		// delayTick -1 or 0 never matches a tick after the first.
		if (t > 0 && t == this.delayTick)
			trigger(this.delayed);
		volumeColumn(t);
		int fx = this.note.effect, p = this.note.effectParam;
		// S3M effects skip the MOD/XM switch, but the volume column has already run.
		if (fx >= Note.S3M_EFFECT) {
			s3mEffect(fx - Note.S3M_EFFECT, p, t);
			return;
		}//end if
		int x = p >> 4, y = p & 0xF;
		switch (fx) {
		case 0x0:
			if (p != 0)
				arpeggio(p, t);
			break;
		case 0x1:
			this.portaUp = remember(this.portaUp, p);
			if (t > 0)
				slide(-4 * this.portaUp);
			break;
		case 0x2:
			this.portaDown = remember(this.portaDown, p);
			if (t > 0)
				slide(4 * this.portaDown);
			break;
		case 0x3:
			this.portaSpeed = remember(this.portaSpeed, p);
			if (t > 0)
				tonePorta();
			break;
		case 0x4:
			setVibrato(x, y);
			if (t > 0)
				vibrato(5);
			break;
		case 0x5:
			if (t > 0)
				tonePorta();
			this.volSlide = remember(this.volSlide, p);
			volumeSlide(this.volSlide, t);
			break;
		case 0x6:
			if (t > 0)
				vibrato(5);
			this.volSlide = remember(this.volSlide, p);
			volumeSlide(this.volSlide, t);
			break;
		case 0x7:
			setTremolo(x, y);
			if (t > 0)
				tremolo();
			break;
		case 0x8:
			if (t == 0)
				this.panning = p;
			break;
		case 0x9:
			this.offset = remember(this.offset, p);
			if (t == 0 && this.triggered)
				start(this.offset << 8);
			break;
		case 0xA:
			this.volSlide = remember(this.volSlide, p);
			volumeSlide(this.volSlide, t);
			break;
		case 0xB:
			if (t == 0)
				this.ibxm.jump(p);
			break;
		case 0xC:
			if (t == 0)
				this.volume = Math.min(p, 64);
			break;
		case 0xD:
			if (t == 0)
				this.ibxm.patternBreak(x * 10 + y);
			break;
		case 0xE:
			extended(x, y, t);
			break;
		case 0xF:
			if (t == 0 && p > 0) {
				// Below 32 sets ticks per row, otherwise tempo. 0 is ignored.
				if (p < 32)
					this.ibxm.speed = p;
				else this.ibxm.tempo = p;
			}//end if
			break;
		case 0x10:
			if (t == 0)
				this.ibxm.globalVolume = Math.min(p, 64);
			break;
		case 0x11:
			this.globalSlide = remember(this.globalSlide, p);
			// The high nibble slides up, else the low nibble slides down, within 0..64.
			if (t > 0)
				this.ibxm.globalVolume = clamp(this.ibxm.globalVolume +
					((this.globalSlide >> 4) != 0 ?
					this.globalSlide >> 4 : -(this.globalSlide & 0xF)),
					64);
			break;
		case 0x14:
			// Key off at tick p, so p = 0 acts on the row's first tick.
			if (t == p)
				keyOff();
			break;
		case 0x15:
			if (t == 0)
				this.volEnvTick = this.panEnvTick = p;
			break;
		case 0x19:
			this.panSlide = remember(this.panSlide, p);
			if (t > 0)
				this.panning = clamp(this.panning +
					((this.panSlide >> 4) != 0 ?
					this.panSlide >> 4 : -(this.panSlide & 0xF)), 255);
			break;
		case 0x1B:
			multiRetrig(p, t);
			break;
		case 0x1D:
			tremor(p);
			break;
		case 0x21:
			// Extra fine slides move by one unit, on tick 0 only.
			if (t == 0 && x == 1) {
				this.extraUp = remember(this.extraUp, y);
				slide(-this.extraUp);
			} else if (t == 0 && x == 2) {
				this.extraDown = remember(this.extraDown, y);
				slide(this.extraDown);
			}//end else if
			break;
		}//end switch
	}//end tick()
	
	
	/** The E commands of MOD and XM. */
	private void extended(int x, int y, int t) {
		switch (x) {
		case 0x1:
			if (t == 0) {
				this.fineUp = remember(this.fineUp, y);
				slide(-4 * this.fineUp);
			}//end if
			break;
		case 0x2:
			if (t == 0) {
				this.fineDown = remember(this.fineDown, y);
				slide(4 * this.fineDown);
			}//end if
			break;
		case 0x4:
			if (t == 0)
				this.vibWave = y;
			break;
		case 0x5:
			if (t == 0)
				setFineTune(this.ibxm.pal ? ((y ^ 8) - 8) * 16 :
					(y - 8) * 16);
			break;
		case 0x6:
			if (t == 0)
				patternLoop(y);
			break;
		case 0x7:
			if (t == 0)
				this.tremWave = y;
			break;
		case 0x9:
			// Restarts every y ticks after tick 0. y = 0 does nothing.
			if (t > 0 && y > 0 && t % y == 0)
				start(0);
			break;
		case 0xA:
			if (t == 0) {
				this.fineVolUp = remember(this.fineVolUp, y);
				this.volume = clamp(this.volume + this.fineVolUp, 64);
			}//end if
			break;
		case 0xB:
			if (t == 0) {
				this.fineVolDown = remember(this.fineVolDown, y);
				this.volume = clamp(this.volume - this.fineVolDown, 64);
			}//end if
			break;
		case 0xC:
			// Volume drops to 0 at tick y, which may be tick 0.
			if (t == y)
				this.volume = 0;
			break;
		case 0xE:
			if (t == 0)
				this.ibxm.patternDelay(y);
			break;
		}//end switch
	}//end extended()
	
	
	/** Scream Tracker 3's effects, A being 1. */
	private void s3mEffect(int fx, int p, int t) {
		// D, E, F, I, J, K, L, Q and R share one memory
		if (fx == 4 || fx == 5 || fx == 6 || (fx >= 9 && fx <= 12) ||
		    fx == 17 || fx == 18)
			p = this.s3mMemory = remember(this.s3mMemory, p);
		int x = p >> 4, y = p & 0xF;
		switch (fx) {
		case 1:
			if (t == 0 && p > 0)
				this.ibxm.speed = p;
			break;
		case 2:
			if (t == 0)
				this.ibxm.jump(p);
			break;
		case 3:
			if (t == 0)
				this.ibxm.patternBreak(x * 10 + y);
			break;
		case 4:
			s3mVolumeSlide(p, t);
			break;
		case 5:
		case 6:
			int dir = (fx == 5) ? 1 : -1;
			// FFy/EFy slide by 4y and EEy/FEy by y, on tick 0 only. Lower values slide by 4p on
			// later ticks. E (5) raises the period, lowering the pitch.
			if (p >= 0xF0 && t == 0)
				slide(dir * 4 * y);
			else if (p >= 0xE0 && p < 0xF0 && t == 0)
				slide(dir * y);
			else if (p < 0xE0 && t > 0)
				slide(dir * 4 * p);
			break;
		case 7:
			this.portaSpeed = remember(this.portaSpeed, p);
			if (t > 0)
				tonePorta();
			break;
		case 8:
		case 21:
			setVibrato(x, y);
			if (t > 0)
				vibrato(fx == 8 ? 5 : 7);
			break;
		case 9:
			tremor(p);
			break;
		case 10:
			arpeggio(p, t);
			break;
		case 11:
			if (t > 0)
				vibrato(5);
			s3mVolumeSlide(p, t);
			break;
		case 12:
			if (t > 0)
				tonePorta();
			s3mVolumeSlide(p, t);
			break;
		case 15:
			this.offset = remember(this.offset, p);
			if (t == 0 && this.triggered)
				start(this.offset << 8);
			break;
		case 17:
			multiRetrig(p, t);
			break;
		case 18:
			setTremolo(x, y);
			if (t > 0)
				tremolo();
			break;
		case 19:
			if (x == 0xB && t == 0)
				patternLoop(y);
			else if (x == 0xC && t == y)
				this.volume = 0;
			else if (x == 0xE && t == 0)
				this.ibxm.patternDelay(y);
			else if (t == 0) {
				if (x == 0x2)
					setFineTune((y - 8) * 16);
				else if (x == 0x3)
					this.vibWave = y;
				else if (x == 0x4)
					this.tremWave = y;
				else if (x == 0x8)
					this.panning = y * 17;
			}//end else if
			break;
		case 20:
			// Values below 0x20 are ignored.
			if (t == 0 && p >= 0x20)
				this.ibxm.tempo = p;
			break;
		case 22:
			if (t == 0)
				this.ibxm.globalVolume = Math.min(p, 64);
			break;
		case 24:
			if (t == 0 && p <= 0x80)
				this.panning = Math.min(p * 2, 255);
			else if (t == 0 && p == 0xA4)
				this.panning = 128;
			break;
		}//end switch
	}//end s3mEffect()
	
	
	/** FastTracker 2's volume column effects (0x60 and up). */
	private void volumeColumn(int t) {
		int y = this.note.volumeColumn & 0xF;
		// 6/7 slide on later ticks; 8/9 slide finely on tick 0.
		switch (this.note.volumeColumn >> 4) {
		case 0x6:
			if (t > 0)
				this.volume = clamp(this.volume - y, 64);
			break;
		case 0x7:
			if (t > 0)
				this.volume = clamp(this.volume + y, 64);
			break;
		case 0x8:
			if (t == 0)
				this.volume = clamp(this.volume - y, 64);
			break;
		case 0x9:
			if (t == 0)
				this.volume = clamp(this.volume + y, 64);
			break;
		case 0xA:
			if (t == 0)
				this.vibSpeed = y;
			break;
		case 0xB:
			setVibrato(0, y);
			if (t > 0)
				vibrato(5);
			break;
		case 0xC:
			// 0..15 becomes 0..240.
			if (t == 0)
				this.panning = y << 4;
			break;
		case 0xD:
			if (t > 0)
				this.panning = clamp(this.panning - y, 255);
			break;
		case 0xE:
			if (t > 0)
				this.panning = clamp(this.panning + y, 255);
			break;
		case 0xF:
			// Fy matches 3xx with a parameter of y·16. y = 0 keeps the last speed.
			if (y != 0)
				this.portaSpeed = y << 4;
			if (t > 0)
				tonePorta();
			break;
		}//end switch
	}//end volumeColumn()
	
	
	private static int remember(int memory, int param) {
		// A parameter of 0 reuses the last one.
		return (param != 0 ? param : memory);
	}//end remember()
	
	
	private static int clamp(int v, int max) {
		return (v < 0 ? 0 : (v > max ? max : v));
	}//end clamp()
	
	
	private void setFineTune(int fineTune) {
		this.fineTune = fineTune;
		if (this.triggered)
			this.period = this.targetPeriod = calcPeriod(this.key);
	}//end setFineTune()
	
	
	private void slide(int amount) {
		// The period never drops below 1.
		this.period = Math.max(1, this.period + amount);
	}//end slide()
	
	
	private void tonePorta() {
		int speed = 4 * this.portaSpeed;
		// Moves toward the target and stops exactly on it.
		if (this.period < this.targetPeriod)
			this.period = Math.min(this.period + speed, this.targetPeriod);
		else this.period = Math.max(this.period - speed, this.targetPeriod);
	}//end tonePorta()
	
	
	private void arpeggio(int p, int t) {
		// Ticks 0, 3, 6 play the base note; ticks 1 and 2 add the high or low nibble.
		int n = t % 3;
		this.arpeggioAdd = (n == 0) ? 0 : (n == 1 ? p >> 4 : p & 0xF);
	}//end arpeggio()
	
	
	/**
	 * Volume slide: up by the high nibble, else down by the low one;
	 * not on a row's first tick unless the module slides fast.
	 */
	private void volumeSlide(int p, int t) {
		if (t > 0 || this.ibxm.fastVolumeSlides)
			this.volume = clamp(this.volume + ((p >> 4) != 0 ? p >> 4 :
				-(p & 0xF)), 64);
	}//end volumeSlide()
	
	
	/** Scream Tracker 3's D: DxF and DFy slide finely on the first tick. */
	private void s3mVolumeSlide(int p, int t) {
		int x = p >> 4, y = p & 0xF;
		// DxF slides up by x and DFy down by y, on tick 0. D0y/Dx0 slide normally; other mixes do
		// nothing.
		if (y == 0xF && x > 0) {
			if (t == 0)
				this.volume = clamp(this.volume + x, 64);
		} else if (x == 0xF && y > 0) {
			if (t == 0)
				this.volume = clamp(this.volume - y, 64);
		} else if (x == 0 || y == 0)
			volumeSlide(p, t);
	}//end s3mVolumeSlide()
	
	
	private void setVibrato(int speed, int depth) {
		if (speed != 0)
			this.vibSpeed = speed;
		if (depth != 0)
			this.vibDepth = depth;
	}//end setVibrato()
	
	
	private void vibrato(int shift) {
		// Depth 15 at the peak gives 15·255 >> 5 = 119.
		this.vibratoAdd = (wave(this.vibWave, this.vibPos) *
			this.vibDepth) >> shift;
		this.vibPos = (this.vibPos + this.vibSpeed) & 63;
	}//end vibrato()
	
	
	private void setTremolo(int speed, int depth) {
		if (speed != 0)
			this.tremSpeed = speed;
		if (depth != 0)
			this.tremDepth = depth;
	}//end setTremolo()
	
	
	private void tremolo() {
		this.tremoloAdd = (wave(this.tremWave, this.tremPos) *
			this.tremDepth) >> 6;
		this.tremPos = (this.tremPos + this.tremSpeed) & 63;
	}//end tremolo()
	
	
	/** Vibrato and tremolo waveforms at position 0-63, -255 to 255. */
	private static int wave(int type, int pos) {
		// Masked, so types 4 to 7 reuse these shapes.
		switch (type & 3) {
		case 1:
			// Ramps down from 255 to -249.
			return (255 - pos * 8);
		case 2:
			return (pos < 32 ? 255 : -255);
		case 3:
			return ((int) (Math.random() * 511) - 255);
		default:
			return (SINE[pos]);
		}//end switch
	}//end wave()
	
	
	/** Sound for x+1 ticks, then silence for y+1 ticks. */
	private void tremor(int p) {
		this.tremor = remember(this.tremor, p);
		// 0x21 gives three ticks on and two off.
		int on = (this.tremor >> 4) + 1, off = (this.tremor & 0xF) + 1;
		this.mute = (this.tremorCount % (on + off)) >= on;
		this.tremorCount++;
	}//end tremor()
	
	
	/** Retrigger every y ticks, changing the volume by x's rule. */
	private void multiRetrig(int p, int t) {
		this.retrig = remember(this.retrig, p);
		int interval = this.retrig & 0xF;
		// Skipped on a freshly triggered tick 0, and off when the interval is 0. The count runs
		// across rows.
		if ((t == 0 && this.triggered) || interval == 0 ||
		    ++this.retrigCount < interval)
			return;
		this.retrigCount = 0;
		start(0);
		int x = this.retrig >> 4, v = this.volume;
		// 1 to 5 subtract 1, 2, 4, 8 or 16; 9 to 13 add the same.
		if (x >= 1 && x <= 5)
			v -= 1 << (x - 1);
		else if (x >= 9 && x <= 13)
			v += 1 << (x - 9);
		else if (x == 6)
			v = v * 2 / 3;
		else if (x == 7)
			v = v / 2;
		else if (x == 14)
			v = v * 3 / 2;
		else if (x == 15)
			v = v * 2;
		this.volume = clamp(v, 64);
	}//end multiRetrig()
	
	
	/** E6x and SBx: 0 marks the row to loop back to, x the count. */
	private void patternLoop(int count) {
		// The first pass sets the count and jumps back. Later passes count down and stop at 0, so
		// x = 2 plays the section three times.
		if (count == 0)
			this.loopRow = this.ibxm.row;
		else if (this.loopCount == 0) {
			this.loopCount = count;
			this.ibxm.patternLoop(this.loopRow);
		} else if (--this.loopCount > 0)
			this.ibxm.patternLoop(this.loopRow);
	}//end patternLoop()
	
	
	/**
	 * After the tick's effects: advance the envelopes, fadeout and
	 * auto-vibrato, and work out the pitch and the gains to mix with.
	 */
	void update() {
		// Full volume and centre pan when there is no envelope.
		int env = 64, panEnv = 32, autoVib = 0;
		Instrument ins = this.instrument;
		if (ins != null) {
			Envelope e = ins.volumeEnvelope;
			if (e.enabled) {
				env = e.getValue(this.volEnvTick);
				this.volEnvTick = e.nextTick(this.volEnvTick, this.keyOn);
			}//end if
			e = ins.panningEnvelope;
			if (e.enabled) {
				panEnv = e.getValue(this.panEnvTick);
				this.panEnvTick = e.nextTick(this.panEnvTick, this.keyOn);
			}//end if
			if (!this.keyOn)
				this.fadeVolume = Math.max(0,
					this.fadeVolume - ins.volumeFadeOut);
			if (ins.vibratoDepth > 0) {
				int depth = ins.vibratoDepth;
				// The sweep ramps the depth up: sweep 10 at tick 5 gives half depth.
				if (this.autoVibTick < ins.vibratoSweep)
					depth = depth * this.autoVibTick / ins.vibratoSweep;
				autoVib = (autoWave(ins.vibratoType, this.autoVibPos) *
					depth) >> 6;
				this.autoVibPos = (this.autoVibPos + ins.vibratoRate) & 255;
				this.autoVibTick++;
			}//end if
		}//end if
		
		double amp = 0;
		if (this.playing && !this.mute)
			amp = clamp(this.volume + this.tremoloAdd, 64) / 64.0 *
				env / 64.0 * this.fadeVolume / 32768.0 *
				this.ibxm.channelScale(this.index);
		// The envelope's swing shrinks toward the edges. Panning 128 gets ±128, panning 0 or 255
		// none.
		int pan = this.panning + (panEnv - 32) *
			(128 - Math.abs(this.panning - 128)) / 32;
		pan = clamp(pan, 255);
		// 16384 is unity for the >> 14 in mix. Centre pan gives both sides full gain; pan 0
		// silences the right.
		this.leftGain = (int) (amp * Math.min(255 - pan, 127) / 127 * 16384);
		this.rightGain = (int) (amp * Math.min(pan, 127) / 127 * 16384);
		
		this.frequency = this.ibxm.frequency(
			this.period + this.vibratoAdd + autoVib, this.arpeggioAdd);
		// The step is in 1/32768 samples per output frame; 32768 plays at the original rate. The
		// cap keeps it well inside an int.
		this.step = (int) Math.min(this.frequency * 32768 /
			this.ibxm.sampleRate, 1 << 28);
	}//end update()
	
	
	/** Instrument auto-vibrato waveforms at position 0-255, -64 to 64. */
	private static int autoWave(int type, int pos) {
		switch (type) {
		case 1:
			return (pos < 128 ? 64 : -64);
		case 2:
			return (64 - pos / 2);
		case 3:
			return (pos / 2 - 64);
		default:
			// 256 positions share 64 entries, giving about ±63.
			return (SINE[pos >> 2] / 4);
		}//end switch
	}//end autoWave()
	
	
	/**
	 * Add this tick's sound into the buffer, interleaved left and right,
	 * interpolating linearly between samples.
	 */
	void mix(int[] buffer, int frames) {
		if (!this.playing)
			return;
		short[] d = this.data;
		int p = this.pos, f = this.frac, s = this.step;
		int lg = this.leftGain, rg = this.rightGain;
		// Past the loop end, index loopEnd + k reads loopEnd - 1 - k.
		int mirror = 2 * (this.loopStart + this.loopLength) - 1;
		// MAX_VALUE means no mirroring.
		int turn = (this.pingPong && this.loopLength > 0) ?
			this.loopStart + this.loopLength : Integer.MAX_VALUE;
		for (int i=0, o=0; i<frames; i++) {
			if (p >= this.end) {
				this.pos = p;
				wrap();
				if (!this.playing)
					break;
				p = this.pos;
			}//end if
			int n = p + 1;
			// At the end, the next sample comes from the loop start; without a loop, the last
			// sample repeats.
			if (n >= this.end)
				n = (this.loopLength > 0) ? this.loopStart : p;
			int s0 = d[p < turn ? p : mirror - p];
			int s1 = d[n < turn ? n : mirror - n];
			// f is 15 bits, so 16384 lands midway between the samples.
			int v = s0 + (((s1 - s0) * f) >> 15);
			// The buffer needs 2·frames ints. Values are added, so channels sum.
			buffer[o++] += (v * lg) >> 14;
			buffer[o++] += (v * rg) >> 14;
			f += s;
			// Carries whole samples out of the fraction.
			p += f >> 15;
			f &= 0x7FFF;
		}//end for(i)
		this.pos = p;
		this.frac = f;
	}//end mix()
}//end class
