/**
 * Sorts 16-bit character codes into bit-flag category words and tests single flags in them.
 * getCategory first handles a few control and space codes, then maps the unsigned code through
 * ascending range bounds to a flag word. Callers test the result with the hasBit helpers.
 */
public final class CharClassifier
{
	public static boolean hasBit8(int flags)
	{
		return testBit(flags, 8);
	}
	
	public static boolean hasBit32(int flags)
	{
		return testBit(flags, 32);
	}
	
	public static boolean hasBit16(int flags)
	{
		return testBit(flags, 16);
	}
	
	public static boolean hasBit2(int flags)
	{
		return testBit(flags, 2);
	}
	
	public static int toUnsigned(short ch)
	{
		// The mask undoes sign extension, so short -1 becomes 65535 and codes above 32767 compare
		// correctly in the range chain.
		return ((int)ch) & 0xFFFF;
	}
	
	public static int getCategory(short codePoint)
	{
		// Code 0 and the listed space-like codes share category 14; codes 10 and 13 give 30, and
		// 31 gives 32.
		if (codePoint == 0) { return 14; }
		if (codePoint == 32 || codePoint == 29
		|| codePoint == 173 || codePoint == 9) return 14;
		
		if (codePoint == 13
		|| codePoint == 10 || codePoint == 13) { return 30; }
		if (codePoint == 31) { return 32; }
		if (codePoint == 13) { return 30; }
		
		int cp = toUnsigned(codePoint);
		
		// Each bound is the inclusive top of a range, tested in order, so the first bound at or
		// above cp decides. For example, cp 65 passes 64 and stops at 90, giving 644. Codes above
		// 65518 fall through to 2180.
		return
		
		(cp <= 47) ? 2180 :
		((cp <= 57) ? 1156 :
		((cp <= 64) ? 2180 :
		((cp <= 90) ? 644 :
		((cp <= 96) ? 2180 :
		((cp <= 122) ? 644 :
		((cp <= 191) ? 2180 :
		((cp <= 255) ? 644 :
		((cp <= 974) ? 644 :
		((cp <= 1273) ? 644 :
		((cp <= 3630) ? 6 :
		((cp <= 3631) ? 6 :
		((cp <= 3632) ? 6 :
		((cp <= 3633) ? 4 :
		((cp <= 3635) ? 6 :
		((cp <= 3639) ? 4 :
		((cp <= 3641) ? 4 :
		((cp <= 3642) ? 4 :
		((cp <= 3644) ? 14 :
		((cp <= 3647) ? 6 :
		((cp <= 3652) ? 6 :
		((cp <= 3653) ? 6 :
		((cp <= 3654) ? 6 :
		((cp <= 3655) ? 4 :
		((cp <= 3659) ? 4 :
		((cp <= 3662) ? 4 :
		((cp <= 3663) ? 6 :
		((cp <= 3673) ? 1030 :
		((cp <= 3675) ? 6 :
		((cp <= 7923) ? 644 :
		((cp <= 8191) ? 644 :
		((cp <= 8213) ? 2180 :
		((cp <= 10174) ? 2180 :
		((cp <= 12288) ? 260 :
		((cp <= 12290) ? 324 :
		((cp <= 12352) ? 260 :
		((cp <= 12436) ? 326 :
		((cp <= 12444) ? 324 :
		((cp <= 12540) ? 326 :
		((cp <= 64045) ? 326 :
		((cp <= 65281) ? 2182 :
		((cp <= 65282) ? 2180 :
		((cp <= 65286) ? 2182 :
		((cp <= 65287) ? 2180 :
		((cp <= 65288) ? 2182 :
		((cp <= 65289) ? 2180 :
		((cp <= 65291) ? 2182 :
		((cp <= 65292) ? 2180 :
		((cp <= 65293) ? 2182 :
		((cp <= 65294) ? 2180 :
		((cp <= 65295) ? 2182 :
		((cp <= 65305) ? 1158 :
		((cp <= 65312) ? 2180 :
		((cp <= 65338) ? 646 :
		((cp <= 65340) ? 2182 :
		((cp <= 65341) ? 2180 :
		((cp <= 65344) ? 2182 :
		((cp <= 65370) ? 646 :
		((cp <= 65374) ? 2182 :
		((cp <= 65386) ? 324 :
		((cp <= 65437) ? 260 :
		((cp <= 65439) ? 324 :
		((cp <= 65509) ? 2182 :
		((cp <= 65518) ? 2180 :
		
		2180
		
		)))))))))))))))))))))))))))))))))))))))))))))))))))))))))))))));
	}
	
	private static boolean testBit(int flags, int bit)
	{
		return (flags & bit) != 0;
	}
	
	public static boolean hasBit4(int flags)
	{
		return testBit(flags, 4);
	}
	
	public static short getNone()
	{
		return -1;
	}
}
