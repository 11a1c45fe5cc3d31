/**
 * Reads an image record (type 21) and a palette (type 33), copies the image, then copies it again
 * through the palette.
 */
public final class PaletteImage extends PackedImage
{
	public final void read(Deserializer de)
	{
		ImageBase si = ImageBase.cast(de.readAny((byte)21, true, false));
		copyFrom(si);
		applyResponse(si, PngPalette.cast(de.readAny((byte)33, false, false)));
	}
	
	
	private void applyResponse(ImageBase si, PngPalette mfb)
	{
		copyFromWith(si, mfb);
	}
}
