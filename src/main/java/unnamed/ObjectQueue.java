package unnamed;

import com.dorrenix.minifc.miniawt.Application;

/**
 * Used for dynamically sized lists of pointers.
 */
public final class ObjectQueue implements HeapBlock {

	/** Backing array. */
	public Object items[];

	/** How full the vector is. */
	public int count;

	/** Position of the first element. */
	public int offset;

	/** Max number of elements. */
	public int capacity;

	public String name;

	/** Capacity restored by clearItems(true). */
	private int initialCapacity;

	/** Percentage growth when needing to expand. */
	private int growthPercent;

	/**
	 * Create a vector with a specific starting size and growth rate.
	 */
	public ObjectQueue(int initialCapacity, int growthPercent, String name) {
		// Storage comes from Application.allocBlock; items may start at a non-zero offset.
		this.name = name;
		this.initialCapacity = initialCapacity;
		Application.allocBlock(this, initialCapacity, false);
		this.growthPercent = growthPercent;
	}


	/**
	 * Create a vector of a specific size.
	 * The vector will grow at 50% per expansion.
	 */
	public ObjectQueue(int initialCapacity, String name) {
		this(initialCapacity, 50, name);
	}

	/**
	 * items is null afterwards, so the queue cannot be used again.
	 */
	public final void release() {
		if (items != null) {
			count = 0;
			Application.freeBlock(this);
			items = null;
		}
	}

	/**
	 * Empties the queue and shrinks it back to the initial capacity.
	 */
	public final void clear() {
	    clearItems(true);
	}

	/**
	 * Sets the stored elements to null and the size to 0, optionally
	 * reallocating the initial capacity.
	 */
	public final void clearItems(boolean shrink) {
		// Stored references are nulled so they can be collected; count restarts at 0.
		MathUtil.fillObjects(items, offset, count, null);
		count = 0;
		if (shrink && capacity != initialCapacity) {
			Application.allocBlock(this, initialCapacity, false);
		}
	}

	/**
	 * Elements must be non-null because their own equals is called.
	 */
	public final boolean contains(Object value) {
		int index = offset;
		for (int i = 0; i < count; i++) {
			Object item = items[index++];
			if (item.equals(value)) return true;
		}
        return false;
	}


	public final int indexOf(Object value) {
		int index = offset;
		for (int i = 0; i < count; i++) {
			Object item = items[index++];
			if (item.equals(value)) return i;
		}
		return -1;
	}



	/**
	 * Works only for elements whose equals accepts a String, such as AbstractResource.
	 */
	public final Object getByName(String name) {
		int index = indexOf(name);
		if (index == -1) return null;
		return items[offset + index];
	}

	public final Object get(int index) {
		// The index is checked against capacity, not count.
		if (index < 0 || index > capacity - 1) return null;
		return items[offset + index];
	}

	public final void removeAt(int index) {
		// No bounds check: index must be below count.
		System.arraycopy(items, offset + index + 1, items, offset + index, count - (index + 1));
		count--;
	}

	public final boolean remove(Object obj) {
		int offset = this.offset;
		for (int i = 0; i < count; i++) {
			Object item = items[offset++];
			if (item.equals(obj)) {
				System.arraycopy(items, this.offset + i + 1, items, this.offset + i, count - (i + 1));
				count--;
				return true;
			}
		}
		return false;
	}




	/**
	 * Append object, create more room in array if needed.
	 */
	public final void add(Object value) {
		if (count >= capacity) {
			grow();
		}
		items[offset + count] = value;
		count++;
	}


	/**
	 * Copy the items stored in the ObjectQueue to an array. It must be
	 * equal to or larger than the vector count.
	 *
	 * @param objArr
	 *            The target array.
	 *
	 * @return The target array.
	 */
	public final Object[] copyTo(Object objArr[]) {
		// objArr must hold at least count elements.
		System.arraycopy(items, offset, objArr, 0, count);
		return objArr;
	}

	/**
	 * Increase the size of the vector by a certain percent amount.
	 */
	private void grow() {
		// Do percent increase.  If the result is not increased, increase by 1.
		int result = capacity + (capacity * growthPercent) / 100;
		// Growth example at 50%: 10 becomes 15. A capacity of 1 would not change, so it becomes 2.
		if (result == capacity) {
			result += 1;
		}
		Application.allocBlock(this, result, true);
	}

	/**
	 * {@inheritDoc}
	 */
	public final int getIndex() {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	public final Object getData() {
		return items;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void setData(Object data) {
		items = (Object []) data;
	}

	/**
	 * {@inheritDoc}
	 */
	public final int getOffset() {
		return offset;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/**
	 * {@inheritDoc}
	 */
	public final int getSize() {
		return capacity;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void setSize(int size) {
		this.capacity = size;
	}
}
