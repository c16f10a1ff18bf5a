/*
 * Stands in for a sound card, which these machines lack: the mixer that
 * hands out the stand-in playback lines.
 */
package standin.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * A mixer with any number of playback lines of signed 16-bit
 * (little-endian) PCM at any rate, mono or stereo; no capture lines.
 */
class StandInMixer implements Mixer
{
	private static final int ANY = AudioSystem.NOT_SPECIFIED;

	static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class,
		new AudioFormat[] {
			new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, 16, ANY, ANY, ANY, false)
		}, ANY, ANY);

	private final Mixer.Info info = new Mixer.Info("Stand-in sound card", "standin",
		"Plays in real time into nothing or a WAV file", "1") { };

	public Mixer.Info getMixerInfo()
	{
		return info;
	}

	public Line.Info[] getSourceLineInfo()
	{
		return new Line.Info[] { LINE_INFO };
	}

	public Line.Info[] getTargetLineInfo()
	{
		return new Line.Info[0];
	}

	public Line.Info[] getSourceLineInfo(Line.Info wanted)
	{
		return isLineSupported(wanted) ? getSourceLineInfo() : new Line.Info[0];
	}

	public Line.Info[] getTargetLineInfo(Line.Info wanted)
	{
		return new Line.Info[0];
	}

	public boolean isLineSupported(Line.Info wanted)
	{
		return wanted.matches(LINE_INFO);
	}

	public Line getLine(Line.Info wanted)
	{
		if (!isLineSupported(wanted))
			throw new IllegalArgumentException("Not supported: " + wanted);
		return new StandInLine(LINE_INFO);
	}

	public int getMaxLines(Line.Info wanted)
	{
		return isLineSupported(wanted) ? ANY : 0;
	}

	/**
	 * Lines from getLine are never tracked, so this is always empty even while some are open,
	 * unlike the Mixer interface, which gives the source lines currently open.
	 */
	public Line[] getSourceLines()
	{
		return new Line[0];
	}

	public Line[] getTargetLines()
	{
		return new Line[0];
	}

	public void synchronize(Line[] lines, boolean maintainSync)
	{
		throw new IllegalArgumentException("No synchronization");
	}

	public void unsynchronize(Line[] lines)
	{
		throw new IllegalArgumentException("No synchronization");
	}

	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
	{
		return false;
	}

	public Line.Info getLineInfo()
	{
		return new Line.Info(Mixer.class);
	}

	public void open()
	{
	}

	public void close()
	{
	}

	/**
	 * Always true, even before open or after close, unlike the Mixer contract.
	 */
	public boolean isOpen()
	{
		return true;
	}

	public Control[] getControls()
	{
		return new Control[0];
	}

	public boolean isControlSupported(Control.Type control)
	{
		return false;
	}

	public Control getControl(Control.Type control)
	{
		throw new IllegalArgumentException("No controls");
	}

	public void addLineListener(LineListener listener)
	{
	}

	public void removeLineListener(LineListener listener)
	{
	}
}
