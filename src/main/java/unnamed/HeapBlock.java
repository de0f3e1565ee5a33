package unnamed;

// Can be implemented by the owner of an object, using the BlockHeap object as its data
public interface HeapBlock
{
    /**
     * The heap rewrites data, offset and size whenever it moves the block.
     */
    public int getIndex();
    public Object getData();
    public void setData(Object array);
    public int getOffset();
    public void setOffset(int startIndex);
    public int getSize();
    public void setSize(int length);
}
