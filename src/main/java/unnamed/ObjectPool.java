/*
 * Keeps a free list and an in-use list of objects of one class, created by reflection through a
 * no-argument constructor. obtain hands out the last free object. When the free list is empty, it
 * first reclaims used objects whose isDone is true, resetting them. If none are done, it grows the
 * pool by half its size, with a minimum of one. Reclaiming casts every used object to Poolable, so
 * the pooled class must implement it.
 */
package unnamed;

public final class ObjectPool {
   public ObjectQueue freeObjs;
   public ObjectQueue usedObjs;
   private int poolSize;
   private Class objClass;

   public ObjectPool(Class objClass, int poolSize) {
      this.objClass = objClass;
      this.poolSize = poolSize;
      this.freeObjs = new ObjectQueue(this.poolSize, 50, "ObjectPool.freeObjs");
      this.usedObjs = new ObjectQueue(this.poolSize, 50, "ObjectPool.usedObjs");
      this.allocate(this.poolSize);
   }

   private void printPoolInfo() {
      System.out.println("***** (" + this.objClass.getName() + " Pool Info) freeObjs:" + this.freeObjs.count + ", usedObjs:" + this.usedObjs.count);
   }

   public final Object obtain() {
      int freeCount;
      if((freeCount = this.freeObjs.count) == 0) {
         this.reclaimUnused();
      }

      if((freeCount = this.freeObjs.count) == 0) {
         System.out.println("***** Warning: out of " + this.objClass.getName() + " object pool!");
         this.printPoolInfo();
         // For example, a pool of 10 grows by 5, and a pool of 1 grows by 1.
         this.allocate(Math.max(this.poolSize >> 1, 1));
      }

      int last = this.freeObjs.count;
      // Taking the object from the end keeps the removal at the end of the queue.
      Object obj = this.freeObjs.get(last - 1);
      this.freeObjs.removeAt(last - 1);
      this.usedObjs.add(obj);
      return obj;
   }

   private void reclaimUnused() {
      Poolable item = null;
      int count = this.usedObjs.count;

      // The list is walked backwards so removeAt does not shift the entries still to be visited.
      for(int i = count - 1; i >= 0; --i) {
         if((item = (Poolable)this.usedObjs.get(i)).isDone()) {
            this.usedObjs.removeAt(i);
            this.freeObjs.add(item);
            item.reset();
         }
      }

   }

   /**
    * If reflection fails, the trace is printed and allocation stops with fewer objects than asked
    * for.
    */
   private void allocate(int amount) {
      try {
         int i = 0;

         while(true) {
            if(i >= amount) {
               return;
            }

            this.freeObjs.add(this.objClass.newInstance());
            ++i;
         }
      } catch (IllegalAccessException e) {
         e.printStackTrace();
      } catch (InstantiationException e) {
         e.printStackTrace();
      }

   }
}
