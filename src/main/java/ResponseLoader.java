public final class ResponseLoader extends PackedImage
{
	public final void read(Deserializer de)
	{
		ImageBase si = ImageBase.cast(de.readAny((byte)21, true, false));
		copyFrom(si);
		applyResponse(si, ByteRecord.cast(de.readAny((byte)33, false, false)));
	}
	
	
	private void applyResponse(ImageBase si, ByteRecord mfb)
	{
		copyFromWith(si, mfb);
	}
}
