/*
 * Keeps a growable list of longs at data[offset..offset+size) in a block obtained from
 * Application.allocBlock; the HeapBlock accessors expose data and offset, and getSize and setSize
 * read and write capacity.
 */
package unnamed;

import com.dorrenix.minifc.miniawt.Application;

public final class LongBuffer implements HeapBlock {
	public long data[];
	public /*unsigned*/ int size;
	public /*unsigned*/ int offset;
	public /*unsigned*/ int capacity;
	private /*unsigned*/ int growPercent;
	private /*unsigned*/ int initialCapacity;

	
	
	public LongBuffer(/*unsigned*/ int initialCapacity, /*unsigned*/ int growPercent) {
		this.initialCapacity = initialCapacity;
    	Application.allocBlock(this, initialCapacity, false);
		this.growPercent = growPercent;
	}


	public void reset() {
		this.size = 0;

		// reset the capacity to its original size, if it was modified.
		if (capacity != initialCapacity) {
			Application.allocBlock(this, initialCapacity, false);
		}
	}


	public void add(long value) {
		// increase capacity if needed
    	if (size >= capacity) {
			grow();
    	}

		data[this.offset + size++] = value;
	}


	public void removeAt(/*unsigned*/ int index) {
		// Shifts every element after index down by one slot; index must be below size.
		System.arraycopy(data, offset + index + 1, data, offset + index, size - (index + 1));
		--size;
	}


	private void grow() {
		int oldcap = this.capacity;
		// Adds growPercent of the current capacity using integer division, so capacity 10 at 25%
		// becomes 12, while capacity 1 at 50% stays 1 and the bump below raises it to 2.
		int newcap = oldcap + (oldcap * growPercent / 100);

		if (newcap == oldcap) {
			++newcap;
		}

		Application.allocBlock(this, newcap, true);
	}


	public int getIndex() {
		return(1);
	}


	public Object getData() {
		return(this.data);
	}


	public void setData(Object d) {
		this.data = (long[])d;
	}


	public int getOffset() {
		return(this.offset);
	}


	public void setOffset(int offset) {
		this.offset = offset;
	}


	/**
	 * Returns the capacity, not the element count.
	 */
	public int getSize() {
		return(this.capacity);
	}


	public void setSize(int capacity) {
		this.capacity = capacity;
	}
	
}
