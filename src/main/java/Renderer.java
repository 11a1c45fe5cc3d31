/**
 * The abstract renderer built around a four-short bounds rectangle, a frame counter, and
 * abstract hooks for texture/border drawing.
 */
public abstract class Renderer {

    /**
     * Rectangle at 0,0 whose width and height are the first two constructor dimensions.
     */
    public short[] boundsData;
    /**
     * width, left, height and top are the bounds in screen coordinates. setBoundsOffset adds the
     * offsets when storing them, and getLeft and getTop subtract them again.
     */
    public short width;
    public short left;
    /**
     * offsetX and offsetY turn local coordinates into screen ones. moveBy adds to them, and each
     * draw method adds them to its position.
     */
    public short offsetX;
    public short height;
    public short top;
    public short offsetY;
    /**
     * While this is positive, each tickFrame call decrements it and fills the bounds with the
     * ShortVec3.zero state.
     */
    public int frameCounter;
    /**
     * True while the item being drawn is known to lie within the bounds, so drawTiles skips its
     * own clipping. The text and tile-region methods set it and reset it to false when done.
     */
    public boolean clipped;

    /**
     * Align 0 gives 0, align 1 centres using half the slack, and any other value gives all of it.
     * For outer 100 and inner 40 these are 0, 30 and 60.
     */
    public static short computeOffset(byte align, short outerSize, short innerSize) {
        short offset = 0;

        if (align != 0) {
            offset = (short) (outerSize - innerSize);
            if (align == 1) {
                offset >>= 1;
            }
        }
        return offset;
    }

    public final void drawFrame(ShortString text, short baseX, short baseY, short boundsWidth, short boundsHeight, BitmapFont frame, byte align, int start, int end, short arrLength) {
        if (text.charAt(start) == 0) {
            return;
        }
        short x = (short) (baseX + this.offsetX);
        short y = (short) (baseY + this.offsetY);
        short xLeft = this.left;
        short yTop = this.top;
        short xRight = this.width;
        short yBottom = this.height;
        // Text wholly inside the bounds is marked clipped, text partly visible is drawn with
        // clipping, and text entirely outside is skipped.
        if (RectUtil.rectInside(xLeft, yTop, xRight, yBottom, x, y, boundsWidth, boundsHeight)) {
            this.clipped = true;
        } else if (!RectUtil.rectsIntersect(xLeft, yTop, xRight, yBottom, x, y, boundsWidth, boundsHeight)) {
            return;
        }
        // The font gets the local base position, not x and y, with the alignment offset within
        // boundsWidth added.
        frame.draw(this, text, (short) (baseX + Renderer.computeOffset(align, boundsWidth, arrLength)), baseY, start, end);
        this.clipped = false;
    }

    public final void drawFrameRows(ShortString text, int[] lineOffsets, int totalLines, short baseX, short baseY, short boundsWidth, short boundsHeight, int startRow, BitmapFont frame, byte align, short[] lineWidths) {
        if (frame == null) {
            return;
        }

        // lineHeight is the row pitch including the gap, and fontSize is the height of the glyphs
        // alone.
        int lineHeight = frame.getLineHeight();
        int fontSize = lineHeight - frame.getLineGap();
        short x = (short) (baseX + this.offsetX);
        short offsetY = this.offsetY;
        short y = (short) (baseY + offsetY);
        // True when the block fits horizontally inside the bounds. A row is marked clipped only if
        // it also fits vertically.
        boolean do_draw = x >= this.left && (short) (x + boundsWidth - 1) <= (short) (this.left + this.width - 1);
        short yTop = this.top;
        short yBottom = (short) (this.top + this.height - 1);
        short atY = (short) (y + boundsHeight - 1);
        int hidden = yTop - y;
        int row = startRow;
        int yDraw = y;
        if (hidden > 0) {
            yDraw = y + hidden;
            // With lineHeight 12 and gap 2, fontSize is 10. With 30 pixels hidden, row becomes
            // startRow + 1 + 20 / 12 = startRow + 2, the first row reaching below the hidden band.
            if (hidden > fontSize) {
                // skip the rows that lie entirely above the visible area
                row = startRow + 1 + (hidden - fontSize) / lineHeight;
                fontSize = lineHeight;
            }
        }
        // Nothing is drawn when the first row to draw lies past the last line.
        if (row > totalLines - 1) {
            return;
        }
        short bottom = atY;
        if (atY > yBottom) {
            bottom = yBottom;
        }
        int rowOffset = (row - startRow) * lineHeight;
        // drawY, yFit, atBottom and lineY are local coordinates, with the offsets taken back out.
        short drawY = (short) (y - this.offsetY + rowOffset);
        int yFit = yDraw - offsetY;
        int atBottom = bottom - offsetY;
        int lineY = baseY + rowOffset;
        int lineEnd = lineY + fontSize;
        do {
            this.clipped = do_draw && lineY >= yFit && lineEnd - 1 <= atBottom;
            int start = ParagraphLayout.getLineStart(lineOffsets, row);
            // getLineEnd is inclusive, hence the + 1.
            int length = ParagraphLayout.getLineEnd(lineOffsets, row) - start + 1;
            short xDraw = Renderer.computeOffset(align, boundsWidth, lineWidths[row]);
            frame.draw(this, text, (short) (baseX + xDraw), drawY, start, length);
            drawY += lineHeight;
            ++row;
            lineY = lineEnd;
            lineEnd += lineHeight;
        } while (row < totalLines && lineY <= atBottom);
        this.clipped = false;
    }

    /**
     * Going by use, srcX and srcY are the local draw position, while destX and destY are the image
     * region origin passed on to drawTexture.
     */
    public final void drawTiles(ImageBase image, short srcX, short srcY, short destX, short destY, short srcWidth, short srcHeight, int transform) {
        short dstX = (short) (srcX + this.offsetX);
        short dstY = (short) (srcY + this.offsetY);
        int mode = FlagUtil.getMode(transform);
        // For these four transform mode values, the drawn rectangle has its width and height
        // swapped.
        boolean rotated = mode == 327680 || mode == 393216 || mode == 458752 || mode == 262144;

        short _pX = dstX;
        short _pY = dstY;
        short dstWidth;
        short dstHeight;
        if (rotated) {
            dstWidth = srcHeight;
            dstHeight = srcWidth;
        } else {
            dstWidth = srcWidth;
            dstHeight = srcHeight;
        }

        // Unless the caller already marked it clipped, the rectangle is cut to the bounds. A width
        // or height at or below 0 then means nothing is visible.
        if (!this.clipped) {
            short xLeft = this.left;
            short yTop = this.top;
            int xRight = xLeft + this.width;
            int _pRight = _pX + dstWidth;
            int yBottom = yTop + this.height;
            int _pBottom = _pY + dstHeight;

            if (xLeft > _pX) {
                _pX = xLeft;
            }
            if (yTop > _pY) {
                _pY = yTop;
            }
            if (xRight < _pRight) {
                _pRight = xRight;
            }
            if (yBottom < _pBottom) {
                _pBottom = yBottom;
            }
            dstWidth = (short) (_pRight - _pX);
            dstHeight = (short) (_pBottom - _pY);
        }
        // When the left edge is trimmed, the image region shifts by the same amount, unless
        // flipped, when the trim comes off the far side. With dstX 10, left 14 and width 20,
        // startX is destX + 4 unflipped and destX flipped. When rotated, each screen axis feeds
        // the other image axis.
        if (dstWidth > 0 && dstHeight > 0) {
            boolean flipH = FlagUtil.hasBitsHigh(transform);
            boolean flipV = FlagUtil.hasBitsLow(transform);
            int startX;
            int startY;
            if (rotated) {
                if (flipH) {
                    startX = destX + (dstY + srcWidth - (_pY + dstHeight));
                } else {
                    startX = destX + (_pY - dstY);
                }
                if (flipV) {
                    startY = destY + (dstX + srcHeight - (_pX + dstWidth));
                } else {
                    startY = destY + (_pX - dstX);
                }
            } else {
                if (flipH) {
                    startX = destX + (dstX + srcWidth - (_pX + dstWidth));
                } else {
                    startX = destX + (_pX - dstX);
                }
                if (flipV) {
                    startY = destY + (dstY + srcHeight - (_pY + dstHeight));
                } else {
                    startY = destY + (_pY - dstY);
                }
            }
            this.drawTexture(image, _pX, _pY, startX, startY, dstWidth, dstHeight, transform);
        }
    }

    /**
     * Fills the area regionX, regionY, regionWidth by regionHeight with a repeated tile. Each cell
     * is regionSrcX by regionSrcY, and the tileWidth by tileHeight image part taken from destX,
     * destY sits at regionDestX, regionDestY inside each cell. Both cell sizes must be non-zero,
     * or the modulo throws ArithmeticException.
     */
    public final void drawTileRegion(ImageBase image, short regionSrcX, short regionSrcY, short regionDestX, short regionDestY, short destX, short destY, short tileWidth, short tileHeight, short regionX, short regionY, short regionWidth, short regionHeight, int transform) {
        boolean flipH = FlagUtil.hasBitsHigh(transform);
        boolean flipV = FlagUtil.hasBitsLow(transform);
        short offsetX = this.offsetX;
        short offsetY = this.offsetY;
        short clipX = (short) (regionX + offsetX);
        short clipY = (short) (regionY + offsetY);
        int xRight = this.left + this.width;
        int clipRight = clipX + regionWidth;
        int yBottom = this.top + this.height;
        int clipBottom = clipY + regionHeight;
        if (this.left > clipX) {
            clipX = this.left;
        }
        if (this.top > clipY) {
            clipY = this.top;
        }
        if (xRight < clipRight) {
            clipRight = xRight;
        }
        if (yBottom < clipBottom) {
            clipBottom = yBottom;
        }
        short clipWidth = (short) (clipRight - clipX);
        short clipHeight = (short) (clipBottom - clipY);
        // Only the part of the area inside the bounds is walked, converted back to local
        // coordinates.
        if (clipWidth > 0 && clipHeight > 0) {
            int localLeft = clipX - offsetX;
            int localRight = localLeft + clipWidth;
            int localTop = clipY - offsetY;
            int localBottom = localTop + clipHeight;
            int stepY;
            for (; localTop < localBottom; localTop += stepY) {
                // phaseY is the position inside the current cell, and stepY moves to the next cell
                // boundary. With regionY 0, cell height 16, localTop 5 and localBottom 40, phaseY
                // is 5, tileBottom 16 and stepY 11, so the next pass starts at 16 with phase 0.
                int phaseY = (localTop - regionY) % regionSrcY;
                int tileBottom = RandomUtil.min(regionSrcY, localBottom - localTop + phaseY);
                stepY = tileBottom - phaseY;
                // padY is the blank space above the tile still left in this cell, and srcOffsetY
                // counts the tile rows already passed. drawHeight is 0 when this part of the cell
                // holds no tile rows.
                int padY = RandomUtil.max(0, regionDestY - phaseY);
                int srcOffsetY = RandomUtil.max(0, phaseY - regionDestY);
                int srcEndY = RandomUtil.min(tileHeight, tileBottom - regionDestY);
                int drawHeight = RandomUtil.max(0, srcEndY - srcOffsetY);
                // When flipped vertically, the rows are taken from the bottom end of the tile
                // instead.
                if (flipV) {
                    srcOffsetY = tileHeight - srcEndY;
                }
                int stepX;
                for (int localX = localLeft; localX < localRight; localX += stepX) {
                    int phaseX = (localX - regionX) % regionSrcX;
                    int tileRight = RandomUtil.min(regionSrcX, localRight - localX + phaseX);
                    stepX = tileRight - phaseX;
                    int padX = RandomUtil.max(0, regionDestX - phaseX);
                    int srcOffsetX = RandomUtil.max(0, phaseX - regionDestX);
                    int srcEndX = RandomUtil.min(tileWidth, tileRight - regionDestX);
                    int drawWidth = RandomUtil.max(0, srcEndX - srcOffsetX);
                    if (flipH) {
                        srcOffsetX = tileWidth - srcEndX;
                    }
                    // The area was already cut to the bounds, so each piece is marked clipped.
                    this.clipped = true;
                    this.drawTexture(image, (short) (localX + padX), (short) (localTop + padY), (short) (destX + srcOffsetX), (short) (destY + srcOffsetY), (short) drawWidth, (short) drawHeight, transform);
                }
            }
            this.clipped = false;
        }
    }

    public abstract void setState(short[] state);

    /**
     * Returns the bound in local coordinates by removing the offset.
     */
    public final short getLeft() {
        return (short) (this.left - this.offsetX);
    }

    public final short getTop() {
        return (short) (this.top - this.offsetY);
    }

    public final short getWidth() {
        return this.width;
    }

    public final short getHeight() {
        return this.height;
    }

    /**
     * Takes local coordinates and adds the current offsets before storing.
     */
    public final void setBoundsOffset(short x, short y, short w, short h) {
        this.setBounds((short) (x + this.offsetX), (short) (y + this.offsetY), w, h);
    }

    public final void setBounds(short x, short y, short w, short h) {
        this.left = x;
        this.top = y;
        this.width = w;
        this.height = h;
    }

    public final void tickFrame() {
        if (this.frameCounter > 0) {
            this.frameCounter--;
            this.setState(ShortVec3.zero());
        }
    }

    public final void moveBy(short dx, short dy) {
        Counter.increment();
        this.offsetX += dx;
        this.offsetY += dy;
    }

    public final void drawFrameAt(ShortString text, short x, short y, short boundsWidth, short boundsHeight, BitmapFont frame, byte align, int start, int end, short arrLength) {
        this.drawFrame(text, x, y, boundsWidth, boundsHeight, frame, align, start, end, arrLength);
    }

    public final void drawFrames(ShortString text, int[] lineOffsets, int totalLines, short baseX, short baseY, short boundsWidth, short boundsHeight, int startRow, BitmapFont frame, byte align, short[] lineWidths) {
        this.drawFrameRows(text, lineOffsets, totalLines, baseX, baseY, boundsWidth, boundsHeight, startRow, frame, align, lineWidths);
    }

    public final void drawSprite(short x, short y, short w, short h, boolean fill, int red, int green, int blue) {
        this.drawBorder(x, y, w, h, fill, red, green, blue, 255);
    }

    public abstract void drawTexture(ImageBase image, int x, int y, int regionX, int regionY, int width, int height, int transform);

    public abstract void drawBorder(short x, short y, short w, short h, boolean fill, int red, int green, int blue, int alpha);

    /**
     * Runs one tickFrame, then removes this renderer from GameMidlet's sprites and clears its
     * repaintPending flag.
     */
    public final void destroy() {
        this.tickFrame();
        GameMidlet.getInstance().removeSprite(this);
        GameMidlet.getInstance().repaintPending = false;
    }

    /**
     * Always returns a GraphicsRenderer.
     */
    public static Renderer create(int[] values) {
        return new GraphicsRenderer(values);
    }

    public Renderer(int[] dimensions) {
        IntTriple.copyTriple(dimensions);
        this.boundsData = RectUtil.makeRect((short) 0, (short) 0, (short) IntTriple.getFirst(dimensions), (short) IntTriple.getSecond(dimensions));
    }
}
