/**
 * Keeps one static, publicly writable count that increment raises by one.
 */
public final class Counter {

   public static int count;

   public static void increment() {
      ++count;
   }
}
