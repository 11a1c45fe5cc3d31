/*
 * Compiles a text description of game resources into one binary pack. main feeds the source files,
 * in order, into one shared PackBuilder. parse turns their tokens into Element blocks of slot
 * Values, and build decides which block serves each table key, encodes each distinct block once
 * through an Enc, and writes a header of absolute offsets ahead of the bodies. Values form a tree
 * of Obj subclasses that write themselves depth first, numbering each new object as it is written
 * so that later references can point back to it. Images, font atlases and tone clips are made here
 * from PNG files, font text files and numbers, and writeChunks finally splits the pack into
 * numbered files.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Builds the "gamelib" resource pack from its readable source.
 *
 * Usage: java tools/PackBuilder.java SRC_DIR OUT_DIR [CHUNK_SIZE]
 * Reads SRC_DIR/gamelib.txt, then SRC_DIR/gamelib-*.txt in name order (and the font/image/sound files it names, relative to SRC_DIR) and writes
 * OUT_DIR/gamelib.0, gamelib.1, ... (one file unless CHUNK_SIZE is given).
 *
 * Source syntax (gamelib.txt; '#' starts a comment, line breaks only matter in "element" lines):
 *
 *   define NAME NUMBER                      a name usable wherever a number is expected
 *   element ID [LANG] [: CHILD_ID ...]      starts an element; CHILD_IDs = the code's dependency list for ID
 *                                           LANG (de en es fr it pt) only for language-dependent (negative) ids;
 *                                           without LANG the element serves every language lacking its own block
 *   SLOT VALUE                              top-level slot SLOT of the current element (missing slots are null)
 *
 * Values:
 *   null
 *   ref LABEL                               an object made earlier in this element, see "@LABEL"
 *   ref CHILD_ID SLOT                       top-level slot SLOT of a direct child element
 *   @LABEL OBJECT                           names the object that follows
 *   bool true|false   byte N   short N   int N   rgb R G B   "text"
 *   shorts { N ... }                        short table, 8 numbers per row (x y w h offsetX offsetY frameW frameH)
 *   tile SHORTS IMAGE                       frame table + atlas image
 *   image W H [R G B [A]]                   blank (transparent) or single-colour image (all on one line)
 *   image "file.png"                        a PNG file (one IDAT is made of all IDATs; PLTE/tRNS kept)
 *   font "font.txt" R G B                   bitmap font drawn in that colour
 *   sound TYPE "file"                       sound data; TYPE wav midi qcelp aac tone smaf imelody mpeg amr
 *   sound wav tone HZ MS                    a made WAV clip: a square tone of HZ for MS ms (HZ 0 = silence)
 *   Widgets (W = X Y W H [hidden]):
 *   frame W { CHILD ... }
 *   sprite W IMAGE [repeatx] [repeaty] [flipx] [flipy]
 *   label W TEXT FONT [left|center|right] [wrap]
 *   box W [fill] R G B
 *   cell W TILE FRAME [repeatx] [repeaty] [flipx] [flipy]
 *   button W { CHILD ... } TARGET [disabled] [mode N] [value N]
 *   list W { CHILD ... } PREV NEXT VIEW [horizontal] [wrap] [capacity N] { ITEM ... }
 *   tabs W { CHILD ... } PREV NEXT VIEW [horizontal] [wrap] [capacity N] { ITEM ... } [select N] [flags N]
 *   (the ITEMs of a list are not attached by the list itself: place them inside VIEW and list them with "ref")
 */
public final class PackBuilder {

    /**
     * Order matters: a block's language index is its position here, and build adds that index to
     * the key of a negative id, so de takes the first of its keys and pt the sixth.
     */
    static final String[] LANGS = {"de", "en", "es", "fr", "it", "pt"};
    /**
     * The key table has at least this many entries even when every id maps to a lower key; unused
     * keys point at the shared empty element.
     */
    static final int MIN_KEYS = 85;
    /**
     * build refuses any id whose low 15 bits (id & 0x7FFF) reach this value.
     */
    static final int CACHE_SLOTS = 48;

    /**
     * Tag bytes written before tagged objects and checked by compatible; tagName turns them into
     * the words used in error messages.
     */
    static final int T_BOOL = 1, T_BYTE = 2, T_SHORT = 3, T_INT = 5, T_RGB = 20, T_PALETTE = 33, T_STRING = 35,
            T_FONT = 36, T_TILE = 37, T_GLYPHS = 51, T_SHORTS = 52, T_SPRITE = 53, T_FRAME = 68, T_LABEL = 71,
            T_BOX = 76, T_SOUND = 83, T_CELL = 90, T_IMAGE = 91, T_TABS = 96, T_BUTTON = 97, T_LIST = 98;

    /**
     * Exits with 2 on bad usage and 1 on a BuildError; an IOException from reading or writing is
     * not caught here.
     */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java tools/PackBuilder.java SRC_DIR OUT_DIR [CHUNK_SIZE]");
            System.exit(2);
        }
        Path src = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        // A missing or zero CHUNK_SIZE means one file; a non-numeric value makes Integer.parseInt
        // throw before any source is read.
        int chunk = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        try {
            PackBuilder b = new PackBuilder(src);
            // gamelib.txt is parsed first, and the same builder then takes every gamelib-*.txt, so
            // defines made in earlier files are visible in later ones and all element blocks end
            // up in one list.
            b.parse(src.resolve("gamelib.txt"));
            try (java.util.stream.Stream<Path> parts = Files.list(src)) {
                // Sorting full paths gives name order because every entry comes from the same
                // directory, so gamelib-a.txt is read before gamelib-b.txt; gamelib.txt itself
                // does not match the pattern and is not read twice.
                for (Path part : (Iterable<Path>) parts.filter(f -> f.getFileName().toString().matches("gamelib-.*\\.txt"))
                        .sorted()::iterator) {
                    b.parse(part);
                }
            }
            byte[] pack = b.build();
            Files.createDirectories(out);
            int files = writeChunks(pack, out, chunk);
            System.out.println("gamelib: " + b.elements.size() + " element blocks, " + pack.length + " bytes, "
                    + files + " file(s) in " + out);
        } catch (BuildError e) {
            System.err.println("PackBuilder: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Splits pack into files of size bytes each, the last one shorter. Example: a 2500-byte pack
     * with chunk 1000 gives gamelib.0 and gamelib.1 of 1000 bytes and gamelib.2 of 500. Returns
     * the number of files written.
     */
    static int writeChunks(byte[] pack, Path out, int chunk) throws IOException {
        // A chunk of zero or less, or one not smaller than the pack, yields a single file holding
        // the whole pack.
        int size = chunk <= 0 || chunk >= pack.length ? pack.length : chunk;
        // Changes pack in place before splitting: the first int, which build set to the total
        // length, becomes the chunk size, while bytes 4 to 7 still hold the total length.
        putInt(pack, 0, size);
        int n = 0;
        for (int pos = 0; pos < pack.length; pos += size, n++) {
            int len = Math.min(size, pack.length - pos);
            byte[] part = new byte[len];
            System.arraycopy(pack, pos, part, 0, len);
            Files.write(out.resolve("gamelib." + n), part);
        }
        // Deletes gamelib.n, gamelib.n+1 and so on up to the first number that does not exist, so
        // files left by a larger earlier build are not read with the new ones.
        for (int i = n; Files.exists(out.resolve("gamelib." + i)); i++) {
            Files.delete(out.resolve("gamelib." + i));
        }
        return n;
    }

    /**
     * Unchecked, so parsing and encoding code can throw it from any depth; main prints the
     * message, which starts with file:line where a position is known.
     */
    static final class BuildError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        BuildError(String msg) {
            super(msg);
        }
    }

    // ------------------------------------------------------------------ tokens

    static final class Tok {
        /**
         * For a quoted string this is the unescaped content, without the quotes.
         */
        final String text;
        /**
         * True for quoted strings, which never count as keywords, labels or numbers.
         */
        final boolean str;
        final String file;
        /**
         * For a string spanning several lines this is the line of its opening quote.
         */
        final int line;

        Tok(String text, boolean str, String file, int line) {
            this.text = text;
            this.str = str;
            this.file = file;
            this.line = line;
        }

        /**
         * Only bare words match, so a quoted null is a text value and not the null keyword.
         */
        boolean is(String s) {
            return !str && text.equals(s);
        }

        String where() {
            return file + ":" + line;
        }
    }

    /**
     * Splits source text into tokens. Braces and the colon are tokens of their own, '#' skips to
     * the end of the line, quoted text becomes one string token, and anything else runs up to
     * whitespace or one of the special characters. So a:b gives the three tokens a, : and b, while
     * x#y gives x and drops the rest of the line.
     */
    static List<Tok> tokenize(String text, String file) {
        List<Tok> toks = new ArrayList<>();
        int line = 1;
        int i = 0;
        int n = text.length();
        while (i < n) {
            char c = text.charAt(i);
            // Newlines are handled before general whitespace so that every token carries its line;
            // the element header parser compares those lines.
            if (c == '\n') {
                line++;
                i++;
            } else if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '#') {
                while (i < n && text.charAt(i) != '\n') {
                    i++;
                }
            } else if (c == '{' || c == '}' || c == ':') {
                toks.add(new Tok(String.valueOf(c), false, file, line));
                i++;
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder();
                int start = line;
                i++;
                while (true) {
                    if (i >= n) {
                        throw new BuildError(file + ":" + start + ": unterminated string");
                    }
                    c = text.charAt(i++);
                    if (c == '"') {
                        break;
                    }
                    if (c == '\n') {
                        line++;
                    }
                    // A backslash followed by n or t gives a newline or a tab, backslash-u takes
                    // exactly four hex digits (u0041 gives A), and any other escaped character
                    // stands for itself, so backslash-quote puts a quote into the text.
                    if (c == '\\' && i < n) {
                        char e = text.charAt(i++);
                        switch (e) {
                            case 'n': sb.append('\n'); break;
                            case 't': sb.append('\t'); break;
                            case 'u':
                                sb.append((char) Integer.parseInt(text.substring(i, i + 4), 16));
                                i += 4;
                                break;
                            default: sb.append(e);
                        }
                    } else {
                        sb.append(c);
                    }
                }
                toks.add(new Tok(sb.toString(), true, file, start));
            } else {
                int s = i;
                // A bare word ends at whitespace or at any of {}:"#, so those characters need no
                // spaces around them.
                while (i < n && !Character.isWhitespace(text.charAt(i)) && "{}:\"#".indexOf(text.charAt(i)) < 0) {
                    i++;
                }
                toks.add(new Tok(text.substring(s, i), false, file, line));
            }
        }
        return toks;
    }

    // ------------------------------------------------------------------ model

    /** One element block: an id, an optional language and its top-level slots. */
    static final class Element {
        /**
         * The id as written; negative ids are the language-dependent ones.
         */
        int id;
        /**
         * Index into LANGS, or -1 for a block that serves every language lacking a block of its
         * own.
         */
        int lang = -1;
        /**
         * Direct children in header order. ChildRef and Enc number child slots by walking them in
         * this order, so reordering the header renumbers every child reference.
         */
        int[] children = new int[0];
        /**
         * A TreeMap, so build can take the highest slot with lastKey and check the lowest for a
         * negative number.
         */
        final TreeMap<Integer, Value> slots = new TreeMap<>();
        String where;
        /**
         * Set by build to the largest slot count over all blocks of this id; encode pads the block
         * with nulls up to it.
         */
        int slotCount;
    }

    /** Something that can stand where the code reads a value: null, a reference or a new object. */
    abstract static class Value {
        /**
         * Token the value was parsed from, used for error positions.
         */
        Tok at;

        /**
         * expect is the tag the reader needs at this point (-1 accepts any, 0 skips the check,
         * anything else as in compatible); tagged says whether a new object must be preceded by
         * its tag byte.
         */
        abstract void write(Enc e, int expect, boolean tagged);
    }

    static final class NullValue extends Value {
        void write(Enc e, int expect, boolean tagged) {
            // Each value begins with a compact short marker: 0 starts a new object, 1 is null, and
            // 2 or more refers back, first into the children's slots and then to this element's
            // own objects.
            e.cs(1);
        }
    }

    static final class OwnRef extends Value {
        String label;

        void write(Enc e, int expect, boolean tagged) {
            // Labels are registered as their objects are written, so the labelled object must come
            // earlier in writing order: in a lower slot, or earlier inside the same slot's tree.
            Integer num = e.labels.get(label);
            if (num == null) {
                throw new BuildError(at.where() + ": 'ref " + label + "': no object labelled @" + label
                        + " was made before this point of element " + e.element.id);
            }
            int tag = e.labelTags.get(label);
            if (expect != 0 && !compatible(expect, tag)) {
                throw new BuildError(at.where() + ": 'ref " + label + "' is a " + tagName(tag) + ", a "
                        + tagName(expect) + " is expected here");
            }
            // Own objects are numbered after all child slots. Example: with children holding 5
            // slots in total, the object numbered 2 is written as 2 + 5 + 2 = 9.
            e.cs(2 + e.childSlots + num);
        }
    }

    static final class ChildRef extends Value {
        int child;
        int slot;

        /**
         * Child slots are numbered across the children in header order. Example: children 7 with 3
         * slots and 9 with 2 slots; ref 9 1 skips the three slots of 7 and is written as 2 + 3 + 1
         * = 6.
         */
        void write(Enc e, int expect, boolean tagged) {
            int base = 0;
            for (int c : e.element.children) {
                int count = e.builder.slotCountOf(c);
                if (c == child) {
                    if (slot < 0 || slot >= count) {
                        throw new BuildError(at.where() + ": 'ref " + child + " " + slot + "': element " + child
                                + " has " + count + " slot(s)");
                    }
                    // The tag comes from the child's source; 0 means unknown or null, and then no
                    // type check is made.
                    int tag = e.builder.tagOf(child, slot, 0);
                    if (expect != 0 && tag != 0 && !compatible(expect, tag)) {
                        throw new BuildError(at.where() + ": 'ref " + child + " " + slot + "' is a " + tagName(tag)
                                + ", a " + tagName(expect) + " is expected here");
                    }
                    e.cs(2 + base + slot);
                    return;
                }
                base += count;
            }
            throw new BuildError(at.where() + ": 'ref " + child + " " + slot + "': " + child
                    + " is not a direct child of element " + e.element.id + " (children: "
                    + java.util.Arrays.toString(e.element.children) + ")");
        }
    }

    /** A new object: cs 0, the tag byte when the code reads a tagged value, then the payload. */
    abstract static class Obj extends Value {
        String label;

        abstract int tag();

        abstract void payload(Enc e);

        void write(Enc e, int expect, boolean tagged) {
            if (expect != 0 && !compatible(expect, tag())) {
                throw new BuildError(at.where() + ": a " + tagName(tag()) + " cannot stand here, a "
                        + tagName(expect) + " is expected");
            }
            // shared holds only ImageObj instances, keyed by object identity, so one image
            // instance used twice in an element (such as a font atlas in one colour used by
            // several labels) is written in full once and referred to after that.
            Integer made = e.shared.get(this);
            if (made != null && label == null) {
                e.cs(2 + e.childSlots + made);
                return;
            }
            e.cs(0);
            if (tagged) {
                e.u8(tag());
            }
            // The number is taken before the payload, so a container gets a lower number than
            // everything nested inside it.
            int num = e.objects++;
            if (this instanceof ImageObj) {
                e.shared.put(this, num);
            }
            if (label != null) {
                if (e.labels.containsKey(label)) {
                    throw new BuildError(at.where() + ": label @" + label + " used twice in element " + e.element.id);
                }
                e.labels.put(label, num);
                e.labelTags.put(label, tag());
            }
            payload(e);
        }
    }

    /**
     * -1 accepts anything (top-level slots), the widget pseudo-tag accepts any widget, a frame
     * accepts the frame-like button, list and tabs, and a list also accepts tabs; every other
     * expectation needs the exact tag.
     */
    static boolean compatible(int expect, int tag) {
        if (expect == tag || expect == -1) {
            return true;
        }
        if (expect == T_WIDGET) {
            return isWidget(tag);
        }
        if (expect == T_FRAME) {
            return tag == T_FRAME || tag == T_BUTTON || tag == T_LIST || tag == T_TABS;
        }
        if (expect == T_LIST) {
            return tag == T_LIST || tag == T_TABS;
        }
        return false;
    }

    /**
     * A negative pseudo-tag used only as an expectation, never written as a tag byte.
     */
    static final int T_WIDGET = -2;

    static boolean isWidget(int tag) {
        return tag == T_SPRITE || tag == T_FRAME || tag == T_LABEL || tag == T_BOX || tag == T_CELL || tag == T_TABS
                || tag == T_BUTTON || tag == T_LIST;
    }

    static String tagName(int tag) {
        switch (tag) {
            case T_BOOL: return "bool";
            case T_BYTE: return "byte";
            case T_SHORT: return "short";
            case T_INT: return "int";
            case T_RGB: return "rgb";
            case T_PALETTE: return "palette";
            case T_STRING: return "text";
            case T_FONT: return "font";
            case T_TILE: return "tile";
            case T_GLYPHS: return "glyph table";
            case T_SHORTS: return "shorts";
            case T_SPRITE: return "sprite";
            case T_FRAME: return "frame";
            case T_LABEL: return "label";
            case T_BOX: return "box";
            case T_SOUND: return "sound";
            case T_CELL: return "cell";
            case T_IMAGE: return "image";
            case T_TABS: return "tabs";
            case T_BUTTON: return "button";
            case T_LIST: return "list";
            case T_WIDGET: return "widget";
            default: return "type " + tag;
        }
    }

    static final class Simple extends Obj {
        /**
         * One of T_BOOL, T_BYTE, T_SHORT, T_INT, T_RGB, T_STRING or T_SHORTS; payload throws for
         * any other.
         */
        int tag;
        /**
         * Every number is cast to int when written; bool, byte and rgb keep only the low 8 bits of
         * each.
         */
        long[] nums;
        String str;

        int tag() {
            return tag;
        }

        void payload(Enc e) {
            switch (tag) {
                case T_BOOL:
                case T_BYTE:
                    e.u8((int) nums[0]);
                    break;
                case T_SHORT:
                    // A short goes through the compact encoding, which throws for values outside
                    // -32768 to 32767.
                    e.cs((int) nums[0]);
                    break;
                case T_INT:
                    e.i32((int) nums[0]);
                    break;
                case T_RGB:
                    e.u8((int) nums[0]);
                    e.u8((int) nums[1]);
                    e.u8((int) nums[2]);
                    break;
                case T_STRING:
                    // The length counts the terminator: "Hi" is written as cs(3), cs(72), cs(105),
                    // cs(0). Each character is cast to a short, so those from U+8000 up are
                    // written as negative values.
                    e.cs(str.length() + 1);
                    for (int i = 0; i < str.length(); i++) {
                        e.cs((short) str.charAt(i));
                    }
                    e.cs(0);
                    break;
                case T_SHORTS:
                    // Rounds up to whole rows of 8 and pads with zeros: 10 numbers give 2 rows and
                    // 16 shorts, the last 6 being 0.
                    int rows = (nums.length + 7) / 8;
                    e.cs(rows);
                    for (int i = 0; i < rows * 8; i++) {
                        e.cs(i < nums.length ? (int) nums[i] : 0);
                    }
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
    }

    static final class TileObj extends Obj {
        /**
         * The frame table is written untagged and must be shorts; the image is written tagged.
         */
        Value table;
        Value image;

        int tag() {
            return T_TILE;
        }

        void payload(Enc e) {
            table.write(e, T_SHORTS, false);
            image.write(e, T_IMAGE, true);
        }
    }

    /** PNG pieces as PackedImage rebuilds them. */
    static final class ImageObj extends Obj {
        byte[] ihdr;      // 13 bytes
        byte[] plte;      // null or 3n bytes
        byte[] trns;      // null or t bytes
        byte[] idat;      // zlib stream

        int tag() {
            return T_IMAGE;
        }

        void payload(Enc e) {
            int t = trns == null ? 0 : trns.length;
            // c is the byte count of everything written after the three small header fields: IHDR
            // data and CRC (13 + 4 = 17), tRNS data and CRC when present, then the IDAT length,
            // data and CRC. Example: no tRNS and 100 bytes of IDAT give 17 + 4 + 100 + 4 = 125.
            int c = 17 + (t > 0 ? t + 4 : 0) + 4 + idat.length + 4;
            e.i32(c);
            // Palette entry count (3 bytes per entry) and tRNS length, then a zero byte.
            e.cs(plte == null ? 0 : plte.length / 3);
            e.cs(t);
            e.u8(0);
            e.bytes(ihdr);
            // Each chunk CRC is recomputed over chunk type and data, as PNG defines it.
            e.bytes(crc("IHDR", ihdr));
            if (t > 0) {
                e.bytes(trns);
                e.bytes(crc("tRNS", trns));
            }
            e.i32(idat.length);
            e.bytes(idat);
            e.bytes(crc("IDAT", idat));
            // The palette follows as its own untagged object: the null marker when absent,
            // otherwise a new-object marker that takes an object number, then the entry count,
            // palette bytes and CRC.
            if (plte == null) {
                e.cs(1);
            } else {
                e.cs(0);
                e.objects++;
                e.cs(plte.length / 3);
                e.bytes(plte);
                e.bytes(crc("PLTE", plte));
            }
        }
    }

    static final class FontObj extends Obj {
        Font font;
        int r, g, b;

        int tag() {
            return T_FONT;
        }

        /**
         * Writes two tagged objects inline: a glyph-metrics object holding the font's glyph table,
         * then a Tile whose frame table is a reference to that same glyph table and whose image is
         * the atlas in this colour. The table is written once per element per Font, so several
         * font objects for one file share it whatever their colours.
         */
        void payload(Enc e) {
            // the glyph metrics (BitmapFontFace)
            e.cs(0);
            e.u8(T_GLYPHS);
            // Each objects++ here numbers an object written without Obj.write, keeping later
            // object numbers in step with writing order.
            e.objects++;
            Integer table = e.glyphTables.get(font);
            if (table != null) {
                e.cs(2 + e.childSlots + table);
            } else {
                e.cs(0);
                // The table gets the current count as its number, so later references to it are
                // written as 2 + childSlots + that number.
                e.glyphTables.put(font, e.objects++);
                writeTable(e, font.table);
            }
            e.i32(0);
            // All 17 bytes are zero except the line height at index 1 and the gap at index 2, each
            // cut to one byte.
            byte[] header = new byte[17];
            header[1] = (byte) font.line;
            header[2] = (byte) font.gap;
            e.bytes(header);
            // the atlas (Tile), whose frame table the code replaces by the glyph table
            e.cs(0);
            e.u8(T_TILE);
            e.objects++;
            // Runs after the put above, so the lookup always finds the table. The atlas goes
            // through Obj.write and is therefore shared within the element when the same colour
            // repeats.
            e.cs(2 + e.childSlots + e.glyphTables.get(font));
            ImageObj atlas = font.atlas(r, g, b);
            atlas.write(e, T_IMAGE, true);
        }
    }

    static void writeTable(Enc e, short[] table) {
        // Row count is the table length divided by 8; Font tables are always built in rows of 8.
        e.cs(table.length / 8);
        for (short v : table) {
            e.cs(v);
        }
    }

    static final class SoundObj extends Obj {
        int mime;
        byte[] data;

        int tag() {
            return T_SOUND;
        }

        void payload(Enc e) {
            // mime is the index from mimeCode, followed by the byte length and the file's bytes or
            // the generated WAV.
            e.i32(mime);
            e.i32(data.length);
            e.bytes(data);
        }
    }

    /** Common widget part: x, y, w, h, flags (bit 0 visible). */
    abstract static class Widget extends Obj {
        int x, y, w, h;
        boolean hidden;

        void base(Enc e) {
            e.cs(x);
            e.cs(y);
            e.cs(w);
            e.cs(h);
            // The flags byte is 1 for visible and 0 for hidden.
            e.u8(hidden ? 0 : 1);
        }
    }

    static final class FrameObj extends Widget {
        int tag;
        List<Value> children = new ArrayList<>();
        // button
        Value target;
        boolean disabled;
        /**
         * Written as one byte, so the default -1 becomes 0xFF.
         */
        int mode = -1;
        int value;
        // list / tabs
        Value prev, next, view;
        boolean horizontal, wrap;
        /**
         * -1 means no capacity was given; payload writes the larger of capacity and the item
         * count, so capacity can only raise that count.
         */
        int capacity = -1;
        List<Value> items = new ArrayList<>();
        /**
         * Written only for tabs; stays -1 when no select is given.
         */
        int select = -1;
        int flags;

        int tag() {
            return tag;
        }

        void payload(Enc e) {
            base(e);
            e.i32(children.size());
            for (Value v : children) {
                // Children are written tagged and must be widgets; references to widgets are
                // accepted too.
                v.write(e, T_WIDGET, true);
            }
            if (tag == T_BUTTON) {
                target.write(e, T_WIDGET, true);
                e.u8(disabled ? 0 : 1);
                e.u8(mode);
                e.cs(value);
            } else if (tag == T_LIST || tag == T_TABS) {
                // prev and next must be buttons and view must be frame-like. Items are written
                // after view, so refs to widgets placed inside view point at objects that already
                // have numbers.
                prev.write(e, T_BUTTON, true);
                next.write(e, T_BUTTON, true);
                view.write(e, T_FRAME, true);
                e.u8(horizontal ? 1 : 0);
                e.u8(wrap ? 1 : 0);
                e.i32(items.size());
                e.i32(Math.max(capacity, items.size()));
                for (Value v : items) {
                    v.write(e, T_WIDGET, true);
                }
                if (tag == T_TABS) {
                    e.i32(select);
                    e.u8(flags);
                }
            }
        }
    }

    static final class SpriteObj extends Widget {
        /**
         * True for a cell drawn from a tile frame, false for a sprite drawing a whole image.
         */
        boolean cell;
        Value image;
        Value tile;
        int frame;
        /**
         * Bit 0 repeatx, bit 1 repeaty, bit 2 flipx, bit 3 flipy, as set by spriteFlags.
         */
        int flags;

        int tag() {
            return cell ? T_CELL : T_SPRITE;
        }

        void payload(Enc e) {
            base(e);
            if (cell) {
                // A cell writes the null marker where a sprite writes its image, then the flags,
                // the tile and the frame index as an int.
                e.cs(1);
                e.u8(flags);
                tile.write(e, T_TILE, true);
                e.i32(frame);
            } else {
                image.write(e, T_IMAGE, true);
                e.u8(flags);
            }
        }
    }

    static final class LabelObj extends Widget {
        Value text;
        Value font;
        int align;
        boolean wrap;

        int tag() {
            return T_LABEL;
        }

        void payload(Enc e) {
            base(e);
            // Only a literal null is refused here; the text is then written untagged and must be a
            // string.
            if (text instanceof NullValue) {
                throw new BuildError(at.where() + ": a label needs a text (use \"\")");
            }
            text.write(e, T_STRING, false);
            font.write(e, T_FONT, false);
            e.u8(align);
            // A zero follows the alignment byte (0 left, 1 center, 2 right).
            e.cs(0);
            e.u8(wrap ? 1 : 0);
        }
    }

    static final class BoxObj extends Widget {
        boolean fill;
        int r, g, b;

        int tag() {
            return T_BOX;
        }

        void payload(Enc e) {
            base(e);
            e.u8(fill ? 1 : 0);
            e.u8(r);
            e.u8(g);
            e.u8(b);
        }
    }

    // ------------------------------------------------------------------ parser

    final Path dir;
    /**
     * Define names map to numbers for the whole build; a later define of a name replaces the
     * earlier value from then on.
     */
    final Map<String, Long> defines = new HashMap<>();
    final List<Element> elements = new ArrayList<>();
    final Map<String, Font> fonts = new HashMap<>();
    /**
     * Token list and cursor of the file being parsed; parse replaces both for each file.
     */
    List<Tok> toks;
    int pos;

    PackBuilder(Path dir) {
        this.dir = dir;
    }

    /**
     * Reads one source file into elements. An element line starts a new current block, and every
     * other top-level token must be a slot number followed by a value for that block. The current
     * block does not carry over between files, so each file needs its own element line before any
     * slot.
     */
    void parse(Path file) throws IOException {
        toks = tokenize(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), file.getFileName().toString());
        pos = 0;
        Element cur = null;
        while (pos < toks.size()) {
            Tok t = next();
            if (t.is("define")) {
                Tok name = next();
                defines.put(name.text, number(next()));
            } else if (t.is("element")) {
                cur = new Element();
                cur.where = t.where();
                cur.id = (int) number(next());
                List<Integer> kids = new ArrayList<>();
                boolean afterColon = false;
                // Takes every further non-string token on the element's own line: a word before
                // ':' is the language and numbers after it are children. The first slot therefore
                // has to start on the next line, or its number would be read as a language or a
                // child.
                while (pos < toks.size() && toks.get(pos).line == t.line && !toks.get(pos).str) {
                    Tok h = next();
                    if (h.is(":")) {
                        afterColon = true;
                    } else if (afterColon) {
                        kids.add((int) number(h));
                    } else {
                        // A second word before ':' replaces the first.
                        cur.lang = langIndex(h);
                    }
                }
                cur.children = kids.stream().mapToInt(Integer::intValue).toArray();
                // Checked after the whole line is read, so a language on a non-negative id is
                // refused.
                if (cur.lang >= 0 && cur.id >= 0) {
                    throw new BuildError(t.where() + ": only language-dependent (negative) ids take a language");
                }
                elements.add(cur);
            } else {
                if (cur == null) {
                    throw new BuildError(t.where() + ": '" + t.text + "' outside of an element");
                }
                int slot = (int) number(t);
                // A slot given twice in one block is refused; the same slot in different blocks of
                // one id is allowed.
                if (cur.slots.containsKey(slot)) {
                    throw new BuildError(t.where() + ": slot " + slot + " given twice");
                }
                cur.slots.put(slot, value());
            }
        }
    }

    /**
     * Returns the position in LANGS, so en is 1.
     */
    static int langIndex(Tok t) {
        for (int i = 0; i < LANGS.length; i++) {
            if (LANGS[i].equals(t.text)) {
                return i;
            }
        }
        throw new BuildError(t.where() + ": unknown language '" + t.text + "' (de en es fr it pt)");
    }

    Tok next() {
        if (pos >= toks.size()) {
            Tok last = toks.get(toks.size() - 1);
            throw new BuildError(last.where() + ": unexpected end of file");
        }
        return toks.get(pos++);
    }

    Tok peek() {
        return pos < toks.size() ? toks.get(pos) : null;
    }

    boolean peekIs(String word) {
        Tok t = peek();
        return t != null && t.is(word);
    }

    /**
     * A define name wins over literal parsing; otherwise an optional minus sign, then hex after 0x
     * or decimal. Example: -0x10 gives -16. The result is a long that callers cast to int, which
     * keeps only the low 32 bits.
     */
    long number(Tok t) {
        if (t.str) {
            throw new BuildError(t.where() + ": number expected, found \"" + t.text + "\"");
        }
        Long d = defines.get(t.text);
        if (d != null) {
            return d;
        }
        try {
            String s = t.text;
            boolean neg = s.startsWith("-");
            if (neg) {
                s = s.substring(1);
            }
            long v = s.startsWith("0x") || s.startsWith("0X") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
            return neg ? -v : v;
        } catch (NumberFormatException ex) {
            throw new BuildError(t.where() + ": number expected, found '" + t.text + "'");
        }
    }

    int num() {
        return (int) number(next());
    }

    void expect(String s) {
        Tok t = next();
        if (!t.is(s)) {
            throw new BuildError(t.where() + ": '" + s + "' expected, found '" + t.text + "'");
        }
    }

    Value value() throws IOException {
        Tok t = next();
        Value v;
        if (t.is("null")) {
            v = new NullValue();
        } else if (t.is("ref")) {
            Tok a = next();
            if (!a.str && !isNumber(a)) {
                OwnRef r = new OwnRef();
                r.label = a.text.startsWith("@") ? a.text.substring(1) : a.text;
                v = r;
            } else {
                ChildRef r = new ChildRef();
                r.child = (int) number(a);
                r.slot = num();
                v = r;
            }
        } else if (!t.str && t.text.startsWith("@") && t.text.length() > 1) {
            Value o = value();
            if (!(o instanceof Obj)) {
                throw new BuildError(t.where() + ": only a new object can be labelled");
            }
            ((Obj) o).label = t.text.substring(1);
            return o;
        } else {
            v = object(t);
        }
        v.at = t;
        return v;
    }

    /**
     * Builds an object from its keyword; a quoted string on its own is a text value.
     */
    Obj object(Tok t) throws IOException {
        if (t.str) {
            Simple s = new Simple();
            s.tag = T_STRING;
            s.str = t.text;
            return s;
        }
        switch (t.text) {
            case "bool": {
                Simple s = new Simple();
                s.tag = T_BOOL;
                Tok b = next();
                // Anything other than true or 1 gives false.
                s.nums = new long[]{b.is("true") || b.is("1") ? 1 : 0};
                return s;
            }
            case "byte":
            case "short":
            case "int": {
                Simple s = new Simple();
                s.tag = t.is("byte") ? T_BYTE : t.is("short") ? T_SHORT : T_INT;
                s.nums = new long[]{num()};
                return s;
            }
            case "rgb": {
                Simple s = new Simple();
                s.tag = T_RGB;
                s.nums = new long[]{num(), num(), num()};
                return s;
            }
            case "shorts": {
                Simple s = new Simple();
                s.tag = T_SHORTS;
                expect("{");
                List<Long> list = new ArrayList<>();
                // Reads numbers until the closing brace; an unclosed block runs on to the end of
                // the file and fails there.
                while (!peekIs("}")) {
                    list.add(number(next()));
                }
                next();
                s.nums = list.stream().mapToLong(Long::longValue).toArray();
                return s;
            }
            case "tile": {
                TileObj o = new TileObj();
                o.table = value();
                o.image = value();
                return o;
            }
            case "image":
                return image(t);
            case "font": {
                FontObj f = new FontObj();
                Tok name = next();
                f.font = font(name);
                f.r = num();
                f.g = num();
                f.b = num();
                return f;
            }
            case "sound": {
                SoundObj s = new SoundObj();
                Tok type = next();
                s.mime = mimeCode(type);
                // tone right after the type selects a generated clip with the numbers HZ and MS
                // instead of a file name; only wav, which mimeCode returns as 0, is allowed.
                if (peekIs("tone")) {
                    Tok tone = next();
                    if (s.mime != 0) {
                        throw new BuildError(tone.where() + ": a tone is made only as wav");
                    }
                    int hz = num();
                    s.data = toneWav(hz, num());
                    return s;
                }
                Tok file = next();
                // File names resolve against the source directory, and the bytes are stored
                // unchanged.
                s.data = Files.readAllBytes(dir.resolve(file.text));
                return s;
            }
            case "frame":
            case "button":
            case "list":
            case "tabs": {
                FrameObj f = new FrameObj();
                f.tag = t.is("frame") ? T_FRAME : t.is("button") ? T_BUTTON : t.is("list") ? T_LIST : T_TABS;
                // All four share position, optional hidden and a child block; buttons add a target
                // and options, while lists and tabs add prev, next, view, options and an item
                // block, and tabs then select and flags.
                widget(f);
                f.children = block();
                if (f.tag == T_BUTTON) {
                    f.target = value();
                    // Options may come in any order and may repeat; the last value wins.
                    while (true) {
                        if (peekIs("disabled")) {
                            next();
                            f.disabled = true;
                        } else if (peekIs("mode")) {
                            next();
                            f.mode = num();
                        } else if (peekIs("value")) {
                            next();
                            f.value = num();
                        } else {
                            break;
                        }
                    }
                } else if (f.tag != T_FRAME) {
                    f.prev = value();
                    f.next = value();
                    f.view = value();
                    while (true) {
                        if (peekIs("horizontal")) {
                            next();
                            f.horizontal = true;
                        } else if (peekIs("wrap")) {
                            next();
                            f.wrap = true;
                        } else if (peekIs("capacity")) {
                            next();
                            f.capacity = num();
                        } else {
                            break;
                        }
                    }
                    f.items = block();
                    if (f.tag == T_TABS) {
                        while (true) {
                            if (peekIs("select")) {
                                next();
                                f.select = num();
                            } else if (peekIs("flags")) {
                                next();
                                f.flags = num();
                            } else {
                                break;
                            }
                        }
                    }
                }
                return f;
            }
            case "sprite":
            case "cell": {
                SpriteObj s = new SpriteObj();
                s.cell = t.is("cell");
                widget(s);
                if (s.cell) {
                    s.tile = value();
                    s.frame = num();
                } else {
                    s.image = value();
                }
                // Flags are read after the tile and frame, or after the image.
                s.flags = spriteFlags();
                return s;
            }
            case "label": {
                LabelObj l = new LabelObj();
                widget(l);
                l.text = value();
                l.font = value();
                while (true) {
                    // Alignment words may repeat and the last one wins; left is also the default.
                    if (peekIs("left")) {
                        next();
                        l.align = 0;
                    } else if (peekIs("center")) {
                        next();
                        l.align = 1;
                    } else if (peekIs("right")) {
                        next();
                        l.align = 2;
                    } else if (peekIs("wrap")) {
                        next();
                        l.wrap = true;
                    } else {
                        break;
                    }
                }
                return l;
            }
            case "box": {
                BoxObj b = new BoxObj();
                widget(b);
                // fill must come directly before the colour numbers.
                if (peekIs("fill")) {
                    next();
                    b.fill = true;
                }
                b.r = num();
                b.g = num();
                b.b = num();
                return b;
            }
            default:
                throw new BuildError(t.where() + ": unknown value '" + t.text + "'");
        }
    }

    void widget(Widget w) {
        w.x = num();
        w.y = num();
        w.w = num();
        w.h = num();
        if (peekIs("hidden")) {
            next();
            w.hidden = true;
        }
    }

    /**
     * Collects the four flag words in any order, each setting the bit of its position, so flipx
     * repeatx gives 4 + 1 = 5.
     */
    int spriteFlags() {
        int flags = 0;
        String[] names = {"repeatx", "repeaty", "flipx", "flipy"};
        loop:
        while (true) {
            for (int i = 0; i < names.length; i++) {
                if (peekIs(names[i])) {
                    next();
                    flags |= 1 << i;
                    continue loop;
                }
            }
            return flags;
        }
    }

    /**
     * Parses '{' values '}' into a list; child and item blocks both use it.
     */
    List<Value> block() throws IOException {
        expect("{");
        List<Value> list = new ArrayList<>();
        while (!peekIs("}")) {
            list.add(value());
        }
        next();
        return list;
    }

    /** A plain WAV clip (8 kHz, 8-bit, mono): a square tone of HZ for MS milliseconds, silence when HZ is 0. */
    static byte[] toneWav(int hz, int ms) {
        int rate = 8000;
        // 8000 samples per second, so MS 250 gives 2000 samples and a 2044-byte file.
        int n = rate * ms / 1000;
        byte[] w = new byte[44 + n];
        System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, w, 0, 4);
        System.arraycopy("WAVEfmt ".getBytes(StandardCharsets.US_ASCII), 0, w, 8, 8);
        System.arraycopy("data".getBytes(StandardCharsets.US_ASCII), 0, w, 36, 4);
        // Standard 44-byte RIFF/WAVE header in little-endian order: RIFF size 36 + n, a 16-byte
        // fmt chunk with PCM format 1, one channel, 8000 Hz, 8000 bytes per second, block align 1,
        // 8 bits per sample, then the data size n.
        putLe(w, 4, 36 + n, 4);
        putLe(w, 16, 16, 4);
        putLe(w, 20, 1, 2);
        putLe(w, 22, 1, 2);
        putLe(w, 24, rate, 4);
        putLe(w, 28, rate, 4);
        putLe(w, 32, 1, 2);
        putLe(w, 34, 8, 2);
        putLe(w, 40, n, 4);
        for (int i = 0; i < n; i++) {
            // 8-bit PCM is unsigned, so 0x80 is silence; the sample switches between 0xA0 and 0x60
            // every half period. Example at 1000 Hz: 2*i*1000/8000 is i/4, so samples 0 to 3 are
            // high and 4 to 7 low, one full cycle every 8 samples.
            w[44 + i] = (byte) (hz <= 0 ? 0x80 : (2L * i * hz / rate) % 2 == 0 ? 0xA0 : 0x60);
        }
        return w;
    }

    /**
     * Writes the given number of low bytes of v, least significant first.
     */
    static void putLe(byte[] b, int at, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            b[at + i] = (byte) (v >>> (8 * i));
        }
    }

    /**
     * Returns the name's position in the list, which is the code written before the sound data.
     */
    static int mimeCode(Tok t) {
        String[] names = {"wav", "midi", "", "qcelp", "aac", "tone", "smaf", "imelody", "mpeg", "", "amr"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(t.text)) {
                return i;
            }
        }
        throw new BuildError(t.where() + ": unknown sound type '" + t.text + "'");
    }

    // ------------------------------------------------------------------ images

    ImageObj image(Tok t) throws IOException {
        // A quoted argument names a PNG file; otherwise the arguments are width, height and an
        // optional colour.
        Tok a = next();
        if (a.str) {
            return readPng(dir.resolve(a.text), a);
        }
        int w = (int) number(a);
        int h = num();
        int[] rgba = {0, 0, 0, 0};
        Tok p = peek();
        // Colour numbers are taken only from the width's line, so a number on the next line is
        // left for the next slot. Without a colour the image is transparent black; with R G B,
        // alpha defaults to 255. Example: image 4 2 255 0 0 gives 8 pixels of 0xFFFF0000.
        if (p != null && !p.str && p.line == a.line && isNumber(p)) {
            rgba = new int[]{num(), num(), num(), 255};
            p = peek();
            if (p != null && !p.str && p.line == a.line && isNumber(p)) {
                rgba[3] = num();
            }
        }
        int[] argb = new int[w * h];
        // The channels are shifted without masking, so each must lie in 0 to 255 to stay in its
        // own byte.
        java.util.Arrays.fill(argb, (rgba[3] << 24) | (rgba[0] << 16) | (rgba[1] << 8) | rgba[2]);
        return rgbaImage(w, h, argb);
    }

    /**
     * True for define names and for decimal or 0x hex literals with an optional minus sign.
     */
    boolean isNumber(Tok t) {
        return defines.containsKey(t.text) || t.text.matches("-?(0[xX][0-9a-fA-F]+|[0-9]+)");
    }

    /**
     * Encodes ARGB pixels as an 8-bit RGBA PNG, row by row with filter 0, compressed by Deflater
     * into a zlib stream. Example: 4 by 2 pixels give 2 * (1 + 16) = 34 raw bytes before
     * compression.
     */
    static ImageObj rgbaImage(int w, int h, int[] argb) {
        if (w <= 0 || h <= 0) {
            throw new BuildError("image size must be positive: " + w + "x" + h);
        }
        ImageObj o = new ImageObj();
        ByteArrayOutputStream hdr = new ByteArrayOutputStream();
        writeInt(hdr, w);
        writeInt(hdr, h);
        // After width and height: bit depth 8, colour type 6 (RGBA), then compression, filter and
        // interlace methods all 0.
        hdr.write(8);
        hdr.write(6);
        hdr.write(0);
        hdr.write(0);
        hdr.write(0);
        o.ihdr = hdr.toByteArray();
        byte[] raw = new byte[h * (1 + 4 * w)];
        int k = 0;
        for (int y = 0; y < h; y++) {
            // Each row starts with filter type 0, and each ARGB int is stored in the order R, G,
            // B, A.
            raw[k++] = 0;
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                raw[k++] = (byte) (c >> 16);
                raw[k++] = (byte) (c >> 8);
                raw[k++] = (byte) c;
                raw[k++] = (byte) (c >>> 24);
            }
        }
        Deflater d = new Deflater(Deflater.BEST_COMPRESSION);
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) {
            int n = d.deflate(buf);
            z.write(buf, 0, n);
        }
        d.end();
        o.idat = z.toByteArray();
        return o;
    }

    /**
     * Keeps IHDR, PLTE and tRNS data and joins every IDAT in file order into one zlib stream;
     * other chunks and all stored CRCs are skipped. Each chunk is length, type, data and CRC, so
     * the cursor moves on by 12 + length.
     */
    static ImageObj readPng(Path file, Tok at) throws IOException {
        byte[] png = Files.readAllBytes(file);
        byte[] sig = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        for (int i = 0; i < 8; i++) {
            if (png.length < 8 || png[i] != sig[i]) {
                throw new BuildError(at.where() + ": " + file + " is not a PNG file");
            }
        }
        ImageObj o = new ImageObj();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        int p = 8;
        // Stops at IEND or when fewer than 8 bytes remain.
        while (p + 8 <= png.length) {
            int len = getInt(png, p);
            String type = new String(png, p + 4, 4, StandardCharsets.ISO_8859_1);
            byte[] data = new byte[len];
            System.arraycopy(png, p + 8, data, 0, len);
            p += 12 + len;
            switch (type) {
                case "IHDR": o.ihdr = data; break;
                case "PLTE": o.plte = data; break;
                case "tRNS": o.trns = data; break;
                case "IDAT": idat.write(data); break;
                default: break;
            }
            if (type.equals("IEND")) {
                break;
            }
        }
        o.idat = idat.toByteArray();
        if (o.ihdr == null || o.idat.length == 0) {
            throw new BuildError(at.where() + ": " + file + " has no image data");
        }
        return o;
    }

    // ------------------------------------------------------------------ fonts

    /** A bitmap font read from its text file: glyph table + ink bitmap. */
    static final class Font {
        /**
         * height is rows per glyph; line and gap go into the font header; spacing is added to each
         * glyph width to give its advance.
         */
        int height, line, gap, spacing;
        /**
         * Glyph rows by character code; the TreeMap makes packing and table rows follow code
         * order.
         */
        final TreeMap<Integer, String[]> glyphs = new TreeMap<>();
        /**
         * Eight shorts per glyph: atlas x, atlas y, width, inked height, 0, top offset, advance
         * and character code.
         */
        short[] table;
        int atlasW, atlasH;
        /**
         * One flag per atlas pixel, true where a glyph row had '#'.
         */
        boolean[] ink;
        /**
         * One atlas per colour, so a font and colour always yield the same ImageObj, which
         * Obj.write then shares within an element.
         */
        final Map<Integer, ImageObj> atlases = new HashMap<>();

        ImageObj atlas(int r, int g, int b) {
            // Packs R, G and B into 24 bits; inked pixels become opaque in that colour and the
            // rest fully transparent.
            int key = (r << 16) | (g << 8) | b;
            ImageObj img = atlases.get(key);
            if (img == null) {
                int[] argb = new int[atlasW * atlasH];
                for (int i = 0; i < argb.length; i++) {
                    argb[i] = ink[i] ? 0xFF000000 | key : 0;
                }
                img = rgbaImage(atlasW, atlasH, argb);
                atlases.put(key, img);
            }
            return img;
        }
    }

    /**
     * Fonts are cached by file name as written, so every use of one file shares one Font, and with
     * it its atlases, across the whole build.
     */
    Font font(Tok name) throws IOException {
        Font f = fonts.get(name.text);
        if (f == null) {
            f = readFont(dir.resolve(name.text), name.text);
            fonts.put(name.text, f);
        }
        return f;
    }

    /**
     * Parses a font text file: header lines set the metrics, and each glyph line is followed by
     * exactly height rows in which '#' marks ink. The glyphs are then shelf-packed into an atlas
     * 128 pixels wide.
     */
    static Font readFont(Path file, String fname) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        Font f = new Font();
        // -1 marks height as not yet given, so glyph lines before a height line are refused.
        f.height = -1;
        f.spacing = 1;
        for (int i = 0; i < lines.size(); i++) {
            String l = lines.get(i).trim();
            if (l.isEmpty() || l.startsWith("#")) {
                continue;
            }
            String[] w = l.split("\\s+");
            String where = fname + ":" + (i + 1);
            switch (w[0]) {
                case "height": f.height = Integer.parseInt(w[1]); break;
                case "line": f.line = Integer.parseInt(w[1]); break;
                case "gap": f.gap = Integer.parseInt(w[1]); break;
                case "spacing": f.spacing = Integer.parseInt(w[1]); break;
                case "glyph": {
                    if (f.height <= 0) {
                        throw new BuildError(where + ": 'height' must come before the glyphs");
                    }
                    // The text after the word glyph is either one character or U+ with hex digits,
                    // so U+0041 and A give the same code.
                    String c = l.substring(5).trim();
                    int code;
                    if (c.startsWith("U+") && c.length() > 2) {
                        code = Integer.parseInt(c.substring(2), 16);
                    } else if (c.length() == 1) {
                        code = c.charAt(0);
                    } else {
                        throw new BuildError(where + ": 'glyph' takes one character or U+XXXX");
                    }
                    // There must be height more lines after this one.
                    if (i + f.height >= lines.size()) {
                        throw new BuildError(where + ": glyph cut short");
                    }
                    String[] rows = new String[f.height];
                    for (int k = 0; k < f.height; k++) {
                        rows[k] = lines.get(i + 1 + k).trim();
                        // Rows are trimmed, so leading spaces are lost; each must match the first
                        // row's length, which becomes the glyph width.
                        if (rows[k].length() != rows[0].length()) {
                            throw new BuildError(fname + ":" + (i + 2 + k) + ": rows of a glyph must have equal length");
                        }
                    }
                    if (f.glyphs.put(code, rows) != null) {
                        throw new BuildError(where + ": glyph given twice");
                    }
                    // Skips the rows just read, so the loop resumes at the next directive.
                    i += f.height;
                    break;
                }
                default:
                    throw new BuildError(where + ": unknown line '" + l + "'");
            }
        }
        // A missing or non-positive line height defaults to height + 1.
        if (f.line <= 0) {
            f.line = f.height + 1;
        }
        // shelf packing of the inked row range of every glyph
        final int maxW = 128;
        int x = 0, y = 0, shelf = 0;
        List<int[]> placed = new ArrayList<>();
        f.table = new short[f.glyphs.size() * 8];
        int row = 0;
        for (Map.Entry<Integer, String[]> en : f.glyphs.entrySet()) {
            String[] rows = en.getValue();
            int w = rows[0].length();
            int top = 0, bottom = rows.length - 1;
            // Finds the first and last rows with ink; only that band goes into the atlas, and top
            // records how far it sits below the glyph's first row. Example: 7 rows with ink in
            // rows 1 to 5 give top 1 and height 5.
            while (top <= bottom && rows[top].indexOf('#') < 0) {
                top++;
            }
            while (bottom >= top && rows[bottom].indexOf('#') < 0) {
                bottom--;
            }
            int h = bottom - top + 1;
            int sx = 0, sy = 0;
            // A glyph without ink takes no atlas space: position, height and top stay 0, but it
            // keeps its width and advance.
            if (h > 0 && w > 0) {
                // When the glyph would cross the 128-pixel edge, a new shelf starts below the
                // tallest glyph of the current one.
                if (x + w > maxW) {
                    x = 0;
                    y += shelf;
                    shelf = 0;
                }
                sx = x;
                sy = y;
                placed.add(new int[]{en.getKey(), sx, sy, top, h});
                x += w;
                shelf = Math.max(shelf, h);
            } else {
                h = 0;
                top = 0;
            }
            short[] t = f.table;
            int b = row * 8;
            t[b] = (short) sx;
            t[b + 1] = (short) sy;
            t[b + 2] = (short) w;
            t[b + 3] = (short) h;
            t[b + 4] = 0;
            t[b + 5] = (short) top;
            // A 5-wide glyph with spacing 1 advances 6.
            t[b + 6] = (short) (w + f.spacing);
            t[b + 7] = (short) (int) en.getKey();
            row++;
        }
        f.atlasW = maxW;
        // At least one row, so a font without any inked glyph still gets a valid image size.
        f.atlasH = Math.max(1, y + shelf);
        f.ink = new boolean[f.atlasW * f.atlasH];
        // Copies the inked band of each placed glyph to its packed position.
        for (int[] p : placed) {
            String[] rows = f.glyphs.get(p[0]);
            for (int yy = 0; yy < p[4]; yy++) {
                String r = rows[p[3] + yy];
                for (int xx = 0; xx < r.length(); xx++) {
                    if (r.charAt(xx) == '#') {
                        f.ink[(p[2] + yy) * f.atlasW + p[1] + xx] = true;
                    }
                }
            }
        }
        return f;
    }

    // ------------------------------------------------------------------ encoding

    /** Writes one element; tracks the objects made so far (the code numbers them in reading order). */
    static final class Enc {
        final PackBuilder builder;
        final Element element;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * Label name to object number within this element, filled by Obj.write and read by OwnRef.
         */
        final Map<String, Integer> labels = new HashMap<>();
        final Map<String, Integer> labelTags = new HashMap<>();
        /**
         * Number of each Font's glyph table in this element, so fonts of one file share one table.
         */
        final Map<Font, Integer> glyphTables = new HashMap<>();
        final Map<Obj, Integer> shared = new HashMap<>();
        /**
         * Total slots of all direct children; own object references are numbered after them.
         */
        int childSlots;
        /**
         * Objects written so far; the next new object gets this number.
         */
        int objects;

        Enc(PackBuilder builder, Element element) {
            this.builder = builder;
            this.element = element;
            for (int c : element.children) {
                childSlots += builder.slotCountOf(c);
            }
        }

        void u8(int v) {
            out.write(v & 0xFF);
        }

        void i32(int v) {
            writeInt(out, v);
        }

        void bytes(byte[] b) {
            out.write(b, 0, b.length);
        }

        /**
         * Compact signed short: 7 value bits per byte with bit 0 set when another byte follows,
         * the last byte carrying the sign-extended rest. -64 to 63 take one byte, -8192 to 8191
         * two, anything else three. Examples: 5 gives 0x0A, -1 gives 0xFE, 100 gives 0xC9 0x00.
         */
        void cs(int v) {
            short s = (short) v;
            // Values that change when cast to short are refused, naming the element id.
            if (v != s) {
                throw new BuildError("element " + element.id + ": value " + v + " does not fit in a short");
            }
            if (s >= -64 && s <= 63) {
                u8(s << 1);
            } else if (s >= -8192 && s <= 8191) {
                u8(((s & 0x7F) << 1) | 1);
                u8(s >> 7 << 1);
            } else {
                u8(((s & 0x7F) << 1) | 1);
                u8((((s >> 7) & 0x7F) << 1) | 1);
                u8(s >> 14 << 1);
            }
        }
    }

    /**
     * Table key of a block: bits 15 to 29 of the id, plus the language index for a negative id.
     * Example: id 98309 (3 * 32768 + 5) gives key 3, while its low 15 bits, 5, are the cache slot
     * that build checks.
     */
    static int keyOf(int id, int lang) {
        int key = (id & 0x3FFF8000) >>> 15;
        return id < 0 ? key + lang : key;
    }

    /**
     * Largest slot count per id over all of its blocks, filled during build.
     */
    final Map<Integer, Integer> slotCounts = new HashMap<>();

    /** Slots of an element as its parents see them: the largest of its language blocks (all are padded to it). */
    int slotCountOf(int id) {
        Integer n = slotCounts.get(id);
        return n == null ? 0 : n;
    }

    /**
     * Checks every block, decides which block serves each key, then writes a header of absolute
     * offsets and a body in which each distinct block appears once. Layout: total length, total
     * length again, the compact key count, one int offset per key, then the body.
     */
    byte[] build() {
        // which block serves which key
        Map<Integer, Element> byKey = new TreeMap<>();
        Map<Integer, Integer> keyOwner = new HashMap<>();
        Map<Integer, Element> defaults = new LinkedHashMap<>();
        Map<Integer, Element[]> langs = new LinkedHashMap<>();
        for (Element el : elements) {
            // The low 15 bits of the id must name one of the CACHE_SLOTS slots.
            if ((el.id & 0x7FFF) >= CACHE_SLOTS) {
                throw new BuildError(el.where + ": element " + el.id + " would use cache slot " + (el.id & 0x7FFF)
                        + " (only " + CACHE_SLOTS + ")");
            }
            // A block without a language is the default for its id; language blocks go into a
            // per-id array indexed like LANGS. A duplicate of either kind is refused.
            if (el.lang < 0) {
                if (defaults.put(el.id, el) != null) {
                    throw new BuildError(el.where + ": element " + el.id + " given twice");
                }
            } else {
                Element[] v = langs.computeIfAbsent(el.id, k -> new Element[LANGS.length]);
                if (v[el.lang] != null) {
                    throw new BuildError(el.where + ": element " + el.id + " " + LANGS[el.lang] + " given twice");
                }
                v[el.lang] = el;
            }
            // The slot count is the highest slot number + 1, so slots 0 and 4 give 5, with 1 to 3
            // written as null.
            int n = el.slots.isEmpty() ? 0 : el.slots.lastKey() + 1;
            if (!el.slots.isEmpty() && el.slots.firstKey() < 0) {
                throw new BuildError(el.where + ": negative slot number");
            }
            slotCounts.merge(el.id, n, Math::max);
        }
        for (Element el : elements) {
            // Done in a second pass because the counts are final only after every block has been
            // seen; encode and ChildRef depend on them.
            el.slotCount = slotCountOf(el.id);
        }
        // Ids with a default block come first in source order, then ids that have only language
        // blocks.
        List<Integer> ids = new ArrayList<>(defaults.keySet());
        for (Integer id : langs.keySet()) {
            if (!defaults.containsKey(id)) {
                ids.add(id);
            }
        }
        for (int id : ids) {
            // A negative id takes six keys, one per language; any other id takes one.
            int variants = id < 0 ? LANGS.length : 1;
            for (int lang = 0; lang < variants; lang++) {
                // For each language: its own block, else the default block, else the first
                // language block in LANGS order. Example: a negative id with only de and fr blocks
                // serves de and fr with their own blocks and the other four languages with the de
                // block.
                Element el = langs.containsKey(id) && langs.get(id)[lang] != null ? langs.get(id)[lang] : defaults.get(id);
                if (el == null) {
                    // a language without its own block and no default: use the first language block given
                    for (Element x : langs.get(id)) {
                        if (x != null) {
                            el = x;
                            break;
                        }
                    }
                }
                int key = keyOf(id, lang);
                // Two different ids on one key is an error; the same id landing on a key again is
                // allowed.
                Integer other = keyOwner.put(key, id);
                if (other != null && other != id) {
                    throw new BuildError("elements " + other + " and " + id + " share table key " + key);
                }
                byKey.put(key, el);
            }
        }
        // The key count is the highest used key + 1, but never below MIN_KEYS.
        int keys = MIN_KEYS;
        for (int k : byKey.keySet()) {
            keys = Math.max(keys, k + 1);
        }
        // body: one empty element shared by every key without a block, then every block once
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The header size is known before the body is written, so offsets can be absolute.
        // Example: 85 keys take 2 compact bytes, so the header is 8 + 2 + 340 = 350 bytes.
        int headerSize = 8 + csSize(keys) + 4 * keys;
        int[] offsets = new int[keys];
        int empty = headerSize;
        // The shared empty element: a zero byte and three zero ints, the record layout of encode
        // with no slots and no objects.
        body.write(0);
        writeInt(body, 0);
        writeInt(body, 0);
        writeInt(body, 0);
        Map<Element, Integer> written = new HashMap<>();
        for (int k = 0; k < keys; k++) {
            Element el = byKey.get(k);
            if (el == null) {
                offsets[k] = empty;
                continue;
            }
            // A block serving several keys, such as a default used by several languages, is
            // encoded once and every such key gets the same offset.
            Integer at = written.get(el);
            if (at == null) {
                at = headerSize + body.size();
                byte[] rec = encode(el);
                body.write(rec, 0, rec.length);
                written.put(el, at);
            }
            offsets[k] = at;
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        writeInt(all, 0);
        writeInt(all, 0);
        // An Enc with an empty element, used only for its compact-short writer.
        Enc hdr = new Enc(this, new Element());
        hdr.cs(keys);
        byte[] h = hdr.out.toByteArray();
        all.write(h, 0, h.length);
        for (int off : offsets) {
            writeInt(all, off);
        }
        // Confirms the header has the size the offsets were computed with.
        if (all.size() != headerSize) {
            throw new IllegalStateException();
        }
        byte[] b = body.toByteArray();
        all.write(b, 0, b.length);
        byte[] pack = all.toByteArray();
        // Both leading ints hold the total length; writeChunks later replaces the first one with
        // the chunk size.
        putInt(pack, 0, pack.length);
        putInt(pack, 4, pack.length);
        return pack;
    }

    /** Type of a slot as far as the source tells it (0 = unknown or null). */
    int tagOf(int id, int slot, int depth) {
        for (Element el : elements) {
            if (el.id == id && (el.lang < 0 || el.lang == 1)) {
                Value v = el.slots.get(slot);
                if (v instanceof Obj) {
                    return ((Obj) v).tag();
                }
                if (v instanceof ChildRef && depth < 16) {
                    return tagOf(((ChildRef) v).child, ((ChildRef) v).slot, depth + 1);
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * Writes every slot from 0 up to the padded count, a null marker for each gap, each value
     * tagged and accepting any type. The record starts with a zero byte, a zero int, the slot
     * count and the number of objects made; that number is known only after the slots are written,
     * so they go to a separate buffer first.
     */
    byte[] encode(Element el) {
        Enc e = new Enc(this, el);
        for (int i = 0; i < el.slotCount; i++) {
            Value v = el.slots.get(i);
            if (v == null) {
                e.cs(1);
            } else {
                v.write(e, -1, true);
            }
        }
        byte[] slots = e.out.toByteArray();
        ByteArrayOutputStream rec = new ByteArrayOutputStream();
        rec.write(0);
        writeInt(rec, 0);
        writeInt(rec, el.slotCount);
        writeInt(rec, e.objects);
        rec.write(slots, 0, slots.length);
        return rec.toByteArray();
    }

    /**
     * Byte count of v in the compact encoding, matching Enc.cs.
     */
    static int csSize(int v) {
        return v >= -64 && v <= 63 ? 1 : v >= -8192 && v <= 8191 ? 2 : 3;
    }

    // ------------------------------------------------------------------ bytes

    static void writeInt(ByteArrayOutputStream out, int v) {
        // Big-endian; ByteArrayOutputStream.write keeps only the low 8 bits of each shifted value.
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    /**
     * Reads a big-endian int; used for PNG chunk lengths.
     */
    static int getInt(byte[] b, int at) {
        return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
    }

    /**
     * CRC-32 over chunk type and data, returned big-endian as PNG chunks store it.
     */
    static byte[] crc(String type, byte[] data) {
        CRC32 c = new CRC32();
        c.update(type.getBytes(StandardCharsets.ISO_8859_1));
        c.update(data);
        long v = c.getValue();
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }
}
