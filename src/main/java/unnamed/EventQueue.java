/*
 * Keeps a fixed-size ring buffer of packed long events, and decodes each event into a call on the
 * application desktop. push, pop and clear lock on the buffer array, so producers and consumers on
 * different threads share head and count consistently. encode packs a type, code and parameter
 * into one long, and dispatch unpacks them.
 */
package unnamed;

import com.dorrenix.minifc.miniawt.Application;

public final class EventQueue {
   private long[] buffer;
   private int head;
   private int count;
   private int capacity;

   public EventQueue(int capacity) {
      this.capacity = capacity;
      this.buffer = new long[this.capacity];
   }

   /**
    * A full queue drops the new event without any notice.
    */
   public final void push(long event) {
      synchronized(this.buffer) {
         if(this.count < this.capacity) {
            // The write slot wraps around the end of the array. For example, capacity 4, head 3
            // and count 2 give slot 1.
            this.buffer[(this.head + this.count) % this.capacity] = event;
            ++this.count;
         }

      }
   }

   public final void clear() {
      synchronized(this.buffer) {
         this.head = this.count = 0;
      }
   }

   public final long pop() {
      synchronized(this.buffer) {
         if(this.count == 0) {
            // An empty queue yields 0L, which is the same value encode(0, 0, 0) produces.
            return 0L;
         } else {
            long event = this.buffer[this.head];
            ++this.head;
            this.head %= this.capacity;
            --this.count;
            return event;
         }
      }
   }

   // Low word: event type in the upper 16 bits, code in the lower 16 bits; high word: parameter
   public static void dispatch(long event) {
      DesktopCanvas desktop = Application.desktop;
      int code = (int)event;
      int low;
      // The arithmetic shift sign-extends, so a set bit 31 gives a negative type that matches no
      // branch.
      int type = (low = code & -1) >> 16;
      code = low & '\uffff';
      int param = (int)(event >> 32 & -1L);
      if(type == 1) {
         desktop.handleKey(code, param);
      } else if(type == 2) {
         // The parameter's upper 16 bits (sign-extended) and lower 16 bits are passed as two
         // separate values.
         desktop.handlePointer(code, param >> 16, param & '\uffff');
      } else if(type == 3) {
         Window widget;
         (widget = desktop.getWidget(param)).invalidate();
         desktop.refresh();
      } else if(type == 4) {
         desktop.close(desktop.getWidget(param));
      }

   }

   public static long encode(int type, int code, int param) {
      // For example, encode(1, 65, 7) gives 7 << 32 | 0x10041. The code is not masked, so it must
      // fit in 16 bits to keep the type intact.
      return (long)param << 32 | (type << 16 | code);
   }
}
