/*
 * Holds a decoded image rebuilt from a compact serialized form. read restores the full encoded
 * byte stream by writing fixed lead, marker and trailer bytes around the stored sections.
 * buildImage then optionally inserts palette bytes, decodes the stream with Image.createImage and
 * records width and height. data keeps the rebuilt bytes only when the stream asks for it, so
 * copyFromWith can rebuild with another palette.
 */
import javax.microedition.lcdui.Image;

public class PackedImage extends ImageBase {
  public Image image;

  @Override public final Image getImage() { return image; }

  @Override public final void copyFrom(ImageBase other) {
    width = other.width;
    height = other.height;
  }

  @Override public final void copyFromWith(ImageBase other, PngPalette overlay) {
    buildImage(other.data, overlay.paletteBytes);
    data = null;
  }

  @Override public void read(Deserializer reader) {
    int compressedLen = reader.readIntValue();
    short metaLen = reader.readShortValue();
    short overlayLen = reader.readShortValue();
    boolean keepData = reader.readFlag();

    // Rebuilds the image byte stream from the packed fields
    int headerLen = 33;
    // Meta room is 3 bytes per entry plus 12. For example, 4 entries reserve 24 bytes and put the
    // header length at 57; buildImage later fills this room from offset 33.
    int metaSize = metaLen * 3;
    if (metaLen > 0) {
      metaSize += 12;
      headerLen = 33 + metaSize;
    }
    if (overlayLen > 0) {
      headerLen += overlayLen + 12;
      compressedLen -= overlayLen + 4;
    }
    // With no meta or overlay and a compressedLen of 100, this is 33 + 99 = 132 bytes.
    byte[] buffer = new byte[headerLen + (4 + compressedLen - 21 + 12 + 4)];

    // Copies 17 stream bytes after the fixed lead bytes, then skips the meta room rather than
    // reading it.
    int cursor = readInto(reader, 17, buffer, ShortStringUtil.writeUtf16("\u8950\u4E47\u0D0A\u1A0A\0\r\u4948\u4452", buffer, 0)) + metaSize;
    if (overlayLen > 0) {
      buffer[cursor++] = 0;
      buffer[cursor++] = 0;
      // The overlay length is stored big-endian in two bytes, after two zero bytes.
      buffer[cursor++] = (byte) (overlayLen >>> 8);
      buffer[cursor++] = (byte) (overlayLen & 0xFF);
      cursor = readInto(reader, overlayLen + 4, buffer,
          ShortStringUtil.writeUtf16("\u7452\u4E53", buffer, cursor));
    }
    cursor = readInto(reader, 4, buffer, cursor);
    cursor = ShortStringUtil.writeUtf16("\u4944\u4154", buffer, cursor);
    cursor = readInto(reader, compressedLen - 21, buffer, cursor);
    ShortStringUtil.writeUtf16("\0\0\u4945\u4E44\uAE42\u6082", buffer, cursor);

    PngPalette record = PngPalette.cast(reader.readAny((byte) 33, false, false));
    if (record != null) {
      buildImage(buffer, record.paletteBytes);
    } else {
      buildImage(buffer, null);
    }
    if (!keepData) { buffer = null; }
    data = buffer;
  }

  public static int readInto(Deserializer reader, int length, byte[] buffer,
                               int offset) {
    reader.readBytes(buffer, offset, length);
    return offset + length;
  }

  public final void buildImage(byte[] buffer, byte[] data) {
    if (data != null) {
      // The stored length leaves out the last 4 bytes of the palette data.
      int overlaySize = data.length - 4;
      buffer[33] = 0;
      buffer[34] = 0;
      buffer[35] = (byte) (overlaySize >>> 8);
      buffer[36] = (byte) (overlaySize & 0xFF);
      ShortStringUtil.writeUtf16("\u504C\u5445", buffer, 37);
      System.arraycopy(data, 0, buffer, 41, data.length);
    }
    Image img = Image.createImage(buffer, 0, buffer.length);
    width = (short) img.getWidth();
    height = (short) img.getHeight();
    image = img;
  }
}
