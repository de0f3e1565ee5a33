package unnamed;

/**
 * Poolable slot of three shorts and three ints. A tag of 
 * {@code Short.MIN_VALUE} marks the slot as done.
 */
public final class NodeSlot implements Poolable {
    
    public short tag;

    public short column;
    
    public short row;
   
    public int value;

    public int x;
    
    public int y;
    
    /**
     * A tag of Short.MIN_VALUE means done. reset() leaves every field as it was.
     */
    public boolean isDone() {
        return tag == Short.MIN_VALUE;
    }
    
    public void reset() { }
}
