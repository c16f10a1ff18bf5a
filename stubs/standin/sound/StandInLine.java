/*
 * Stands in for a sound card, which these machines lack: a playback line
 * that takes PCM at the real-time rate of its format and, when the system
 * property standin.sound.file names a file, copies what it plays there as
 * a WAV file.
 */
package standin.sound;

import java.io.IOException;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * The buffer empties at the format's frame rate while the line runs;
 * <code>write</code> blocks while it is full, as a sound card's does.
 * The WAV file is kept readable after every write, and what a flush
 * drops is cut from it again.
 */
class StandInLine implements SourceDataLine
{
	private final Line.Info info;
	private AudioFormat format;
	private int bufferSize, frameSize;
	private boolean open, running;
	/** frames taken and frames played; play is counted from since (ns) */
	private long written, played, since;
	/** changed by stop, flush and close to release a blocked write */
	private int generation;
	private RandomAccessFile file;
	private long fileData;

	StandInLine(Line.Info info)
	{
		this.info = info;
	}

	public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException
	{
		if (open)
			return;
		this.format = format;
		frameSize = format.getFrameSize();
		this.bufferSize = Math.max(frameSize, bufferSize - bufferSize % frameSize);
		written = played = 0;
		String name = System.getProperty("standin.sound.file");
		if (name != null)
		{
			try
			{
				file = new RandomAccessFile(name, "rw");
				file.setLength(0);
				fileData = 0;
				writeHeader();
			}
			catch (IOException e)
			{
				throw (LineUnavailableException) new LineUnavailableException(name).initCause(e);
			}
		}
		open = true;
	}

	public void open(AudioFormat format) throws LineUnavailableException
	{
		open(format, (int) (format.getFrameRate() / 2) * format.getFrameSize());
	}

	public void open() throws LineUnavailableException
	{
		open(new AudioFormat(44100, 16, 2, true, false));
	}

	/** Count the frames played since the last look. */
	private void update()
	{
		if (!running)
			return;
		long now = System.nanoTime();
		long frames = (long) ((now - since) * (double) format.getFrameRate() / 1e9);
		played += frames;
		since += (long) (frames * 1e9 / format.getFrameRate());
		if (played > written)
		{
			played = written;
			since = now;
		}
	}

	public synchronized int write(byte[] b, int off, int len)
	{
		if (len % frameSize != 0)
			throw new IllegalArgumentException("Not a whole number of frames: " + len);
		int done = 0;
		int gen = generation;
		while (done < len && open && gen == generation)
		{
			update();
			int free = available();
			if (free > 0)
			{
				int n = Math.min(free, len - done);
				record(b, off + done, n);
				written += n / frameSize;
				done += n;
				continue;
			}
			long wait = running ? (long) (1000 / format.getFrameRate() * (written - played
				- bufferSize / frameSize + 1)) + 1 : 50;
			try
			{
				wait(Math.max(1, wait));
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				break;
			}
		}
		return done;
	}

	private void record(byte[] b, int off, int len)
	{
		if (file == null)
			return;
		try
		{
			file.seek(44 + fileData);
			file.write(b, off, len);
			fileData += len;
			writeHeader();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private void writeHeader() throws IOException
	{
		byte[] h = new byte[44];
		int rate = (int) format.getSampleRate();
		System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
		le(h, 4, (int) (36 + fileData));
		System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
		le(h, 16, 16);
		le(h, 20, 1 | format.getChannels() << 16);
		le(h, 24, rate);
		le(h, 28, rate * frameSize);
		le(h, 32, frameSize | format.getSampleSizeInBits() << 16);
		System.arraycopy("data".getBytes(), 0, h, 36, 4);
		le(h, 40, (int) fileData);
		file.seek(0);
		file.write(h);
	}

	private static void le(byte[] h, int pos, int v)
	{
		for (int i = 0; i < 4; i++)
			h[pos + i] = (byte) (v >> (8 * i));
	}

	public synchronized void drain()
	{
		while (open && running && played < written)
		{
			try
			{
				wait((long) ((written - played) * 1000 / format.getFrameRate()) + 1);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
			update();
		}
	}

	public synchronized void flush()
	{
		update();
		if (file != null)
		{
			try
			{
				fileData -= (written - played) * frameSize;
				file.setLength(44 + fileData);
				writeHeader();
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}
		written = played;
		generation++;
		notifyAll();
	}

	public synchronized void start()
	{
		if (!running)
		{
			running = true;
			since = System.nanoTime();
			notifyAll();
		}
	}

	public synchronized void stop()
	{
		update();
		running = false;
		generation++;
		notifyAll();
	}

	public synchronized void close()
	{
		if (!open)
			return;
		stop();
		open = false;
		if (file != null)
		{
			try
			{
				file.close();
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
			file = null;
		}
	}

	public synchronized boolean isOpen()
	{
		return open;
	}

	public synchronized boolean isRunning()
	{
		return running;
	}

	public synchronized boolean isActive()
	{
		update();
		return running && played < written;
	}

	public AudioFormat getFormat()
	{
		return format;
	}

	public int getBufferSize()
	{
		return bufferSize;
	}

	public synchronized int available()
	{
		update();
		return open ? bufferSize - (int) (written - played) * frameSize : 0;
	}

	public int getFramePosition()
	{
		return (int) getLongFramePosition();
	}

	public synchronized long getLongFramePosition()
	{
		update();
		return played;
	}

	public long getMicrosecondPosition()
	{
		return (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
	}

	public float getLevel()
	{
		return AudioSystem.NOT_SPECIFIED;
	}

	public Line.Info getLineInfo()
	{
		return info;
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

	/**
	 * Listeners are ignored here, so no OPEN, START, STOP or CLOSE events ever reach them, unlike
	 * the Line contract, under which registered listeners are told of those status changes.
	 */
	public void addLineListener(LineListener listener)
	{
	}

	public void removeLineListener(LineListener listener)
	{
	}
}
