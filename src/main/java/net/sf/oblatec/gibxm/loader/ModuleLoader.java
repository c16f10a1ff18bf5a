package net.sf.oblatec.gibxm.loader;

import java.io.IOException;
import java.io.InputStream;

import net.sf.oblatec.gibxm.song.DefaultModule;
import net.sf.oblatec.gibxm.song.Sample;

/**
 * Reads FastTracker 2 (XM), Scream Tracker 3 (S3M) and Amiga (MOD)
 * modules, telling them apart by their signatures.
 */
public class ModuleLoader {
	/**
	 * Reads the whole stream as a module.
	 *
	 * @throws InvalidFileFormatException
	 *	when the data is not a module of a known format, or is cut short
	 */
	public static DefaultModule load(InputStream in) throws IOException,
	InvalidFileFormatException {
		// The whole stream is held in memory; every reader works on offsets into this array.
		byte[] b = in.readAllBytes();
		// XM is known by its text at 0, S3M by "SCRM" at 44; anything else is tried as MOD.
		if (matches(b, 0, "Extended Module: "))
			return (XMLoader.load(b));
		if (matches(b, 44, "SCRM"))
			return (S3MLoader.load(b));
		return (MODLoader.load(b));
	}//end load()
	
	
	/** Fails unless len bytes from pos lie in the data. */
	static void check(byte[] b, int pos, int len)
	throws InvalidFileFormatException {
		// Written as pos > length - len, not pos + len > length, so a large pos + len cannot
		// overflow past the check.
		if (pos < 0 || len < 0 || pos > b.length - len)
			throw new InvalidFileFormatException("Module data cut short");
	}//end check()
	
	
	static int u8(byte[] b, int pos) throws InvalidFileFormatException {
		check(b, pos, 1);
		return (b[pos] & 0xFF);
	}//end u8()
	
	
	static int u16le(byte[] b, int pos) throws InvalidFileFormatException {
		return (u8(b, pos) | (u8(b, pos + 1) << 8));
	}//end u16le()
	
	
	static int u16be(byte[] b, int pos) throws InvalidFileFormatException {
		return ((u8(b, pos) << 8) | u8(b, pos + 1));
	}//end u16be()
	
	
	/** A 32-bit little endian number; above 2^31 it is negative. */
	static int u32le(byte[] b, int pos) throws InvalidFileFormatException {
		// The high half is shifted into the sign bit, so values of 2^31 and above come out
		// negative and check refuses them as positions or lengths.
		return (u16le(b, pos) | (u16le(b, pos + 2) << 16));
	}//end u32le()
	
	
	/** true when the data holds the given text at pos. */
	static boolean matches(byte[] b, int pos, String s) {
		// Returns false instead of throwing when the text would run past the end.
		if (pos + s.length() > b.length)
			return (false);
		for (int i=0; i<s.length(); i++) {
			if (b[pos + i] != s.charAt(i))
				return (false);
		}//end for(i)
		return (true);
	}//end matches()
	
	
	/** Text up to its first NUL, trailing blanks removed. */
	static String text(byte[] b, int pos, int len)
	throws InvalidFileFormatException {
		check(b, pos, len);
		StringBuilder sb = new StringBuilder();
		for (int i=pos; i<pos + len && b[i] != 0; i++) {
			// Each byte becomes one char of the same value, 0 to 255.
			sb.append((char) (b[i] & 0xFF));
		}//end for(i)
		return (sb.toString().stripTrailing());
	}//end text()
	
	
	/**
	 * Sets a sample's loop from its start and length in samples, kept
	 * within the data; a length of 0 is no loop.
	 */
	static void setLoop(Sample s, int start, int length) {
		// A bad start or a length of 0 or less clears the loop; a loop running past the data is
		// cut: with 1000 samples, start 900 and length 300 keep 100.
		if (start < 0 || start >= s.data.length || length <= 0)
			start = length = 0;
		s.loopStart = start;
		s.loopLength = Math.min(length, s.data.length - start);
	}//end setLoop()
}//end class
