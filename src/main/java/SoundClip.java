/**
 * Audio clip whose MediaTrack is rebuilt by loadFrom. An int read from the deserializer picks a
 * MIME type, and the track then loads its own data from the same stream.
 */
public final class SoundClip
{
	public MediaTrack info;

	public SoundClip()
	{
		info = new MediaTrack();
	}

	private static String mimeTypeOf(int enumId)
	{
		// Ids 2, 9, 11 and 12, and any unknown id, map to the literal "Undefined".
		switch (enumId)
		{
		case 0:
			return "audio/x-wav";
		case 1:
			return "audio/midi";
		case 2:
			return "Undefined";
		case 3:
			return "audio/vnd.qcelp";
		case 4:
			return "audio/aac";
		case 5:
			return "audio/x-tone-seq";
		case 6:
			return "application/x-smaf";
		case 7:
			return "text/x-imelody";
		case 8:
			return "audio/mpeg";
		case 9:
			return "Undefined";
		case 10:
			return "audio/amr";
		case 11:
			return "Undefined";
		case 12:
			return "Undefined";
		default:
			return "Undefined";
		}
	}

	public final void loadFrom(Deserializer de)
	{
		String typeName = mimeTypeOf(de.readIntValue());
		info = new MediaTrack();
		info.mimeType = typeName;
		info.load(de);
	}
	
	
	public static SoundClip cast(Object obj)
	{
		return (SoundClip)obj;
	}
}
