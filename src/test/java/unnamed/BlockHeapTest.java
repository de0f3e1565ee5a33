/*
 * Tests for BlockHeap, the block allocator behind TextBuffer, IntBlock and ObjectQueue storage.
 * Each test installs a heap of one type and size in Application.xBufHeap and allocates through the
 * buffer classes. Comparing against heap.data by identity shows whether a block was served from
 * that heap, and the content checks show that data survives frees, growth and compaction.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorrenix.minifc.miniawt.Application;

import org.junit.After;
import org.junit.Test;

public class BlockHeapTest {

    /**
     * Creates the six-slot heap table on first use and then replaces only the slot for type, so a
     * test sees just the heaps it installed.
     */
    private BlockHeap install(int type, int size) {
        if (Application.xBufHeap == null) Application.xBufHeap = new BlockHeap[6];
        BlockHeap heap = new BlockHeap(null, type, size);
        Application.xBufHeap[type] = heap;
        return heap;
    }

    @After
    public void removeHeaps() {
        // Nulling the table after each test makes the next install start from a fresh array, so
        // heaps never leak between tests.
        Application.xBufHeap = null;
    }

    @Test
    public void allocateGrowWithPreserveFreeAndReuse() {
        BlockHeap heap = install(4, 256);
        TextBuffer a = TextBuffer.obtainFrom("hello");
        assertSame(heap.data, a.chars);
        a.append(" world");
        assertSame(heap.data, a.chars);
        assertEquals("hello world", a.toString());
        // Emptying a buffer gives its block back, so one block of almost the whole heap fits.
        a.setString("");
        // 240 of the 256 fits only if the block of "hello world" went back to the heap.
        TextBuffer big = TextBuffer.obtainWithCapacity(240);
        assertSame(heap.data, big.chars);
        big.free();
        assertSame(heap.data, TextBuffer.obtainWithCapacity(240).chars);
    }

    @Test
    public void compactionMovesBlocksWithTheirContents() {
        BlockHeap heap = install(4, 128);
        TextBuffer[] t = new TextBuffer[4];
        // Each string is 23 chars long, so the four take 92 of the 128, and freeing t[0] and t[2]
        // leaves two separate 23-char gaps.
        for (int i = 0; i < 4; i++) t[i] = TextBuffer.obtainFrom("block" + i + "-----------------");
        t[0].free();
        t[2].free();
        // No single free block holds 40, but together they do.
        TextBuffer wide = TextBuffer.obtainWithCapacity(40);
        assertSame(heap.data, wide.chars);
        assertEquals("block1-----------------", t[1].toString());
        assertEquals("block3-----------------", t[3].toString());
    }

    @Test
    public void growingAnIntBlockDoesNotHandOutItsNeighbour() {
        BlockHeap heap = install(2, 256);
        IntBlock x = new IntBlock(2, 10);
        IntBlock y = new IntBlock(2, 10);
        ((int[]) y.array)[y.offset] = 77;
        // y was allocated right after x. The checks below make sure that growing x, followed by
        // new allocations, never hands out y's ten ints again.
        x.grow(40);
        new IntBlock(2, 180);
        IntBlock z = new IntBlock(2, 30);
        MathUtil.fillInts((int[]) z.array, z.offset, 30, -1);
        assertEquals(77, ((int[]) y.array)[y.offset]);
        // z either comes from outside this heap or its 30 ints lie wholly before or after y's
        // range [y.offset, y.offset + 10).
        assertTrue(z.array != heap.data || z.offset >= y.offset + 10 || z.offset + 30 <= y.offset);
    }

    @Test
    public void heapWhoseListsLiveInAnotherHeapStillFreesItsBlocks() {
        install(0, 1024);
        // Allocates in the type 0 heap before the char heap is installed.
        new ObjectQueue(40, "filler");
        BlockHeap chars = install(4, 64);
        TextBuffer a = TextBuffer.obtainWithCapacity(60);
        assertSame(chars.data, a.chars);
        a.free();
        assertSame(chars.data, TextBuffer.obtainWithCapacity(60).chars);
        // The second 60-char buffer is still held, so a third cannot fit in 64 and is served from
        // outside the heap's data.
        assertNotSame(chars.data, TextBuffer.obtainWithCapacity(60).chars);
    }
}
