// TileGrid: a table of 8 columns a row, kept flat in a short[]
// at index (row << 3) + col; the three low bits are the column.
public final class TileGrid
{
	private static int index(int row, int col) { return (row << 3) + col; }
	
	public static short getTile(int row, int col, short[] a) { return a[index(row, col)]; }
	
	/**
	 * Gives the row count; a partial row is dropped, so length 20 gives 2.
	 */
	public static int tileCount(short[] tiles) { return tiles.length >> 3; }
	
	public static short[] readTiles(Deserializer ds)
	{
		// The stored value is a row count; 3 rows read 24 shorts.
		return ds.readShortArray(ds.readShortValue() << 3);
	}
	
	public static short[] castTiles(Object o) { return (short[]) o; }
	
}
