package unnamed;

import com.dorrenix.minifc.miniawt.Application;

/**
 * Heap block holding an int array allocated through Application.
 */
public final class IntBlock implements HeapBlock {

	/** Position of the first element in the array. */
	public int offset;

	/** The size in elements needed. */
	public int size;

	private int unitSize;

	/** The allocated array. */
	public Object array;

	/**
	 * unitSize is reported through getIndex. No array exists until grow is called.
	 */
	public IntBlock(int _unitSize) {
		unitSize = _unitSize;
	}

	public IntBlock(int _unitSize, int _requested) {
		unitSize = _unitSize;
		grow(_requested);
	}

	/**
	 * The allocator reads the old size through getSize and sets the new one through setSize.
	 */
	public final void grow(int size_) {
		Application.allocBlock(this, size_, false);
	}

	/**
	 * Safe to call twice. array is null afterwards until the next grow.
	 */
	public final void release() {
		if (array != null) {
			Application.freeBlock(this);
			array = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public final int getIndex() {
		return unitSize;
	}

	/**
	 * {@inheritDoc}
	 */
	public final Object getData() {
		return array;
	}
	/**
	 * {@inheritDoc}
	 */
	public final void setData(Object data) {
		// Anything other than an int[] throws ClassCastException.
		array = (int[]) data;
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
		return size;
	}

	/**
	 * {@inheritDoc}
	 */
	public final void setSize(int size) {
		this.size = size;
	}
}
