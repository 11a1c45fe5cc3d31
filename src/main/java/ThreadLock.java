/**
 * Reentrant lock shared by the game thread, in slot 1, and any other thread, in slot 0, using
 * per-slot hold counts and the turn variable owner. A first lock hands the turn to the other slot,
 * then sleeps in 10 ms steps until that slot holds nothing or passes the turn back; unlock only
 * decrements the count.
 */
public final class ThreadLock {

   public static int[] holdCounts = new int[2];

   public static volatile int owner = 1;


   public static void lock() {
      Thread current = Thread.currentThread();
      int slot = getSlot(current);
      if(holdCounts[slot] <= 0) {
         int other = getOtherSlot(current);
         holdCounts[slot] = 1;
         owner = other;

         // wait while the other thread holds the lock and has not handed it over
         while(owner != slot && holdCounts[other] > 0) {
            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
         }

      } else {
         ++holdCounts[slot];
      }
   }

   public static void unlock() {
      Thread current = Thread.currentThread();
      --holdCounts[getSlot(current)];
   }

   private static int getSlot(Thread thread) {
      return thread == texasholdemDeluxe.instance.gameThread?1:0;
   }

   private static int getOtherSlot(Thread thread) {
      return thread == texasholdemDeluxe.instance.gameThread?0:1;
   }
}
