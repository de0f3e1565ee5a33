/*
 * Manages one typed backing array as a heap of variable-sized ranges that HeapBlock owners borrow
 * through setData, setOffset and setSize. Free ranges live in freeBlocks as longs that pack the
 * offset into the high 32 bits and the length into the low 32. usedBlocks lists the owners
 * currently placed inside the shared array. reallocate asks allocate for a range: it searches
 * first-fit, then compacts, and when configured evicts small blocks into arrays of their own. When
 * nothing fits, the owner gets a private array instead. When MemoryMonitor is enabled, a one-line
 * bar view of the layout is redrawn after changes.
 */
package unnamed;

import com.dorrenix.minifc.miniawt.Application;

import javax.microedition.lcdui.Graphics;

public final class BlockHeap
{
    /**
     * Indexed by the type code that newArray switches on, from 0 for Object through 5 for byte.
     */
    public static final String[] TYPE_NAMES = { "Obj", "Long", "Int", "Short", "Char", "Byte" };
    public static final int[] TYPE_SIZES = { 2, 3, 2, 1, 1, 0 };

    private ObjectQueue usedBlocks;
    private LongBuffer freeBlocks;
    /**
     * Holds the summed length of every range in freeBlocks. addFreeBlock adds to it,
     * removeFreeBlock subtracts and resetFreeBlocks zeroes it, so size minus this value is the
     * amount handed out.
     */
    private int usedBytes;

    public int type;
    public int size;
    public Object data;
    public Bitmap screenBuffer;

    private boolean debugDirty;
    private long lastDebugTime = 0;
    /**
     * Zero when built through the public constructor. A positive value enables the eviction step
     * in allocate for requests at least this large.
     */
    private int maxBlockSize;
    private Application app;

    public BlockHeap(Application app, int type, int size)
    {
        this(app, type, size, 0);
    }

    private BlockHeap(Application app, int type, int size, int maxBlockSize)
    {
        this.app = app;
        this.type      = type;
        this.size      = size;
        this.maxBlockSize = maxBlockSize;
        data           = newArray(this.type, this.size);
        freeBlocks     = new LongBuffer(64, 50);
        usedBlocks     = new ObjectQueue(64, 50, "BlockHeap.usedBlocks");

        // The heap starts as a single free range covering the whole array.
        addFreeBlock(0, this.size);
    }

    /**
     * Returns a fresh array of the given length for type codes 0 to 5; any other code leaves the
     * result null.
     */
    public static Object newArray(int type, int size)
    {
        Object array = null;

        switch(type)
        {
            case 0:
                array = new Object[size];
                break;

            case 1:
                array = new long[size];
                break;

            case 2:
                array = new int[size];
                break;

            case 3:
                array = new short[size];
                break;

            case 4:
                array = new char[size];
                break;

            case 5:
                array = new byte[size];
                break;
        }

        return array;
    }

    private void drawDebugView()
    {
        long currTime = System.currentTimeMillis();
        // Redraws at most once per second. debugDirty stays set when the redraw is skipped, so a
        // later paint tries again.
        if (currTime - lastDebugTime < 1000)
        {
            return;
        }

        lastDebugTime = currTime;

        if (screenBuffer == null)
        {
            // Until the canvas reports its width the buffer cannot be sized, so nothing is drawn
            // yet.
            if (DesktopCanvas.screenWidth == 0)
            {
                return;
            }

            screenBuffer = new Bitmap(DesktopCanvas.screenWidth, 4, false);
        }

        int w, h, count;
        Graphics g;

        w = screenBuffer.width - 1;
        h = screenBuffer.height - 1;

        screenBuffer.fill(0);

        g = screenBuffer.graphics;

        count      = freeBlocks.size;
        long[] freeData = freeBlocks.data;

        g.setColor(0xffffff);

        for (int i = 0; i < count; ++i)
        {
            long kv = freeData[i + freeBlocks.offset];
            // Each range is scaled from array units to pixels by w / size. For example, with size
            // 1024 and w 239, a free range at offset 512 of length 256 starts at x 119 and is 59
            // wide.
            g.drawRect((int) (kv >> 32) * w / size, 0, (int) kv * w / size, h);
        }

        count  = usedBlocks.count;
        Object[] usedItems = usedBlocks.items;

        g.setColor(0xff0000);

        for (int i = 0; i < count; ++i)
        {
            HeapBlock ptx = (HeapBlock) usedItems[i + usedBlocks.offset];
            // Used ranges are drawn after the free ones, in red.
            g.drawRect(ptx.getOffset() * w / size, 0, ptx.getSize() * w / size, h);
        }

        debugDirty = false;
    }

    public final void paint(Graphics g, int x, int y)
    {
        if (debugDirty)
        {
            drawDebugView();
        }

        if (screenBuffer != null)
        {
            g.drawImage(screenBuffer.image, x, y, 20 /*Graphics.LEFT|Graphics.TOP*/);
        }
    }

    public final void reallocate(HeapBlock source, int size, boolean preserve)
    {
        // The search runs before the old range is returned, so the new range never overlaps the
        // one being copied from. The request is rounded (20 becomes 32), but only size units are
        // taken below.
        long freeOffset = allocate((size + 15)  >>  4  <<  4); // Round up to a multiple of 16
        // Read after allocate because compaction or eviction inside it may already have moved this
        // block.
        Object srcArray = source.getData();
        int srcOffset   = source.getOffset();
        int srcSize     = source.getSize();

        // We assume that a null source array means this is a new block
        // We also assume that the source array won't be null except when the buffer is new, so we use it to see if this block is part of the buffer
        boolean isPartOfBuffer = (srcArray != null) && (srcArray == data);

        // Return the old block to the free list
        if (isPartOfBuffer)
        {
            addFreeBlock(srcOffset, srcSize);
        }

        if (freeOffset == 0) // All blocks are in use or had been removed, or they are not large enough, so we reallocate the block to a separate array
        {
            if (isPartOfBuffer)
            {
                // Only heap-resident blocks are in usedBlocks. clear is false, so the old contents
                // stay in place for the copy below to read.
                removeUsed(source, false);
            }

            // The private array gets exactly size elements, without the rounding used for the
            // search.
            source.setData(newArray(type, size));
            source.setOffset(0);
        }
        else
        {
            if (!isPartOfBuffer) // If it's a new block, add it to the usedBlocks
            {
                usedBlocks.add(source);
            }

            // Set new data and offset
            removeFreeBlock(freeOffset);
            int offset    = (int) (freeOffset >> 32);
            // Splits the found range: with a free entry at offset 64 of length 100 and size 20,
            // the owner gets offset 64 and the tail entry becomes offset 84, length 80.
            int remaining = (int) freeOffset - size;

            if (remaining > 0) // Do not add an empty block
            {
                addFreeBlock(offset + size, remaining);
            }

            source.setData(data);
            source.setOffset(offset);
        }

        source.setSize(size);

        // A null previous array means there is nothing to copy or clear.
        if (srcArray != null)
        {
            if (preserve) // Copy contents
            {
                // Copies only the overlap of the old and new lengths, so shrinking truncates and
                // growing leaves the rest of the new range untouched.
                System.arraycopy(
                    srcArray,     srcOffset,
                    source.getData(), source.getOffset(), Math.min(srcSize, size)
                );
            }

            if (type == 0)
            {
                Object[] src = (Object[]) srcArray; // Clear old references so they can be garbage collected
                MathUtil.fillObjects(src, srcOffset, srcSize, null);
            }
        }

        if (MemoryMonitor.isEnabled())
        {
            // Marks the bar view for redraw on the next paint.
            debugDirty = true;
        }
    }

    public final void free(HeapBlock source)
    {
        HeapBlock ptx;
        int count  = usedBlocks.count;
        Object[] o = usedBlocks.items;

        // Matches by identity. A block that lives in its own array is not in the list, so freeing
        // it changes nothing here.
        for (int i = 0; i < count; ++i)
        {
            ptx = (HeapBlock) o[i + usedBlocks.offset];

            if (ptx == source)
            {
                addFreeBlock(ptx.getOffset(), ptx.getSize());
                removeUsed(ptx, true);
                break;
            }
        }

        if (MemoryMonitor.isEnabled())
        {
            debugDirty = true;
        }
    }

    /**
     * Returns a packed free entry of at least sizeNeeded units, or 0 when no entry can be found.
     */
    private long allocate(int sizeNeeded)
    {
        int count = freeBlocks.size;

        // With no free entries there is nothing to compact into, so the request fails at once.
        if (count == 0)
        {
            return 0;
        }

        long offset = findFreeOffset(sizeNeeded);

        if (offset != 0)
        {
            return offset;
        }

        // Compacting is only worth trying when the free ranges together could hold the request.
        if (usedBytes >= sizeNeeded) // Total available size is large enough
        {
            compact();
            offset = findFreeOffset(sizeNeeded);

            if (offset != 0)
            {
                return offset;
            }
        }

        // Eviction runs only when maxBlockSize is positive and the request is at least that large.
        if (maxBlockSize > 0 && sizeNeeded >= maxBlockSize)
        {
            evictBlocks(sizeNeeded);

            offset = findFreeOffset(sizeNeeded);

            if (offset != 0)
            {
                return offset;
            }
        }

        return 0;
    }

    private long findFreeOffset(int length)
    {
        int count     = freeBlocks.size;
        long[] o = freeBlocks.data;

        // Scans from the newest entry backwards and returns the whole packed entry of the first
        // one whose low 32 bits, the length, are large enough.
        for (int i = count - 1; i >= 0; --i)
        {
            long block = o[i + freeBlocks.offset];

            if ((int) block >= length)
            {
                return block;
            }
        }

        return 0;
    }

    /**
     * Quicksort of t[p..r] by HeapBlock offset. The pivot is the mean of the two end offsets
     * rather than an element.
     */
    private void sortBlocks(Object[] t, int p, int r)
    {
        int i = p,j = r,middle = ((HeapBlock) t[p]).getOffset() + ((HeapBlock) t[r]).getOffset() >> 1;

        while (true)
        {
            while (((HeapBlock) t[i]).getOffset() < middle) ++i;
            while (((HeapBlock) t[j]).getOffset() > middle) --j;

            if (i <= j)
            {
                Object tmp = t[i];
                t[i]       = t[j];
                t[j]       = tmp;
                ++i;
                --j;
            }

            if (j < i)
            {
                break;
            }
        }

        if (p < j) sortBlocks(t, p, j);
        if (i < r) sortBlocks(t, i, r);
    }

    public final void compact()
    {
        int freeCount = freeBlocks.size;

        // With fewer than two free ranges there is no fragmentation to remove.
        if (freeCount < 2)
        {
            return;
        }

        int useCount = usedBlocks.count;

        // With no used blocks, the whole array becomes one free range.
        if (useCount == 0)
        {
            resetFreeBlocks();
            addFreeBlock(0, size);
            return;
        }

        int iOffs = usedBlocks.offset;
        Object[] uo  = usedBlocks.items;
        sortBlocks(uo, 0 + usedBlocks.offset, useCount - 1 + usedBlocks.offset);

        // Move the used blocks to the front, in offset order
        int offset = 0;
        for (int i = 0; i < useCount; ++i)
        {
            HeapBlock ptx = (HeapBlock) uo[i + iOffs];
            int srcOffset = ptx.getOffset();
            int srcSize   = ptx.getSize();

            if (srcOffset != offset)
            {
                // Blocks are taken in offset order, so each destination lies at or below its
                // source and never over a block not yet moved; arraycopy handles the overlap. For
                // example, blocks at 32 of length 16 and 80 of length 8 end up at 0 and 16,
                // leaving one free range from 24.
                System.arraycopy(data, srcOffset, data, offset, srcSize);
                ptx.setOffset(offset);
            }
            offset += srcSize;
        }

        resetFreeBlocks();
        addFreeBlock(offset, size - offset);
    }

    private void evictBlocks(int sizeNeeded)
    {
        // Length of the first free entry; the loop below only has to cover the rest.
        int available = freeBlocks.size == 0 ? 0 : (int) freeBlocks.data[freeBlocks.offset];
        int sizeNeeded2 = sizeNeeded - available;
        int count  = usedBlocks.count;
        Object[] o = usedBlocks.items;
        int size = 0, start = 0, end = 0;
        // Local that shadows the field: only blocks shorter than half the request count towards
        // the total.
        int maxBlockSize = sizeNeeded >> 1;
        boolean found = false;

        // Walks the used blocks in list order and stops at the first index where the counted sizes
        // cover the shortfall.
        for (int i = 0; i < count; ++i)
        {
            end = i;

            HeapBlock ptx = (HeapBlock) o[i + usedBlocks.offset];
            int blockSize = ptx.getSize();

            if (blockSize < maxBlockSize)
            {
                size += blockSize;

                if (size >= sizeNeeded2)
                {
                    found = true;
                    break;
                }
            }
        }

        if (found)
        {
            // Move the blocks to separate arrays
            for (int i = end; i >= start; --i)
            {
                HeapBlock ptx = (HeapBlock) o[i + usedBlocks.offset];
                int srcOffset = ptx.getOffset();
                int srcSize   = ptx.getSize();

                ptx.setOffset(0);
                ptx.setData(newArray(type, srcSize));
                System.arraycopy(data, srcOffset, ptx.getData(), 0, srcSize);

                addFreeBlock(ptx.getOffset(), ptx.getSize());
                removeUsed(ptx, true);
            }

            // Closes the gaps left by the moved blocks.
            compact();
        }
    }

    /**
     * Removes ptx from usedBlocks by identity. With clear set on an Object heap, it also nulls the
     * block's current range so the array drops those references.
     */
    private void removeUsed(Object ptx, boolean clear)
    {
        int count  = usedBlocks.count;
        Object[] o = usedBlocks.items;
        int offset = usedBlocks.offset;

        for (int i = 0; i < count; ++i)
        {
            Object buf = o[offset++];

            if (buf == ptx)
            {
                usedBlocks.removeAt(i);

                if (clear && type == 0)
                {
                    // Clear for garbage collection
                    HeapBlock block = ((HeapBlock) ptx);
                    MathUtil.fillObjects((Object[]) block.getData(), block.getOffset(), block.getSize(), null);
                }

                return;
            }
        }
    }

    private void addFreeBlock(int offset, int size)
    {
        // Packs offset and length into one long: offset 64 and length 80 give 64 * 2^32 + 80.
        freeBlocks.add(((long) offset << 32 | size));
        usedBytes += size;
    }

    /**
     * Matches the packed value exactly, so both the offset and the length must equal the stored
     * entry.
     */
    private void removeFreeBlock(long block)
    {
        int count = freeBlocks.size;
        long[] o  = freeBlocks.data;
        long block2;
        int offset = freeBlocks.offset;

        for (int i = 0; i < count; ++i)
        {
            block2 = o[offset++];

            if (block2 == block)
            {
                freeBlocks.removeAt(i);
                usedBytes -= (int) block;

                return;
            }
        }
    }

    private void resetFreeBlocks()
    {
        freeBlocks.reset();
        usedBytes = 0;
    }

    public final void dump()
    {
        dumpBlocks(true);
    }

    private void dumpBlocks(boolean show)
    {
        // Free length subtracted from capacity gives the share handed out, printed as a whole
        // percent.
        int dataUsed = size - usedBytes;
        int useCount = usedBlocks.count;
        int freeCount = freeBlocks.size;

        System.out.println("***** BlockHeap: " + TYPE_NAMES[type] + ", Used: " + (dataUsed * 100 / size) + "%, Total Used Blocks: " + useCount + ", Total free Blocks: " + freeCount + " *****");

        if (!show)
        {
            return;
        }

        Object[] o = usedBlocks.items;

        if (useCount != 0)
        {
            System.out.println("Used Block List\n====================");

            for (int i = 0; i < useCount; ++i)
            {
                HeapBlock buf = (HeapBlock) o[i + usedBlocks.offset];
                StringBuffer ptx = new StringBuffer();
                ptx.append("offset=").append(buf.getOffset()).append(", size=").append(buf.getSize()).append(", owner=");
                // Bitmap and ObjectQueue owners print their name; other owners fall back to
                // toString.
                System.out.println(ptx.append(buf instanceof Bitmap ? ((Bitmap) buf).name : buf instanceof ObjectQueue ? ((ObjectQueue) buf).name : buf.toString()).toString());
            }

            System.out.println("====================");
        }
    }
}
