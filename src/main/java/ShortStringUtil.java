/**
 * Helpers for zero-terminated short arrays used as ShortString contents: copying, searching,
 * comparing, formatting integers, and converting to and from Java strings and big-endian UTF-16
 * bytes. Scans stop at the first 0 element, so the arrays must contain one.
 */
public final class ShortStringUtil
{
	public static void copyPartial(short[] dst, short[] src, int beginIndex, int from, int bound)
	{
		for (int i = 0; i < bound; ++i)
		{
			dst[beginIndex + i] = src[from + i];
			// The terminator is copied before stopping, so dst stays terminated if src ends within
			// bound.
			if (src[from + i] == 0) return;
		}
	}
	
	private static int indexOfFrom(short[] haystack, short[] needle, int from)
	{
		int hp, nmp;
		
		// An empty needle matches at 0 regardless of from.
		if (needle[0] == 0) return 0;
		if (from != 0 && from >= lengthOf(haystack)) return -1;
		
		for (hp = from; haystack[hp] != 0; ++hp)
		{
			nmp = 0;
			if (haystack[hp] != needle[nmp]) continue;
			
			int hpsv = hp;
			
			while (true)
			{
				if (needle[nmp] == 0) return hp;
				// hpsv walks the haystack alongside nmp; reaching the needle's terminator means
				// every element matched.
				if (haystack[hpsv++] != needle[nmp]) break;
				++nmp;
			}
		}
		return -1;
	}
	
	
	public static void copyZ(short[] dst, short[] src)
	{
		int i = 0; while (true)
		{
			short ch = src[i]; dst[i++] = ch; if (ch == 0) return;
		}
	}
	
	
	public static int indexOf(short[] haystack, short[] needle)
	{
		return indexOfFrom(haystack, needle, 0);
	}
	
	
	public static ShortString wrap(short[] a)
	{
		return new ShortString(a);
	}
	
	
	public static int compare(short[] a, short[] b)
	{
		for (int i = 0; ; ++i)
		{
			// Elements compare as unsigned 16-bit values; equal arrays end on a shared terminator.
			if (a[i] != b[i]) return (a[i] & 0xFFFF) - (b[i] & 0xFFFF);
			if (a[i] == 0) return 0;
		}
	}
	
	
	public static int lengthOf(short[] a)
	{
		int i; for (i = 0; a[i] != 0; ++i); return i;
	}
	
	public static short[] unwrap(ShortString s)
	{
		return s.data;
	}
	
	
	public static String toText(ShortString s)
	{
		return substring(s, 0, s.length());
	}
	
	private static String substring(ShortString s, int beginIndex, int endIndex)
	{
		// endIndex is used as the count of characters read starting at beginIndex.
		char[] ch = new char[endIndex]; 
		for (int i = 0; i < endIndex; ++i)
		{
			ch[i] = (char)s.charAt(beginIndex++);
		}
		return new String(ch);
	}
	
	
	public static ShortString fromString(String inputString)
	{
		char[] ch = inputString.toCharArray(); 
		short[] retArray = new short[ch.length + 1]; 
		for (int i = 0; i < ch.length; ++i)
		{
			retArray[i] = (short) ch[i];
		}
		retArray[retArray.length - 1] = (short) 0; return new ShortString(retArray);
	}
	
	public static ShortString fromText(String util)
	{
		return fromString(util);
	}
	
	
	// Writes the digits right-aligned, terminated at index 15; returns the index of the first character.
	public static int formatInt(short buffer[], int val)
	{
		boolean forceLength = false;
		int max = 15, i = max;
		
		if (val < 0) { forceLength = true; val = - val; }
		buffer[i--] = 0;
		
		do
		{
			buffer[i--] = (short) ('0' + val % 10);
			val /= 10;
		}
		while (val != 0);
		
		// e.g. -42 gives '-' at 12, '4' at 13, '2' at 14 and 0 at 15, and the method returns 12;
		// buffer needs at least 16 elements.
		if (forceLength) buffer[i--] = '-';
		
		return i + 1;
	}
	
	
	public static int writeUtf16(String s, byte[] des, int at)
	{
		for (int i = 0, L = s.length(); i < L; )
		{
			char c = s.charAt(i++);
			int c2 = (int) c;
			// Each char becomes two bytes, high byte first; e.g. "A" at 0 writes 0x00, 0x41 and
			// the method returns 2.
			des[at] = (byte) (c2 >>> 8);
			des[at + 1] = (byte) (c2 & 0xFF);
			at += 2;
		}
		
		return at;
	}
}
