package com.dorrenix.minifc.miniawt;

import javax.microedition.midlet.MIDlet;

import unnamed.BlockHeap;
import unnamed.Desktop2;
import unnamed.HeapBlock;

/**
 * Base of the game's MIDlet. It owns the desktop, the event queue and the block heaps.
 */
public abstract class Application extends MIDlet {
   public static Desktop2 desktop;
   /** One heap per block type, indexed by HeapBlock.getIndex(); a null slot means no heap. */
   public static BlockHeap[] xBufHeap;
   /** Heap sizes in elements for the types Obj, Long, Int, Short and Char. */
   private static final int[] HEAP_SIZES = { 8192, 1024, 131072, 8192, 16384 };
   /** Set while a heap works, so its own bookkeeping lists get arrays of their own. */
   private static boolean heapCall;

   /**
    * Creates one heap per block type. Blocks allocated before this keep their own arrays.
    */
   protected final void createHeaps() {
      xBufHeap = new BlockHeap[6];
      heapCall = true;
      for(int type = 0; type < HEAP_SIZES.length; ++type) {
         xBufHeap[type] = new BlockHeap(this, type, HEAP_SIZES[type]);
      }
      heapCall = false;
   }

   /**
    * Gives the block size elements, through the heap of its type. Without a heap it gets an array
    * of its own, keeping min(old size, size) elements when preserve is set.
    */
   public static void allocBlock(HeapBlock block, int size, boolean preserve) {
      BlockHeap heap = heapCall || xBufHeap == null ? null : xBufHeap[block.getIndex()];
      if(heap != null) {
         heapCall = true;
         heap.reallocate(block, size, preserve);
         heapCall = false;
         return;
      }
      Object old = block.getData();
      Object array = BlockHeap.newArray(block.getIndex(), size);
      if(preserve && old != null) {
         System.arraycopy(old, block.getOffset(), array, 0, Math.min(block.getSize(), size));
      }
      block.setData(array);
      block.setOffset(0);
      block.setSize(size);
   }

   /**
    * Returns the block's slot to its heap. A block the heap does not hold is left alone.
    */
   public static void freeBlock(HeapBlock block) {
      BlockHeap heap = xBufHeap == null ? null : xBufHeap[block.getIndex()];
      if(heap != null) {
         heapCall = true;
         heap.free(block);
         heapCall = false;
      }
   }
}
