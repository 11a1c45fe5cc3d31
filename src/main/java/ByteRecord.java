public final class ByteRecord {

    public byte[] diceConfig = null;

    private int offsetFor(short i) {
        return 4 + (i * recordSize());
    }

    public final ByteRecord readFrom(Deserializer lci) {
        short i;
        short s = lci.readShortValue();
        i = s;
        if (Deserializer.isEnabled()) {
            byte[] bytes = lci.readBytesArray(offsetFor(i));
            diceConfig = bytes;
        }
        return this;
    }

    public static ByteRecord cast(Object o) {
        return (ByteRecord) o;
    }

    private static int recordSize() {
        return 3;
    }
}
