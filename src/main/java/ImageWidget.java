/**
 * Draws a texture in the widget's bounds using four flags read from one byte after the base
 * fields; inverted and mirrored choose a scaled whole-texture draw, and all four go into the
 * transform word.
 */
public class ImageWidget extends Widget3 {

	public ImageBase texture;
	public boolean inverted;
	public boolean mirrored;
	public boolean frozen;
	public boolean hidden;

	public static ImageWidget castFlagged(final Object x) {
		return (ImageWidget) x;
	}

	public final void setFrozen(final boolean frozen) {
		// Marks dirty only on a real change; setHidden works the same way.
		if (this.frozen != frozen) {
			this.frozen = frozen;
			markDirty();
		}
	}

	public final void setHidden(final boolean hidden) {
		if (this.hidden != hidden) {
			this.hidden = hidden;
			markDirty();
		}
	}

	@Override
	public void readFields(Deserializer reader) {
		super.readFields(reader);
		texture = ImageBase.cast(reader.readAny((byte) 21, true,
						false));
		byte flags = reader.readByteValue();

		// Bits 0 to 3 give inverted, mirrored, frozen and hidden; a byte of 5 sets inverted and
		// frozen.
		boolean bit0 = (flags & 1) != 0;
		inverted = bit0;

		boolean bit1 = (flags & 2) != 0;
		mirrored = bit1;

		boolean bit2 = (flags & 4) != 0;
		frozen = bit2;

		boolean bit3 = (flags & 8) != 0;
		hidden = bit3;
	}

	@Override
	public void draw(final Renderer drawer) {
		if (texture == null) {
			return;
		}
		int transform = FlagUtil.replaceMode(255, FlagUtil.encodeFlags(this.frozen,
						this.hidden));
		transform = FlagUtil.withFlags(transform, this.inverted, this.mirrored);
		// Plain textures draw from their origin at the widget's size; flipped ones map the whole
		// texture onto the widget's bounds.
		if (!inverted && !mirrored) {
			drawer.drawTiles(texture, this.posX, this.posY,
							(short) 0, (short) 0, this.sizeW, this.sizeH, transform);
		} else {
			final short width = texture.width;
			final short height = texture.height;
			drawer.drawTileRegion(texture, texture.width,
							texture.height, (short) 0, (short) 0, (short) 0, (short) 0,
							width, height, this.posX, this.posY,
							this.sizeW, this.sizeH, transform);
		}
	}
}
