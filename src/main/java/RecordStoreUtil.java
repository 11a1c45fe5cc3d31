/*
 * Wraps record stores so each named store acts as a single slot. Writing deletes the store and
 * recreates it with one record, and reading and sizing use the newest record id. Each failure
 * becomes a plain return value instead of an exception.
 */
import javax.microedition.rms.RecordStore;

/**
 * Static utility methods for reading and writing record stores.
 */
public final class RecordStoreUtil {
  /**
   * Opening with create set to false fails for an absent store. A close failure also reports
   * false.
   */
  public static boolean exists(ShortString name) {
    boolean ok = true;
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore(ShortStringUtil.toText(name),
          false);
    } catch (Exception ignored) {
      ok = false;
    }
    try {
      if (store != null) { store.closeRecordStore(); }
    } catch (Exception ignored) {
      ok = false;
    }
    return ok;
  }

  /** Writes data as the last record. */
  public static int writeRecord(ShortString name, byte[] buffer, int off) {
    // off is passed as the length, and -1 writes the whole array. On success this returns the
    // whole array's length, because doRecordIO hands back the array itself.
    byte[] data = doRecordIO(name, buffer, off, true);
    return (data == null) ? -1 : data.length;
  }

  /** Reads data from the last record. */
  public static byte[] readRecord(ShortString name) {
    return doRecordIO(name, null, 0, false);
  }

  public static int recordSize(ShortString name) {
    int size = 0;
    RecordStore store = null;
    try {
      store =
          RecordStore.openRecordStore(ShortStringUtil.toText(name), false);
      // Size of the newest record, or 0 on any failure.
      size = store.getRecordSize(store.getNextRecordID() - 1);
    } catch (Exception ignore) {
    }
    try {
      if (store != null) { store.closeRecordStore(); }
    } catch (Exception ignore) {
    }
    return size;
  }

  // readRecord and writeRecord delegate to this
  private static byte[] doRecordIO(ShortString name, byte[] buffer,
      int len, boolean isWrite) {
    String storeName = ShortStringUtil.toText(name);
    RecordStore store = null;
    if (isWrite) {
      try {
        // Deleting first means the reopened store holds only the new record. A failed delete of an
        // absent store is ignored.
        RecordStore.deleteRecordStore(storeName);
      } catch (Exception ignore) {
      }
    }
    try {
      store = RecordStore.openRecordStore(storeName, isWrite);
      if (isWrite) {
        // write
        int realLen = len;
        if (len == -1) { realLen = buffer.length; }
        store.addRecord(buffer, 0, realLen);
      } else {
        // read
        int lastId = store.getNextRecordID() - 1;
        buffer = store.getRecord(lastId);
      }
    } catch (Exception e) {
      // A failed write returns null. A failed read also returns null, because buffer starts out
      // null.
      if (isWrite) { buffer = null; }
    }
    try {
      if (store != null) { store.closeRecordStore(); }
    } catch (Exception ignore) {
    }
    return buffer;
  }
}
