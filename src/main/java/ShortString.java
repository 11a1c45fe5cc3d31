/**
 * Stores text as a zero-terminated array of 16-bit character codes, with helpers to build, edit,
 * compare, trim and convert to numbers. Mutating methods edit data in place and rely on the
 * terminator: removeRange shifts until it copies a 0, and ensureCapacity grows the array in
 * 16-slot blocks before anything is written past its end. concat and substring return new objects,
 * while append, appendAll, appendString, trim, toLowerCase and replaceRange change this one.
 */
public final class ShortString {

    /**
     * The text runs up to the first 0; after growth the capacity can exceed length plus one.
     */
    public short[] data;

    public static ShortString fromShort(short s) {
        return ShortStringUtil.wrap(new short[]{s, 0});
    }

    public ShortString() {
        // This holds only the terminator, so isEmpty() returns true.
        assign(new short[]{0}, 0, 0);
    }

    public ShortString(byte i) {
        setFromInt(i);
    }

    public ShortString(short i) {
        setFromInt(i);
    }

    public ShortString(int i) {
        setFromInt(i);
    }

    public ShortString(short[] data) {
        assign(data, 0, ShortStringUtil.lengthOf(data));
    }

    public ShortString(ShortString other, int off, int len) {
        assign(other.data, off, len);
    }

    public ShortString(ShortString other) {
        assign(other.data, 0, other.length());
    }

    private void assign(short[] src, int off, int len) {
        if (data == src) {
            return;
        }

        data = null;
        // The new array is exactly len+1 long. For example, off 2 and len 3 copy three shorts into
        // a four-slot array whose last slot is set to the terminator.
        data = new short[len + 1];

        ShortStringUtil.copyPartial(data, src, 0, off, len);
        data[capacity() - 1] = 0;
    }

    /**
     * Despite its name, this replaces the contents with a copy of other's; trim depends on that
     * behaviour.
     */
    public final ShortString append(ShortString other) {
        assign(other.data, 0, other.length());
        return this;
    }

    public final ShortString appendAll(ShortString other) {
        return appendChars(other.data);
    }

    public final ShortString appendString(String s) {
        return appendChars(ShortStringUtil.fromString(s).data);
    }

    private ShortString appendChars(short[] src) {
        // When a string is appended to itself, the source is copied first, so the copy below never
        // reads from the array it writes into.
        if (data == src) {
            src = new ShortString(this).data;
        }

        int n1 = length();
        int n2 = ShortStringUtil.lengthOf(src);

        ensureCapacity(n1 + n2);
        // Copying n2+1 shorts brings the source's terminator along, so it lands right after the
        // combined text.
        ShortStringUtil.copyPartial(data, src, n1, 0, n2 + 1);
        return this;
    }

    private ShortString concatChars(short[] chars) {
        // The append works on a copy, so this string is left unchanged.
        ShortString temp = new ShortString(data);
        return temp.appendChars(chars);
    }

    public final ShortString concat(ShortString str) {
        return concatChars(str.data);
    }

    private void ensureCapacity(int i) {
        if (i + 1 > capacity()) {
            short[] old = data;
            // This rounds up past the next multiple of 16. For i=20, 21 slots are needed, giving
            // (1+1)*16 = 32; i=15 needs 16 slots and also gets 32.
            int newCapacity = ((i + 1 >> 4) + 1) << 4;
            data = new short[newCapacity];
            ShortStringUtil.copyZ(data, old);
        }
    }

    private void setFromInt(int i) {
        short[] ss = new short[16];
        // formatInt returns the first index it used in the 16-slot buffer, and the text from there
        // to the buffer's end is copied.
        int pos = ShortStringUtil.formatInt(ss, i);
        assign(ss, pos, 16 - pos);
    }

    private int capacity() {
        return data.length;
    }

    public final int length() {
        return ShortStringUtil.lengthOf(data);
    }

    public final boolean isEmpty() {
        return data[0] == 0;
    }

    public final short charAt(int index) {
        return data[index];
    }

    public final void setAt(int index, short value) {
        data[index] = value;
    }

    private void insertAt(int index, short value) {
        int len = length();
        // An index past the terminator is ignored.
        if (index > len) {
            return;
        }

        ensureCapacity(len + 1);
        // The shift starts at len+1 so the terminator moves right too; ensureCapacity(len+1)
        // guarantees that slot exists.
        int i = len + 1;
        while (i > index) {
            data[i] = data[i - 1];
            i--;
        }

        data[index] = value;
    }

    public final void deleteAt(int index) {
        removeRange(index, 1);
    }

    public final void removeRange(int index, int length) {
        // The tail shifts left by length until the terminator has been copied, so index+length
        // must not pass the terminator. For example, abcd with index 1 and length 2 becomes ad.
        do {
            data[index] = data[index + length];
        } while (data[index++] != 0);
    }

    public final int indexOf(short ch) {
        return indexOfFrom(ch, 0);
    }

    private int indexOfFrom(short ch, int fromIndex) {
        int len = length();
        int i = fromIndex;
        while (i < len) {
            if (data[i] == ch) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public final boolean equals(Object o) {
        if (o instanceof ShortString) {
            return contentEquals((ShortString) o);
        } else {
            return false;
        }
    }

    public final boolean contentEquals(ShortString other) {
        int len = length();
        if (other.length() != len) {
            return false;
        }

        short[] otherData = other.data;
        for (int i = 0; i < len; i++) {
            if (data[i] != otherData[i]) {
                return false;
            }
        }
        return true;
    }

    public static ShortString of(Object o) {
        // This is a plain cast: any other type throws ClassCastException, and null passes through
        // as null.
        return (ShortString) o;
    }

    public final int compareTo(ShortString other) {
        return ShortStringUtil.compare(data, other.data);
    }

    public final ShortString substring(int startIndex, int endIndex) {
        int len = length();
        if (startIndex >= len) {
            // A start at or past the end yields an empty string.
            return new ShortString();
        }

        int reqLen = len - startIndex;
        // The second argument acts as a count, not an end index. For hello, substring(1, 3) gives
        // ell, and a negative or too-large count takes the rest of the string from startIndex.
        if (endIndex >= 0 && endIndex <= reqLen) {
            reqLen = endIndex;
        }

        return new ShortString(this, startIndex, reqLen);
    }

    public final void toLowerCase() {
        int len = length();

        for (int i = 0; i < len; i++) {
            short ch = charAt(i);
            // This folds ASCII A-Z and the Latin-1 uppercase ranges 192-214 and 216-222, leaving
            // 215 unchanged.
            if (ch >= 65 && ch <= 90) {
                setAt(i, (short) (ch - 65 + 97));
                continue;
            }
            if (ch >= 192 && ch <= 214) {
                setAt(i, (short) (ch - 192 + 224));
                continue;
            }
            if (ch >= 216 && ch <= 222) {
                setAt(i, (short) (ch - 216 + 248));
            }
        }
    }

    public final void replaceRange(int startIndex, ShortString replacement, int endIndex) {
        int replacementLength = replacement.length();

        // endIndex is the number of characters replaced from startIndex. For abcdef,
        // replaceRange(1, XY, 3) overwrites b and c with X and Y, then removes d, giving aXYef.
        if (replacementLength < endIndex) {
            for (int i = 0; i < replacementLength; i++) {
                setAt(startIndex + i, replacement.charAt(i));
            }

            removeRange(startIndex + replacementLength, endIndex - replacementLength);
        } else {
            for (int j = 0; j < endIndex; j++) {
                setAt(startIndex + j, replacement.charAt(j));
            }

            // When the replacement is at least as long as endIndex, endIndex characters are
            // overwritten and the remaining ones are inserted one by one.
            for (int index = endIndex; index < replacementLength; index++) {
                insertAt(startIndex + index, replacement.charAt(index));
            }
        }
    }

    public final int toInt() {
        int length = length();

        if (length == 0) {
            return 0;
        }

        // The multiplier starts at 10 to the power of length so that each character, sign
        // included, uses up one place value.
        long multiplier = 1L;
        for (int i = 0; i < length; i++) {
            multiplier *= 10L;
        }

        int result = 0;
        boolean negative = false;
        int charIndex = 0;

        do {
            short ch = data[charIndex++];
            multiplier /= 10L;

            // A minus sign (45) only sets the flag, and its place value is skipped. For -42, the
            // multiplier 1000 becomes 100 at the sign, 10 at 4 (adding 40) and 1 at 2 (adding 2);
            // the loop then ends with 42, which is negated to -42.
            if (ch == 45) {
                negative = true;
            } else {
                result += (int) (multiplier * ((long) ch - 48L));
            }
        } while (multiplier != 1L);

        if (negative) {
            result = -result;
        }

        return result;
    }

    public final void trim() {
        int len = length();
        int start = 0;
        int end = len - 1;

        for (int i = 0; i < len; i++) {
            short ch = charAt(i);
            // Whitespace here means space, tab, line feed and carriage return.
            if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
                break;
            }
            start++;
        }

        while (end > start) {
            short ch = charAt(end);
            if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
                break;
            }
            end--;
        }

        // The string is rewritten only when something was trimmed, and the substring argument is a
        // count. For all-whitespace input, start ends at len, which substring turns into an empty
        // string.
        if (start > 0 || end < len - 1) {
            append(substring(start, end - start + 1));
        }
    }

    public final void read(Deserializer c) {
        // A short length prefix is read first, then data is replaced by the array of that many
        // shorts.
        short size = c.readShortValue();
        data = null;
        data = c.readShortArray(size);
    }
}
