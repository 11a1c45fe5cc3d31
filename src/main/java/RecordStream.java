/**
 * Holds one stored record as a byte buffer whose first four bytes are a CRC-32 of the rest. Type 0
 * loads an existing record through RecordStoreUtil and sets valid from the checksum. Types 1 and 2
 * start an empty buffer for writing. Reads and writes share position and move it forward, and size
 * marks the furthest byte written. close computes the checksum into the header and saves the
 * buffer for writable types only.
 */
public final class RecordStream extends BaseComponent {

    public int size;
    public int position;
    public ShortString file;
    public boolean valid;
    public byte type;
    public boolean closed;
    public int dataSize;
    public int storedLength;
    public byte[] buffer;
    public byte[] intBytes = new byte[4];

    public static boolean exists(ShortString name) {
      return RecordStoreUtil.exists(name);
   }

    public final int readBytes(byte[] target, int count) {
      System.arraycopy(this.buffer, this.position, target, 0, count);
      this.position += count;
      return count;
   }

   private RecordStream(ShortString name, byte type, int capacity, boolean flag) {
      this.type = type;
      this.storedLength = -1;
      this.file = new ShortString(name);
      // Any other type value leaves buffer null and valid false.
      switch(this.type) {
      case 0:
         this.initialize();
         break;
      case 1:
      case 2:
         int headerSize = this.getHeaderOffset();
         // For example, a capacity of 100 gives a 104-byte buffer, with position and size at 4 so
         // the first write lands just after the header.
         this.dataSize = capacity + headerSize;
         this.buffer = new byte[this.dataSize];
         this.storedLength = headerSize;
         this.position = headerSize;
         this.size = headerSize;
         this.valid = true;
      }

   }

    public final int writeBytes(byte[] source, int count) {
      System.arraycopy(source, 0, this.buffer, this.position, count);
      this.position += count;
      // Size only grows, so rewriting the header at position 0 never shrinks the record.
      if(this.position > this.size) {
         this.size = this.position;
         this.storedLength = this.position;
      }

      return count;
   }

   private void initialize() {
      this.loadLength();
      this.dataSize = this.storedLength;
      // The buffer allocated here only gates the read below; loadData then replaces it with the
      // stored bytes. If the record size is not positive, nothing is read and valid is false.
      if(this.dataSize > 0) {
         this.buffer = new byte[this.dataSize];
      }

      if(this.buffer != null && this.loadData() != -1) {
         this.valid = this.checkChecksum();
      } else {
         this.valid = false;
      }

   }

   // The first four bytes hold a CRC of the data that follows them.
   private boolean checkChecksum() {
      // A record of only the four header bytes is rejected, since it has no data to check.
      if(this.storedLength > this.getHeaderOffset()) {
         int computed = (int)Crc32.crc32(this.buffer, this.getHeaderOffset(), this.size - this.getHeaderOffset());
         // Position is moved to 0 to read the stored CRC, then put back at the start of the data
         // so later reads skip the header.
         this.position = 0;
         int stored = this.readInt();
         this.position = this.getHeaderOffset();
         return computed == stored;
      } else {
         return false;
      }
   }

    public final int readInt() {
      // Big-endian: masking each byte with 255 stops sign extension, so bytes 0,0,1,2 give 258.
      int value = (this.buffer[this.position] & 255) << 24 | (this.buffer[this.position + 1] & 255) << 16 | (this.buffer[this.position + 2] & 255) << 8 | this.buffer[this.position + 3] & 255;
      this.position += 4;
      return value;
   }

    public final void close() {
      if(this.closed) {
         return;
      }

      this.closed = true;
      if(this.buffer == null) {
         return;
      }

      // The checksum must be written before saving because it lives in the first four bytes of the
      // saved buffer.
      if(this.type != 0) {
         this.writeChecksum();
         RecordStoreUtil.writeRecord(this.file, this.buffer, this.size);
      }

      this.buffer = null;
      this.file = null;
   }

   private void writeChecksum() {
      // The CRC covers bytes 4 up to size. writeInt then leaves position at 4, and size is
      // unchanged because 4 does not exceed it.
      int checksum = (int)Crc32.crc32(this.buffer, this.getHeaderOffset(), this.size - this.getHeaderOffset());
      this.position = 0;
      this.writeInt(checksum);
   }

   private int loadData() {
      this.buffer = RecordStoreUtil.readRecord(this.file);
      // No stored record gives -1, which makes initialize mark the stream invalid.
      if(this.buffer == null) {
         return -1;
      } else {
         this.dataSize = this.buffer.length;
         this.storedLength = this.dataSize;
         int length = this.dataSize;
         this.size = length;
         this.position = this.getHeaderOffset();
         return length;
      }
   }

   private int loadLength() {
      // The store is queried only while storedLength is still negative; a non-positive size leaves
      // it at -1.
      if(this.storedLength < 0) {
         int recordSize = RecordStoreUtil.recordSize(this.file);
         if(recordSize > 0) {
            this.storedLength = recordSize;
         }
      }

      return this.storedLength;
   }

   private static int getHeaderSize() {
      return 4;
   }

   private int getHeaderOffset() {
      return getHeaderSize();
   }

    public final void writeInt(int value) {
      // The shared intBytes scratch array is overwritten on each call; 258 is written as 0,0,1,2.
      byte[] bytes = this.intBytes;
      bytes[0] = (byte)(255 & value >> 24);
      bytes[1] = (byte)(255 & value >> 16);
      bytes[2] = (byte)(255 & value >> 8);
      bytes[3] = (byte)(255 & value);
      this.writeBytes(bytes, 4);
   }

   public RecordStream(ShortString name, byte type, int capacity) {
      this(name, type, capacity, true);
   }
}
