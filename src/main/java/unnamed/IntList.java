package unnamed;

import com.dorrenix.minifc.miniawt.Application;

/**
 * Simple array list for integers backed by the heap
 */
public final class IntList implements HeapBlock {
        
    /** Allocated data */
    public int[] data;
    
    /** Offset of actual data inside the heap block */
    public int offset;
        
    /** Size of the allocation for this segment */
    public int capacity;
     
    /** Number of elements in a list */
    public int size;
    
    /** Percentage of size to grow when capacity is hit */
    private int growthPercent;
    
    /**
     * Creates an empty integer list with allocated initial growth size
     *
     * @param initialGrowth initial size to allocate
     * @param growthPercent scale factor to increase size when increasing size
     */
    public IntList(int initialGrowth, int growthPercent) {
        // Capacity and offset come from the allocation, and size starts at 0.
        Application.allocBlock(this, initialGrowth, false);
        this.growthPercent = growthPercent;
    }

    /**
     * Frees data allocated for this list 
     * and un-alloc references to the data
     */
    public final void release() {
        // Does nothing if the list was already released.
        if (data != null) {
            size = 0;
            Application.freeBlock(this);
            data = null;
        }
    }
    
    /** Adds a new element to this list */
    public final void add(int i) {
        if (size >= capacity) grow();
        data[offset + size] = i;
        size++;
    }
    
    /** 
     * Shrinks the allocation to the number of elements
     */
    public final void trimToSize() {
        // Copies the kept elements into an allocation of exactly size.
        if (capacity != size) {
            Application.allocBlock(this, size, true);
        }
    }
    
    private void grow() {
        int oldCap = capacity;
        // Capacity 10 at 50% becomes 15. When the integer growth rounds to 0, the capacity still
        // grows by one.
        int newCap = oldCap + oldCap * growthPercent / 100;
        if (newCap == oldCap) newCap++;
        Application.allocBlock(this, newCap, true);
    }
    
    public final int getIndex() { return 2; }
    public final Object getData() { return data; }
    public final void setData(Object data) { this.data = (int[])data; }
    public final int getOffset() { return offset; }
    public final void setOffset(int offset) { this.offset = offset; }
    public final int getSize() { return capacity; }
    public final void setSize(int size) { this.capacity = size; }
}
