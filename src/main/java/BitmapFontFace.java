/**
 * Draws and measures text with a bitmap font. readFrom must run first: it fills glyphs, whose
 * column 7 holds each row's character code, and the header, whose bytes 0 to 2 give format, type
 * code and kind. Above format 3 it also reads a kerning table. draw and measure both pass each
 * character through mapChar, find its row with findIndex and read widths from the caller's tile
 * cells at that row. draw advances x through placeGlyph and measure sums probe results; above
 * format 3, both add the kerning that findPair locates.
 */
public final class BitmapFontFace extends FontFace {
   public byte[] header = null;
   public short[] glyphs;
   public short pairCount;
   public int[][] kerningPairs = null;

   public final byte getKind() {
      return this.header[2];
   }

   public final byte getTypeCode() {
      return this.header[1];
   }

   public final void draw(Tile tile, Renderer sprite, ShortString text, short x, short baseY, int start, int count) {
      // Required: the do-while below decrements before it tests, so a zero count would never end
      // it.
      if (count == 0) {
         return;
      }
      // A negative count means everything up to the end of the text.
      if (count < 0) {
         count = text.length() - start;
      }

      boolean firstChar = true;
      int pos = start;
      // formats above 3 carry a kerning pair table
      if (this.getFormat() > 3) {
         // One-character lookahead: each glyph is placed and then kerned against the mapped next
         // character, and the last glyph is placed after the loop with no pair lookup.
         int next = start + 1;
         short ch = text.charAt(start);
         short last = this.mapChar(ch, count == 1);

         for (; count > 1; count--) {
            short lastMapped = last;
            short nextCh = text.charAt(next++);
            last = this.mapChar(nextCh, count == 2);
            if (lastMapped != 0) {
               int idx = this.findIndex(lastMapped);
               if (idx != CharClassifier.getNone()) {
                  x = this.placeGlyph(tile, sprite, idx, x, baseY, firstChar);
                  firstChar = false;
                  int pairIdx = this.findPair(lastMapped, last);
                  if (pairIdx != -1) {
                     // The pair's second component is the signed offset added to x.
                     x += PointUtil.getY(this.kerningPairs[pairIdx]);
                  }
               }
            }
         }

         if (last == 0) {
            return;
         }

         int finalIdx = this.findIndex(last);
         if (finalIdx == CharClassifier.getNone()) {
            return;
         }

         this.placeGlyph(tile, sprite, finalIdx, x, baseY, firstChar);
      } else {
         do {
            short ch = text.charAt(pos++);
            short mapped = this.mapChar(ch, count == 1);
            if (mapped != 0) {
               int idx = this.findIndex(mapped);
               if (idx != CharClassifier.getNone()) {
                  x = this.placeGlyph(tile, sprite, idx, x, baseY, firstChar);
                  firstChar = false;
               }
            }

            count--;
         } while (count != 0);
      }
   }

   /**
    * Mirrors draw's spacing: tightEnd makes the last glyph use column 2 instead of column 6, and
    * first stops the opening glyph's column 4 from being added.
    */
   public final int measure(Tile tile, ShortString text, int start, int count, boolean tightEnd, boolean first) {
      int width = 0;
      if (count < 0) {
         count = text.length() - start;
      }

      if (count > 0) {
         short trailing;
         // drop trailing characters that have no glyph
         do {
            trailing = text.charAt(start + count - 1);
         } while ((trailing == 255 || trailing == 10 || this.findIndex(trailing) == CharClassifier.getNone()) && --count > 0);

         int next = start + 1;
         short current = text.charAt(start);

         // Runs count - 1 times; the last character is probed after the loop with isLast true.
         while (count-- > 1) {
            short prev = current;
            current = text.charAt(next++);
            width += this.probe(tile, prev, first, false, tightEnd);
            if (this.getFormat() > 3) {
               short prevMapped = this.mapChar(prev, false);
               short nextRaw = current;
               boolean isLast;
               if (count == 1) {
                  isLast = true;
               } else {
                  isLast = false;
               }

               short nextMapped = this.mapChar(nextRaw, isLast);
               int pairIdx = this.findPair(prevMapped, nextMapped);
               if (pairIdx != -1) {
                  width += (short)PointUtil.getY(this.kerningPairs[pairIdx]);
               }
            }
            first = false;
         }

         width += this.probe(tile, current, first, true, tightEnd);
      }

      return width;
   }

   /**
    * Returns 0 when there is no glyph; e.g. a last glyph that is not first, with tightEnd, column
    * 2 = 5 and column 4 = 1, gives 6.
    */
   public final int probe(Tile tile, short ch, boolean first, boolean isLast, boolean tightEnd) {
      short[] cells = tile.cells;
      int idx = this.findIndex(this.mapChar(ch, isLast));
      if (idx == CharClassifier.getNone()) {
         return 0;
      } else {
         int width;
         if (isLast && tightEnd) {
            width = TileGrid.getTile(idx, 2, cells);
         } else {
            width = TileGrid.getTile(idx, 6, cells);
         }

         if (!first) {
            width += TileGrid.getTile(idx, 4, cells);
         }

         return width;
      }
   }

   /**
    * Fields follow stream order: glyph table, an int, 17 header bytes, then above format 3 a short
    * pair count and that many pair records; with a count of 0 or less kerningPairs stays null.
    */
   public final FontFace readFrom(Deserializer in) {
      this.glyphs = TileGrid.castTiles(in.readAny((byte)52, false, false));
      // this value is read but not used
      in.readIntValue();
      this.header = in.readBytesArray(17);
      if (this.getFormat() > 3) {
         short count = in.readShortValue();
         this.pairCount = count;
         if (count > 0) {
            this.kerningPairs = new int[count][];
         }

         for (int i = 0; i < this.pairCount; i++) {
            this.kerningPairs[i] = PointUtil.asIntArray(in.readAny((byte)111, false, false));
         }
      }

      return this;
   }

   /**
    * Requires glyphs sorted ascending by the unsigned code in column 7; both sides are compared
    * unsigned.
    */
   private int findIndex(short ch) {
      int low = 0;
      int high = TileGrid.tileCount(this.glyphs) - 1;
      int key = CharClassifier.toUnsigned(ch);

      while (low <= high) {
         int mid = low + high >> 1;
         int code = toUnsigned(TileGrid.getTile(mid, 7, this.glyphs));
         if (key == code) {
            return mid;
         }

         if (key < code) {
            high = mid - 1;
         } else {
            low = mid + 1;
         }
      }

      return CharClassifier.getNone();
   }

   private static int toUnsigned(short val) {
      return val & '\uffff';
   }

   /**
    * Only the first glyph is shifted left by its bearing; e.g. x 10, bearing 2, advance 8: the
    * first glyph draws at 8 and returns 18, later ones draw at 10 and return 20.
    */
   private short placeGlyph(Tile tile, Renderer sprite, int idx, short x, short y, boolean first) {
      short[] cells = tile.cells;
      short advance = TileGrid.getTile(idx, 6, cells);
      short bearing = TileGrid.getTile(idx, 4, cells);
      short drawX = (short)(first ? x - bearing : x);
      tile.draw(idx, sprite, drawX, y, advance, TileGrid.getTile(idx, 7, cells), false, false, false, false);
      return (short)(drawX + advance + bearing);
   }

   /**
    * Codes 10, 13, 29, 31 and 255 become 0, meaning no glyph; 160 and 30 become 32; 173 becomes
    * '-' only as the last character and 0 elsewhere; all other codes pass unchanged.
    */
   private short mapChar(short ch, boolean isLast) {
      int code = CharClassifier.toUnsigned(ch);
      if (code != CharClassifier.toUnsigned((short)10) && code != CharClassifier.toUnsigned((short)13) && code != CharClassifier.toUnsigned((short)31) && code != CharClassifier.toUnsigned((short)29) && code != 255) {
         if (code != CharClassifier.toUnsigned((short)160) && code != CharClassifier.toUnsigned((short)30)) {
            if (code == CharClassifier.toUnsigned((short)173)) {
               ch = (short)(isLast ? '-' : 0);
            }
         } else {
            ch = 32;
         }
      } else {
         ch = 0;
      }

      return ch;
   }

   /**
    * The key packs first into the high 16 bits, so pairs must be sorted by that key as a signed
    * int; e.g. first 1, second 2 gives 65538. Returns -1 when no pair matches.
    */
   private int findPair(short first, short second) {
      int key = first << 16 & -65536 | second & '\uffff';
      int low = 0;
      int high = this.pairCount - 1;

      while (low <= high) {
         int mid = low + high >> 1;
         int pairKey = PointUtil.getX(this.kerningPairs[mid]);
         if (key == pairKey) {
            return mid;
         }

         if (key < pairKey) {
            high = mid - 1;
         } else {
            low = mid + 1;
         }
      }

      return -1;
   }

   private byte getFormat() {
      return this.header[0];
   }
}
