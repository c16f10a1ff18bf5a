/*
 * Checks Heap's demo main by capturing what it prints, and checks that sort leaves the keys
 * ascending in heapKey.
 */
package net.sf.oblatec.game.v1.terrain.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HeapTest
{
	@Test
	public void mainPrintsTheValuesBeforeAndAfterOneHeapifyOfTheTop()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is put back in finally, so a failing main cannot leave later tests writing
		// into the buffer.
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try
		{
			Heap.main(new String[0]);
		}
		finally
		{
			System.setOut(stdout);
		}
		StringBuilder expected = new StringBuilder();
		// The first listing is the values 0 to 9 in order, the second the same array after one
		// heapify from the top. Each line is " index: value" followed by the platform line
		// separator.
		int[][] lines = { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, { 2, 1, 6, 3, 4, 5, 0, 7, 8, 9 } };
		for (int[] values : lines)
			for (int i = 0; i < values.length; i++)
				expected.append(" " + i + ": " + values[i] + System.lineSeparator());
		assertEquals(expected.toString(), out.toString());
	}

	@Test
	public void heapSortsAscending()
	{
		double[] keys = { 3, 9, 1, 7, 5, 8, 2, 6, 4, 0 };
		Heap h = new Heap(4, 2);
		// The data array holds only nulls; the test checks just the order of the keys, over the
		// first length() slots of heapKey.
		h.addSet(keys, new Object[keys.length], keys.length);
		h.sort();
		assertEquals(keys.length, h.length());
		double[] sorted = new double[keys.length];
		System.arraycopy(h.heapKey, 0, sorted, 0, keys.length);
		assertArrayEquals(new double[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, sorted, 0);
	}
}
