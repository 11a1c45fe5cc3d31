// IntTriple: three ints held in an int[3].
public final class IntTriple
{
	public static int[] makeTriple(int first, int second, int third)
	{
		int[] t = new int[3];
		t[0] = first;
		t[1] = second;
		t[2] = third;
		return t;
	}
	
	public static int  getFirst(int[] t)   { return t[0]; }
	public static int  getSecond(int[] t)  { return t[1]; }
	private static int getThird(int[] t)      { return t[2]; }
	
	/**
	 * Returns a new array with the first three values of s, so writing to the result leaves s
	 * unchanged; a shorter s throws.
	 */
	public static int[] copyTriple(int[] s)
	{
		return makeTriple(getFirst(s),getSecond(s),getThird(s));
	}
}
