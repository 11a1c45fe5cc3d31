/**
 * Opens a resource source once and reads its offset table. It then hands out Deserializers bound
 * to the pack with a given type id.
 */
public final class ResourcePack {
  public int[] offsets;
  public ShortString source;
  public ResourceReader table;

  { offsets = null; }

  public ResourcePack(ShortString source) {
    this.source = new ShortString(source);
    ensureTable();
  }

  public final void ensureTable() {
    if (this.table == null) {
      this.table = new ResourceReader(this.source);
      loadIfNeeded();
    }
  }

  private void loadOffsets() {
    Deserializer reader = new Deserializer();
    reader.input = this.table;
    reader.readIntValue();
    reader.readIntValue();
    short count = reader.readShortValue();
    // The two leading ints are skipped, and one extra slot past the count entries is left at 0.
    this.offsets = new int[count + 1];
    for (int idx = 0; idx < count; idx++) {
      int offset = reader.readIntValue();
      this.offsets[idx] = offset;
    }
  }

  private void loadIfNeeded() {
    // defaultFlag returns 0, so offsets load every time a table is created.
    if (defaultFlag() == 0) { loadOffsets(); }
  }

  public final Deserializer newReader(int paramInt) {
    Deserializer reader = new Deserializer();
    reader.context = this;
    reader.typeId = (short) paramInt;
    return reader;
  }

  private static byte defaultFlag() {
    return 0;
  }
}
