/**
 * Holds a pause flag plus an int sequence with its start index, length and a limit that defaults
 * to 20 until copyValues replaces them.
 */
public class CheatCode {

    public int startIndex;
    public int length;
    public int[] values = null;
    public int limit;
    public boolean paused;

    public CheatCode() {
      this.limit = 20;
   }

    public void pause(int code) {
      this.paused = true;
   }

    public void resume() {
      this.paused = false;
   }

    public final void copyValues(int limit, int[] source, int count, int start) {
      this.limit = limit;
      this.values = new int[count];
      this.length = count;
      this.startIndex = start;

      // Needs source.length >= count, else ArrayIndexOutOfBoundsException.
      for(int index = 0; index < count; ++index) {
         this.values[index] = source[index];
      }

   }
}
