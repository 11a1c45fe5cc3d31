/*
 * Reads data stored as numbered classpath resources, one chunk per resource. The constructor opens
 * chunk 0, takes chunk size and total length from its first two ints, then seeks to 0. Reads
 * advance position in the current chunk and open the next chunk once chunkEnd is reached, and seek
 * reopens a chunk and skips forward.
 */
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader extends BaseComponent
{
	private static InputStream getResourceStream(String path)
	{
		return ResourceReader.class.getResourceAsStream(path);
	}
	
	public ShortString path;
	
	public InputStream stream;
	
	public int chunkIndex;
	
	public int chunkSize;
	
	public int length;
	
	public int position, chunkEnd;
	
	public final int readBytes(byte[] buf, int off, int len)
	{
		// ofs ends one past the last target index, so ofs - rem is where the next part goes; e.g.
		// off 2, len 10, rem 6 writes from index 6.
		int ofs = len; int rem = len; 
		ofs += off;
		do
		{
			int part = chunkEnd - position;
			// The current chunk is used up, so move to the next one; part becomes that chunk's
			// full size because loadChunk reset position to 0.
			if (part <= 0) { closeStream(); loadChunk(++chunkIndex); part = chunkEnd; }
			
			part = RandomUtil.min(rem, part);
			
			try
			{
				int cnt = 0;
				
				do
				{
					int blen = stream.read(buf, ofs - rem + cnt, part - cnt);
					// A single read may return fewer bytes, so reading repeats until part bytes
					// have arrived.
					if ((cnt += blen) == part) break;
					if (cnt < 0) throw new IOException();
				}
				while (true);
			}
			catch (Exception e) {}
			
			position += part;
			rem -= part;
		}
		while (rem > 0);
		
		return len;
	}
	
	private void closeStream()
	{
		try { stream.close(); } catch (Exception e) { e.printStackTrace(); }
		stream = null;
	}
	
	public final void seek(int pos)
	{
		int chunkStart;
		int len = length;
		
		int ChunkSz = chunkSize;
		int OfsInChunk;
		
		if (pos >= len)
		{
			// Positions at or past length clamp to the end; e.g. length 8192 and chunk size 4096
			// give chunk 1 at offset 4096.
			chunkStart = ((len - 1) / ChunkSz);
			OfsInChunk = (len) - (chunkStart * ChunkSz);
		}
		else
		{
			chunkStart = pos / ChunkSz;
			OfsInChunk = pos % ChunkSz;
		}
		
		// In the same chunk and moving forward, only the distance from position is skipped; any
		// other target reopens the chunk and skips from its start.
		if (chunkStart == chunkIndex && OfsInChunk >= position)
		{
			OfsInChunk -= position;
		}
		else
		{
			chunkIndex = chunkStart; closeStream(); loadChunk(chunkIndex);
		}
		
		int ofs = 0;
		try
		{
			for (int xc = -1; ofs < OfsInChunk; ofs += xc)
			if ((xc = (int) stream.skip(OfsInChunk - ofs)) == 0) break;
		}
		catch (Exception e) { e.printStackTrace(); }
		
		position += ofs;
	}
	
	private boolean isOpen()
	{
		return stream != null;
	}


	private void open(ShortString typeDiscrim)
	{
		path.append(ShortString.fromShort((short) '/').concat(typeDiscrim).concat(ShortString.fromShort((short) '.')));
		loadChunk(0);
		if (isOpen())
		{
			length = chunkEnd = 4096;
			// Header: chunk size followed by total length
			int p1 = readInt(), p2 = readInt();
			position += 8;

			// A chunk size of zero or one larger than the length puts all data in a single chunk.
			if (p1 == 0 || p2 < p1) p1 = p2;
			chunkEnd = p1;
			length = p2;
			chunkSize = p1;
			seek(0);
		}
	}

	public final int readInt()
	{
		byte[] d = this.buffer; readBytes(d, 0, 4);
		
		return
			((d[0] & 0xFF) << 24)
				| ((d[1] & 0xFF) << 16)
				| ((d[2] & 0xFF) << 8)
				| ((d[3] & 0xFF) << 0);
	}
	
	private void loadChunk(int i)
	{
		if (chunkSize > 0)
		{
			int c = length / chunkSize;
			// Chunks before length / chunkSize are full and the last holds the remainder; e.g.
			// length 10000 and size 4096 give 4096, 4096 and 1808.
			chunkEnd = i < c ? chunkSize : length - c * chunkSize;
		}
		
		position = 0;
		
		InputStream si = openChunkStream(i);
		
		if (si == null) stream = null;
		else { stream = si; }
	}
	
	private InputStream openChunkStream(int index)
	{
		return getResourceStream(ShortStringUtil.toText(path.concat(new ShortString(index))));
	}

	public byte[] buffer = new byte[4];
	
	public ResourceReader(ShortString typeDiscrim)
	{
		path = new ShortString(); open(typeDiscrim);
	}
	
	public final byte readByte()
	{
		if (position >= chunkEnd)
		{
			closeStream(); loadChunk(++chunkIndex);
		}
		
		byte[] buf = buffer; int rlen;
		try
		{
			do { rlen = stream.read(buf, 0, 1);
				
				if (rlen >= 1) break;
				if (rlen >= 0) continue;
				
				throw new IOException();
			}
			while (true);
		}
		catch (Exception e) {}
		
		++position; return buf[0];
	}
}
