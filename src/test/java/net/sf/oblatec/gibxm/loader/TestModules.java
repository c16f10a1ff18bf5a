package net.sf.oblatec.gibxm.loader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds small module files for the tests.
 */
public class TestModules {
	/**
	 * A 31-sample Amiga module: sample 1 is 8 bytes, finetune -1,
	 * volume 48, looped from word 1 for 2 words; the others are empty.
	 *
	 * @param notes
	 *	each {pattern, row, channel, period, sample, effect, param}
	 */
	public static byte[] mod(String signature, int channels, int[] order,
	int patterns, int[]... notes) {
		ByteBuffer b = ByteBuffer.allocate(1084 + patterns * 256 * channels +
			8);
		b.put("mod title".getBytes()).position(42);
		b.putShort((short) 4).put((byte) 0x0F).put((byte) 48)
			.putShort((short) 1).putShort((short) 2);
		b.position(950);
		b.put((byte) order.length).put((byte) 127);
		for (int o: order)
			b.put((byte) o);
		b.position(1080);
		b.put(signature.getBytes());
		for (int[] n: notes) {
			// Cells are 4 bytes, 64 rows per pattern, so pattern 1, row 2, channel 3 of 4 lands at
			// 1084 + 267 * 4 = 2152.
			b.position(1084 + ((n[0] * 64 + n[1]) * channels + n[2]) * 4);
			// Period must stay below 4096 and effect below 16, or they spill into the sample
			// nibbles.
			b.put((byte) ((n[4] & 0xF0) | (n[3] >> 8))).put((byte) n[3])
				.put((byte) ((n[4] << 4) | n[5])).put((byte) n[6]);
		}
		b.position(b.capacity() - 8);
		b.put(new byte[] { 0, 64, 127, -128, 1, 2, 3, 4 });
		return (b.array());
	}
	
	
	/**
	 * A Scream Tracker 3 module of one pattern and one sample (4 unsigned
	 * 8-bit samples at C2Spd 16726, looped 1 to 3, volume 50); channels
	 * 0 left, 1 and 3 right, 2 unused; global volume 32; pan table giving
	 * channel 1 pan 5.
	 */
	public static byte[] s3m(int version, int flags, int[] orders,
	byte[] packedPattern) {
		ByteBuffer b = ByteBuffer.allocate(0x180 + 2 + packedPattern.length)
			.order(ByteOrder.LITTLE_ENDIAN);
		b.put("s3m title".getBytes()).position(32);
		b.putShort((short) orders.length).putShort((short) 1)
			.putShort((short) 1).putShort((short) flags)
			.putShort((short) version).putShort((short) 2).put("SCRM".getBytes())
			.put(new byte[] { 32, 5, (byte) 150, (byte) 0xB0, 0, (byte) 252 });
		b.position(64);
		b.put(new byte[] { 0, 8, (byte) 255, 9 });
		for (int i=4; i<32; i++)
			b.put((byte) 255);
		for (int o: orders)
			b.put((byte) o);
		// Parapointers count 16-byte units, so 0x10 is 0x100 and 0x18 is 0x180.
		b.putShort((short) 0x10).putShort((short) 0x18)
			.put(new byte[] { 0, 0x25 });
		b.position(0x100);
		b.put((byte) 1).position(0x10E);
		b.putShort((short) 0x16).putInt(4).putInt(1).putInt(3)
			.put((byte) 50).position(0x11F);
		b.put((byte) 1).putInt(16726).position(0x130);
		b.put("s3m sample".getBytes()).position(0x160);
		b.put(new byte[] { (byte) 128, (byte) 255, 0, (byte) 129 });
		b.position(0x180);
		b.putShort((short) (packedPattern.length + 2)).put(packedPattern);
		return (b.array());
	}
	
	
	/**
	 * A FastTracker 2 module of 2 channels: order 1, 0 (restart 1), speed
	 * 3, tempo 150; pattern 0 of 2 rows holds the given data, pattern 1
	 * is empty with 32 rows.  Instrument 1 has a volume envelope
	 * (0,64) (10,32) (20,0), on with sustain at point 1, vibrato 1 2 3 4,
	 * fadeout 0x200, and a ping-pong looped 16-bit sample: 1000, -1000,
	 * 32767, -32768, loop 1 to 3, volume 40, finetune -16, panning 200,
	 * relative note -12.
	 */
	public static byte[] xm(int flags, byte[] packedPattern) {
		ByteBuffer b = ByteBuffer.allocate(336 + 18 + packedPattern.length +
			263 + 40 + 8).order(ByteOrder.LITTLE_ENDIAN);
		b.put("Extended Module: xm title".getBytes()).position(58);
		// Header size counts from offset 60, so 60 + 276 puts pattern 0 at 336.
		b.putShort((short) 0x104).putInt(276).putShort((short) 2)
			.putShort((short) 1).putShort((short) 2).putShort((short) 2)
			.putShort((short) 1).putShort((short) flags).putShort((short) 3)
			.putShort((short) 150).put(new byte[] { 1, 0 }).position(336);
		b.putInt(9).put((byte) 0).putShort((short) 2)
			.putShort((short) packedPattern.length).put(packedPattern);
		b.putInt(9).put((byte) 0).putShort((short) 32).putShort((short) 0);
		int i = b.position();
		b.putInt(263).put("xm instrument".getBytes()).position(i + 27);
		b.putShort((short) 1).putInt(40).position(i + 129);
		b.putShort((short) 0).putShort((short) 64).putShort((short) 10)
			.putShort((short) 32).putShort((short) 20).putShort((short) 0)
			.position(i + 225);
		b.put(new byte[] { 3, 0, 1, 0, 2, 0, 0, 0, 3, 0, 1, 2, 3, 4 })
			.putShort((short) 0x200).position(i + 263);
		// Length and loop are in bytes, so 8, 2 and 4 mean four 16-bit samples looped from 1 to 3.
		b.putInt(8).putInt(2).putInt(4)
			.put(new byte[] { 40, -16, 0x12, (byte) 200, -12 })
			.position(i + 263 + 40);
		// Sample data is delta-coded with 16-bit wraparound: 1000, then -1000, then -1000 + 33767
		// wraps to 32767, then 32767 - 65535 wraps to -32768.
		for (int d: new int[] { 1000, -2000, 33767, -65535 })
			b.putShort((short) d);
		return (b.array());
	}
}
