/**
 * Abstract font that reports a kind and a type code, measures a run of text or a single code
 * point, and draws text. cast downcasts an Object and throws ClassCastException for any other
 * type.
 */
public abstract class FontFace
{
	public abstract byte getKind();
	
	public abstract byte getTypeCode();
	
	public abstract int measure(Tile visMask, ShortString sequence, int offset, int limit, boolean compact, boolean breakWords);
	
	public abstract int probe(Tile visMask, short codePoint, boolean first, boolean last, boolean clampValue);
	
	public abstract void draw(Tile visMask, Renderer g, ShortString sequence, short offset, short width, int limit, int alignMode);
	
	public static FontFace cast(Object t)
	{
		return (FontFace)t;
	}
}
