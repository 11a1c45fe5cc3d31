/**
 * A growable array of ints: elements holds the storage, count is the logical length, and setCount
 * grows storage on demand by at least growStep slots.
 */
public final class IntVector {

    public int count;
    public int[] elements;
    public int growStep;

    public final int capacity() {
      return this.elements == null?0:this.elements.length;
   }

    public final int get(int index) {
      return this.elements[index];
   }

    public final void set(int value, int index) {
      this.elements[index] = value;
   }

    public final void setCount(int newCount) {
      this.ensureCapacity(newCount);
      this.count = newCount;
   }

   /**
    * Growth is padded to growStep. For example, with capacity 10, growStep 32 and required 12, the
    * shortfall is 2, so the new array gets 42 slots.
    */
   private void ensureCapacity(int required) {
      int current = this.capacity();
      if(current >= required) {
         return;
      } else {
         int shortfall = required - current;
         if(shortfall < this.growStep) {
            required = current + this.growStep;
         }

         int[] grown = new int[required];

         // Only the first count values are carried over; the remaining slots of the new array
         // start at zero.
         for(int index = 0; index < this.count; ++index) {
            grown[index] = this.elements[index];
         }

         this.elements = grown;
      }
   }

   public IntVector(int initialCapacity, int growStep) {
      this.elements = null;
      this.growStep = growStep;
      if(initialCapacity != 0) {
         this.elements = new int[initialCapacity];
      }

   }

   public IntVector() {
      this.elements = null;
      this.growStep = 32;
   }
}
