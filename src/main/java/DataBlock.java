/**
 * Fills block from a Deserializer by reading an int length first, then that many bytes, and
 * returns this.
 */
public final class DataBlock {
   public byte[] block;

   public final DataBlock read(Deserializer in) {
      int length = in.readIntValue();
      this.block = in.readBytesArray(length);
      return this;
   }
}
