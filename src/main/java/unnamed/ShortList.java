package unnamed;

import com.dorrenix.minifc.miniawt.Application;

/**
 * Simple array list for shorts backed by the heap
 */
public final class ShortList implements HeapBlock {
        
    /** Allocated data */
    public short[] data;
    
    /** Offset of actual data inside the heap block */
    public int offset;
        
    /** Size of the allocation for this segment */
    public int capacity;
     
    /** Number of elements in a list */
    public int size;
    
    /** Percentage of size to grow when capacity is hit */
    private int growthPercent;
    
    /**
     * Creates an empty short list with allocated initial growth size
     *
     * @param initialGrowth initial size to allocate
     * @param growthPercent scale factor to increase size when increasing size
     */
    public ShortList(int initialGrowth, int growthPercent) {
        // Capacity and offset come from the allocation, and size starts at 0.
        Application.allocBlock(this, initialGrowth, false);
        this.growthPercent = growthPercent;
    }

    /**
     * Frees data allocated for this list 
     * and un-alloc references to the data
     */
    public final void release() {
        // The null check makes a second call do nothing.
        if (data != null) {
            size = 0;
            Application.freeBlock(this);
            data = null;
        }
    }
    
    /** Adds a new element to this list */
    public final void add(short k) {
        if (size >= capacity) grow();
        data[offset + size] = k;
        size++;
    }
    
    /** 
     * Shrinks the allocation to the number of elements
     */
    public final void trimToSize() {
        // Reallocates to exactly size elements, copying the kept ones.
        if (capacity != size) {
            Application.allocBlock(this, size, true);
        }
    }
    
    private void grow() {
        int oldCap = capacity;
        // Growth by percent. Capacity 10 at 50 gives 15. Capacity 1 at 50 stays 1, so it is bumped
        // to 2. This also guarantees progress with a percent of 0.
        int newCap = oldCap + oldCap * growthPercent / 100;
        if (newCap == oldCap) newCap++;
        Application.allocBlock(this, newCap, true);
    }
    
    public final int getIndex() { return 3; }
    public final Object getData() { return data; }
    public final void setData(Object data) { this.data = (short[])data; }
    public final int getOffset() { return offset; }
    public final void setOffset(int offset) { this.offset = offset; }
    public final int getSize() { return capacity; }
    public final void setSize(int size) { this.capacity = size; }
}
