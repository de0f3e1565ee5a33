package com.dorrenix.minifc.miniawt;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BlockHeap;
import unnamed.DesktopCanvas;
import unnamed.EventQueue;
import unnamed.HeapBlock;
import unnamed.MemoryMonitor;
import unnamed.SystemUtil;
import unnamed.TextInput;

/**
 * Base of the game's MIDlet. The first start creates the event queue, the block heaps and the
 * desktop, calls onCreate and starts the loop thread, which alone runs the game: it hands queued
 * events on, runs a frame of the active window and paints, about 30 times a second.
 */
public abstract class Application extends MIDlet implements Runnable {
   /** Milliseconds per frame of the loop. */
   private static final int FRAME_MILLIS = 33;
   /** The started MIDlet; null once it exits. */
   public static Application instance;
   public static DesktopCanvas desktop;
   public static EventQueue eventQueue;
   /** One heap per block type, indexed by HeapBlock.getIndex(); a null slot means no heap. */
   public static BlockHeap[] xBufHeap;
   /** Heap sizes in elements for the types Obj, Long, Int, Short and Char. */
   private static final int[] HEAP_SIZES = { 8192, 1024, 131072, 8192, 16384 };
   /** Set while a heap works, so its own bookkeeping lists get arrays of their own. */
   private static boolean heapCall;
   private boolean started;

   protected void startApp() {
      if(this.started) {
         return;
      }
      this.started = true;
      instance = this;
      eventQueue = new EventQueue(64);
      this.createHeaps();
      desktop = new DesktopCanvas();
      desktop.initialize();
      Display.getDisplay(this).setCurrent(desktop);
      MemoryMonitor.readScreenSize();
      this.onCreate();
      new Thread(this).start();
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
      if(instance == this) {
         instance = null;
      }
   }

   /** Called once, on the first start, after the desktop exists. */
   public void onCreate() {
   }

   /** Ends the MIDlet; the loop stops after the current frame. */
   public static void exit() {
      Application app = instance;
      instance = null;
      app.notifyDestroyed();
   }

   public void run() {
      MemoryMonitor monitor = new MemoryMonitor();
      while(instance == this) {
         long start = System.currentTimeMillis();
         long event;
         while((event = eventQueue.pop()) != 0L) {
            EventQueue.dispatch(event);
         }
         TextInput.deliver();
         desktop.update();
         desktop.refresh();
         monitor.draw();
         SystemUtil.sleep(Math.max(1L, FRAME_MILLIS - (System.currentTimeMillis() - start)));
      }
   }

   /**
    * Creates one heap per block type. Blocks allocated before this keep their own arrays.
    */
   private void createHeaps() {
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
