package net.sf.oblatec.game.v1.terrain.render;

/**
 * This is a MAX-heap.  That is, the Values returned in via @{link #getNext()} are
 * the maximum of the heap still remaining in the heap.
 * 
 * <P> <B><I>Heap Design Constraints:</I></B>
 * <OL> <LI>This is <B>NOT</B> a generic, standard heap.  The order of the
 *          objects returned via @{link #getNext()} are not guaranteed to
 *          always be the same.</OL>
 * 
 *  <B>NOTE:</B> This class isn't really intended to be used by another
 *  component.
 */
public class Heap
{
	public static final int DEFAULT_SIZE = 30;
	public static final int DEFAULT_INCREMENT_SIZE = 5;
	double[] heapKey;
	Object[] heapVal;
	int size;
	int incSize;
	int currentSize = 0;
	/**
	 * Set by add and addSet. The arrays are heap-ordered only after a rebuild, which readers
	 * perform lazily.
	 */
	boolean notDoneHeapify = false;
	
	
	public static void main(String[] args)
	{
		Heap h = new Heap(101);
		int i;
		for (i = 0; i < 10; i++) h.add(i, new Integer(i));
		for (i = 0; i < h.currentSize; i++) System.out.println(" " + i + ": " + h.heapVal[i]);
		
		h.heapify(0);
		
		for (i = 0; i < h.currentSize; i++) System.out.println(" " + i + ": " + h.heapVal[i]);
	}
	
	
	public Heap()
	{
		this(DEFAULT_SIZE);
	}
	
	public Heap(int initSize)
	{
		this(initSize, DEFAULT_INCREMENT_SIZE);
	}
	
	public Heap(int initSize, int incrementSize)
	{
		size = initSize;
		incSize = incrementSize;
		heapKey = new double[initSize];
		heapVal = new Object[initSize];
	}
	
	
	/**
	 * Empties the heap, nulling every stored value so it can be GC'd.
	 */
	public synchronized void clear()
	{
		int s = size;
		// Nulls every slot up to capacity, because getNext and sort leave values past currentSize.
		for(int i = 0; i < s; i++) heapVal[i] = null;
		currentSize = 0;
	}
	
	
	public synchronized void add(double key, Object val)
	{
		int s = currentSize;
		if( s >= size ) increaseArray();
		heapKey[s] = key;
		heapVal[s] = val;
		currentSize++;
		notDoneHeapify = true;
	}
	
	
	public synchronized void addSet(double[] keys, Object[] vals, int num)
	{
		int s = currentSize;
		// Grows by incSize + num so the whole set fits in one copy. incSize is then restored for
		// later single adds.
		if( s + num >= size )
		{
			int i = incSize;
			incSize += num;
			increaseArray();
			incSize = i;
		}
		for(int i = 0; i < num; i++, s++)
		{
			heapKey[s] = keys[i];
			heapVal[s] = vals[i];
		}
		currentSize = s;
		notDoneHeapify = true;
	}
	
	
	/**
	 * Returns the amount of data currently in the heap.
	 * @see #getCapacity()
	 */
	public int length()
	{
		return currentSize;
	}
	
	
	/**
	 * Returns the capacity of the heap.  When the capacity meets the length
	 * of the heap, the heap will then grow.
	 * @see #length()
	 */
	public int getCapacity()
	{
		return size;
	}
	
	
	public synchronized double peekNextKey()
	{
		// An empty heap returns 0.0 here and null below, which cannot be told apart from a stored
		// 0 key or null value.
		if( currentSize <= 0 ) return 0.0;
		if( notDoneHeapify ) buildHeap();
		return heapKey[0];
	}
	
	public synchronized Object peekNextValue()
	{
		if( currentSize <= 0 ) return null;
		if( notDoneHeapify ) buildHeap();
		return heapVal[0];
	}
	
	
	private void buildHeap()
	{
		// Bottom-up build. Indexes at or past the first leaf return at once from heapify.
		for(int j = currentSize >> 1; j >= 0; j--) heapify(j);
		notDoneHeapify = false;
	}
	
	
	/*
	 * Gets the next highest priority item in the heap, which is index 0.  Swap index 0 with
	 * last index.  Heapify again and set the entry.  This method returns the object
	 * that was in index 0 before it was replaced by index[last]
	 * 
	 * <P><b>Note:</b>This method doesn't actually return a key.
	 */
	public synchronized Object getNext()
	{
		int i = currentSize;
		if( i <= 0 ) return null;
		if( notDoneHeapify )
		{
			int j = i >> 1;	// i/2
			for(; j >= 0; j--) heapify(j);
			notDoneHeapify = false;
		}
		// The maximum is swapped into the slot just past the new size. It stays in the arrays
		// until overwritten or cleared.
		i = --currentSize;
		double hk = heapKey[0];
		Object hv = heapVal[0];
		heapKey[0] = heapKey[i];
		heapVal[0] = heapVal[i];
		heapKey[i] = hk;
		heapVal[i] = hv;
		heapify(0);
		return hv;
	}
	
	
	/**
	 * Sorts the keys in place, moving the value objects along with their
	 * keys.  The methods @{link #getNext()} and @{link #peekNextKey()} will
	 * be affected by calling this method.
	 * @see #clear()
	 */
	public synchronized void sort()
	{
		// Heapsort: each pass moves the current maximum to slot i-1, leaving keys ascending. Keys
		// 3,1,2 end as 1,2,3. currentSize is then restored and the heap marked dirty, so the next
		// read rebuilds it.
		int i = currentSize;
		int temp = i;
		if( i <= 0 ) return;
		if( notDoneHeapify )
		{
			int j = i >> 1;	// i/2
			for(; j >= 0; j--) heapify(j);
			notDoneHeapify = false;
		}
		for(; i > 0; i--)
		{
			int j = i-1;
			double hk = heapKey[0];
			Object hv = heapVal[0];
			heapKey[0] = heapKey[j];
			heapVal[0] = heapVal[j];
			heapKey[j] = hk;
			heapVal[j] = hv;
			currentSize--;
			heapify(0);
		}
		currentSize = temp;
		notDoneHeapify = true;
	}
	
	
	/**
	 * Sifts the entry at i down. Children are at 2i+1 and 2i+2, and only indexes below currentSize
	 * count. The moving key and value are carried in locals instead of being reread.
	 */
	protected void heapify(int i)
	{
		double iEk;
		int s = currentSize;
		double lEk = Double.NaN;
		double rEk = Double.NaN;
		iEk = heapKey[i];
		Object iEv = heapVal[i];
		Object lEv = null;
		Object rEv = null;
		while(true)
		{
			int right = ((i+1) << 1);
			int left = right-1;
			if(left >= s) return;
			
			lEk = heapKey[left];
			if( iEk < lEk )
			{
				// swap left and i
				lEv = heapVal[left];
				if( right < s )
				{
					rEk = heapKey[right];
					// The larger child moves up, so the parent ends above both children.
					if( lEk < rEk )
					{
						// swap right and i
						rEv = heapVal[right];
						heapKey[i] = rEk;
						heapVal[i] = rEv;
						heapKey[right] = iEk;
						heapVal[right] = iEv;
						i = right;
						continue;
					}
					// else finish up using left
				}
				heapKey[i] = lEk;
				heapVal[i] = lEv;
				heapKey[left] = iEk;
				heapVal[left] = iEv;
				i = left;
			}
			else
			{
				if(right >= s) return;
				rEk = heapKey[right];
				if( iEk < rEk )
				{
					// swap right and i
					rEv = heapVal[right];
					heapKey[i] = rEk;
					heapVal[i] = rEv;
					heapKey[right] = iEk;
					heapVal[right] = iEv;
					i = right;
				}
				else
				{
					return;
				}
			}
		}
	}


	protected void increaseArray()
	{
		int s = size;
		int newsize = s+incSize;
		double[] tempKey = new double[newsize];
		Object[] tempVal = new Object[newsize];
		System.arraycopy(heapKey, 0, tempKey, 0, s);
		System.arraycopy(heapVal, 0, tempVal, 0, s);
		size = newsize;
		heapKey = tempKey;
		heapVal = tempVal;
	}
	
	
	/**
	 * Clears the heap and nulls its arrays, so that no more operations
	 * can be performed on it.
	 */
	@Override
	protected void finalize()
	{
		clear();
		this.heapKey = null;
		this.heapVal = null;
	}
}
