/**
 * Lays out a ShortString with a BitmapFont, either as one measured line or, when wrapEnabled, as
 * several lines broken to the widget width. rebuild measures a single line through layoutText, or
 * runs computeBreaks, packs each line's start and end index into lineInfo and its pixel width into
 * breaks, then resizes the widget to the lines. draw picks the single-line or multi-line renderer
 * path from that same state, and setText clamps the cursor to the line range.
 */
public final class ParagraphLayout extends Widget3 {
    // Line breaking and layout
    public short[] breaks;
    public int length;
    public ShortString text;
    public short lineCount;
    public short lastWidth;
    public int[] lineInfo;
    public boolean wrapEnabled;
    public BitmapFont font;
    public short cursor;
    public boolean locked;
    public byte alignment;

    public ParagraphLayout() {
        lineInfo = null;
        breaks = null;
        alignment = 0;
        text = new ShortString();
        lineCount = 1;
    }

    // Public API

    public final void setText(ShortString text) {
        assignText(text);
    }

    private void assignText(ShortString text) {
        this.text = text;
        length = this.text.length();
        rebuild();
        setCursor(0);
    }

    public final void setFont(BitmapFont font) {
        // Only a different, non-null font triggers a rebuild; setting null keeps the old layout
        // data and makes draw skip drawing.
        if (this.font != font) {
            this.font = font;
            if (font != null) {
                rebuild();
                markDirty();
            }
        }
    }

    public final short getFontSize() {
        return ((short) font.getLineHeight());
    }

    // Internal layout / rendering

    private void relayout() {
        layoutText(true);
    }

    private void layoutText(boolean pad) {
        ShortString text = this.text;
        int len = this.length;

        // With a null text the length is zeroed; with a null font nothing is measured and breaks
        // keeps its previous content.
        if ((text == null) || (font == null)) {
            if (text == null) {
                this.length = 0;
            }
            return;
        }

        if (!locked) {
            while ((len > 0) && ((text.charAt(len - 1) == ' ') || (text.charAt(len - 1) == '\u001d'))) {
                len--;
            }

            this.length = len;
        }

        short width = (short) font.measure(text, 0, len, pad);
        breaks = new short[1];
        breaks[0] = width;
    }

    private void rebuild() {
        if (!wrapEnabled) {
            lineCount = 1;
            relayout();
            return;
        }

        short width = sizeW;
        BitmapFont font = this.font;
        // Without a width or a font, the previous lines, size and lastWidth stay as they were.
        if (width == 0 || font == null) {
            return;
        }

        IntVector vec = new IntVector(192, 192);
        int lines = computeBreaks(font, width, vec);
        // computeBreaks returns the line count and fills one extra entry past the last line, so
        // lines + 1 entries are read: the last holds the end position as its start and -1 as its
        // end.
        int[] info = new int[lines + 1];

        for (int i = 0; i <= lines; i++) {
            setLineStart(info, i, ((short) readWidth(vec, i)));
            setLineEnd(info, i, readFlags(vec, i));
        }

        short[] breaks = new short[lines];
        for (int i = 0; i < lines; i++) {
            breaks[i] = ((short) readBreak(vec, i));
        }

        lineInfo = info;
        this.breaks = breaks;
        lastWidth = width;
        lineCount = (short) lines;

        int lineHeight = getFontSize();
        // e.g. 3 lines at line height 12 with a line gap of 2 give height 34, since the gap after
        // the last line is not counted.
        int totalHeight = lineHeight * lines - getAlignment();
        setSize(width, ((short) totalHeight));
    }

    public final void onLayoutChanged() {
        // A relayout is needed only when wrapping and the width differs from the one the current
        // breaks were built for.
        if (!wrapEnabled || lastWidth == sizeW) {
            return;
        }

        rebuild();
    }

    public final void draw(Renderer dc) {
        ShortString text = this.text;
        BitmapFont font = this.font;

        if (text.isEmpty() || (font == null)) {
            return;
        }

        if (!wrapEnabled || (lineCount <= 1)) {
            dc.drawFrameAt(text, posX, posY, sizeW, sizeH, font, alignment, 0, length, breaks[0]);
            return;
        }

        dc.drawFrames(text, lineInfo, lineCount, posX, posY, sizeW, sizeH, cursor, font, alignment, breaks);
    }

    public final void onVisibilityChanged() {
        if (visible && wrapEnabled) {
            markDirty();
        }

        super.onVisibilityChanged();
    }

    private void setCursor(int index1) {
        if (index1 < 0) {
            cursor = 0;
        } else {
            // Clamps to 0..lineCount-1, e.g. index 5 with 3 lines gives 2; with lineCount 0 the
            // index is kept.
            if (index1 >= lineCount && lineCount > 0) {
                cursor = ((short) (lineCount - 1));
            } else {
                cursor = ((short) index1);
            }
        }

        markDirty();
    }

    public final void readFields(Deserializer reader) {
        super.readFields(reader);

        // Fields are read in a fixed order: text, font, alignment, one short that is discarded,
        // and the wrap flag; rebuild runs only after all are read.
        text = null;
        text = ShortString.of(reader.readAny((byte) 35, false, false));
        length = text.length();

        Object fontResult = reader.readAny((byte) 36, false, false);
        font = BitmapFont.cast(fontResult);
        alignment = reader.readByteValue();
        reader.readShortValue();
        wrapEnabled = reader.readFlag();
        rebuild();
    }

    private byte getAlignment() {
        return font.getLineGap();
    }

    public static ParagraphLayout cast2(Object o) {
        return (ParagraphLayout) o;
    }

    /**
     * Scans the text once, tracking the width of the current line and the best break seen so far,
     * and returns the number of lines. For each line vec holds three ints: writeWidth stores its
     * start index, writeFlags its inclusive end index and writeBreak its pixel width. A zero
     * character ends the scan.
     */
    private int computeBreaks(BitmapFont font, int width, IntVector vec) {
        ShortString text = this.text;
        short lines = 1;
        // Strength of the pending break: 0 is mandatory, lower values win, 4 means none found yet
        int breakClass = 4;
        short breakIndex = (short) -1;
        int lineWidth = 0;
        int breakWidth = 0;
        boolean afterCr = false;
        short trimCount = (short) 0;
        ensureCapacity(vec, 2);
        writeWidth(vec, 0, 0);
        short index = 0;
        short ch = text.charAt(0);
        int nextType = CharClassifier.getCategory(ch);
        if (ch == 0) {
            writeFlags(vec, 0, 0);
            writeWidth(vec, 1, 1);
            lines = 2;
        }
        while (ch != 0) {
            short current = ch;
            int currentType = nextType;
            ch = text.charAt(index + 1);
            nextType = CharClassifier.getCategory(ch);
            boolean fits = true;
            // extended is the width if the line ended with this character (probe with true) and
            // serves only the fit test, while lineWidth advances by the plain width. A character
            // landing exactly on the width fits only when the next one is of a bit-8 category.
            int extended = lineWidth + font.probe(current, lineWidth == 0, true);
            if (extended > width) {
                fits = false;
            } else if (extended == width) {
                fits = CharClassifier.hasBit8(nextType);
            }
            lineWidth += font.probe(current, lineWidth == 0, false);
            boolean breakHere = false;
            // A CR directly before LF gets no break handling of its own; if the LF then takes a
            // mandatory break, its trim count is 2, so both are dropped.
            if (current == 13 && ch == 10) {
                afterCr = true;
            } else {
                if (CharClassifier.hasBit16(currentType)) {
                    short count = (short) (1 + (afterCr ? 1 : 0));
                    // Consecutive break characters extend the trim, e.g. two adjacent class-1
                    // characters trim 2 from the line end.
                    if (breakClass == 1 && breakIndex == index - count) {
                        trimCount += count;
                    } else {
                        trimCount = count;
                    }
                    breakClass = 0;
                    breakHere = true;
                } else if (breakClass >= 1 && CharClassifier.hasBit8(currentType)) {
                    // A soft hyphen (173) only offers a break while the line still fits
                    if (current != 173 || fits) {
                        int count = 1;
                        // A soft hyphen taken as a break stays visible, so it adds nothing to the
                        // trim.
                        if (current == 173) {
                            count = 0;
                        }
                        if (breakClass == 1 && breakIndex == index - 1) {
                            trimCount += count;
                        } else {
                            trimCount = (short) count;
                        }
                        breakClass = 1;
                        breakHere = true;
                    }
                } else if (breakClass >= 3 && CharClassifier.hasBit32(currentType)) {
                    breakClass = 3;
                    trimCount = (short) 1;
                    breakHere = true;
                }
                if (fits) {
                    // A class-2 break falls after the current character and trims nothing; it is
                    // only taken while the line still fits.
                    if (breakClass >= 2 && CharClassifier.hasBit4(currentType) && CharClassifier.hasBit2(nextType)) {
                        breakClass = 2;
                        trimCount = (short) 0;
                        breakHere = true;
                    }
                    // The last character of the text forces a mandatory break so the final line
                    // gets recorded.
                    if (breakClass != 0 && ch == 0) {
                        breakClass = 0;
                        if (!breakHere) {
                            trimCount = (short) 0;
                        }
                        breakHere = true;
                    }
                } else if (breakClass == 4) {
                    // No break opportunity yet: break before the current character
                    breakIndex = (short) (index - 1);
                    breakWidth = lineWidth - font.probe(current, lineWidth == 0, false);
                }
                if (breakHere) {
                    breakIndex = index;
                    breakWidth = lineWidth;
                }
                // Rewinds to the break and drops trimCount characters from its end, e.g. a break
                // at index 2 with trimCount 1 leaves the line ending at 1 with that character's
                // width subtracted, and the next line starting at 3.
                if (breakClass == 0 || !fits) {
                    index = breakIndex;
                    short trimmedChar = text.charAt(breakIndex);
                    // Remove the trailing break characters from the line width
                    while (index - trimCount < breakIndex) {
                        breakWidth -= font.probe(trimmedChar, breakWidth == 0, false);
                        breakIndex--;
                        if (breakIndex >= 0) {
                            trimmedChar = text.charAt(breakIndex);
                        }
                    }
                    // When the line keeps at least two characters, the last kept one is
                    // re-measured with the same flag as the fit test.
                    if (breakIndex > readWidth(vec, lines - 1)) {
                        int withoutLast = breakWidth - font.probe(trimmedChar, breakWidth == 0, false);
                        breakWidth = withoutLast + font.probe(trimmedChar, withoutLast == 0, true);
                    }
                    ensureCapacity(vec, lines + 1);
                    writeBreak(vec, lines - 1, breakWidth);
                    writeFlags(vec, lines - 1, breakIndex);
                    writeWidth(vec, lines, index + 1);
                    lines++;
                    ch = text.charAt(index + 1);
                    nextType = CharClassifier.getCategory(ch);
                    breakIndex = (short) -1;
                    lineWidth = 0;
                    afterCr = false;
                    breakClass = 4;
                    trimCount = (short) 0;
                }
            }
            index++;
        }

        ensureCapacity(vec, lines + 1);
        writeWidth(vec, lines, index);
        writeFlags(vec, lines, -1);
        return lines - 1;
    }

    /**
     * Sets the count to three ints per line, or keeps the current capacity when that is larger:
     * e.g. capacity 192 with 10 lines keeps 192, while 100 lines need 300.
     */
    private static void ensureCapacity(IntVector vector, int length) {
        int capacity = vector.capacity();

        if (capacity > length * 3) {
            length = capacity;
        } else {
            length *= 3;
        }

        vector.setCount(length);
    }

    private static int readWidth(IntVector vector, int index) {
        return vector.get(slotIndex(index, (byte) 0));
    }

    private static int slotIndex(int index, byte field) {
        return index * 3 + field;
    }

    private static void writeWidth(IntVector vector, int index, int width) {
        vector.set(width, slotIndex(index, (byte) 0));
    }

    private static int readFlags(IntVector vector, int index) {
        return vector.get(slotIndex(index, (byte) 1));
    }

    private static void writeFlags(IntVector vector, int index, int flags) {
        vector.set(flags, slotIndex(index, (byte) 1));
    }

    private static int readBreak(IntVector vector, int index) {
        return vector.get(slotIndex(index, (byte) 2));
    }

    private static void writeBreak(IntVector vector, int index, int counter) {
        vector.set(counter, slotIndex(index, (byte) 2));
    }

    public static int getLineStart(int[] lines, int lineIndex) {
        return lines[lineIndex] & 0xFFFF;
    }

    /**
     * The start sits in the low 16 bits and must be 0..65535; the end sits in the high 16 bits and
     * is read back with its sign, so the -1 end of the trailing entry reads as -1.
     */
    private static void setLineStart(int[] lines, int lineIndex, int start) {
        lines[lineIndex] = (lines[lineIndex] & -65536) | start;
    }

    public static int getLineEnd(int[] lines, int lineIndex) {
        return lines[lineIndex] >> 16;
    }

    private static void setLineEnd(int[] lines, int lineIndex, int end) {
        lines[lineIndex] = (lines[lineIndex] & '\uffff') | (end << 16);
    }
}
