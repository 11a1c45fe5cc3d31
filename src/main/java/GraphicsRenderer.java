/*
 * Implements Renderer's drawing hooks on an lcdui Graphics, which GameCanvas.renderFrame assigns
 * each frame from the back buffer. Every draw first narrows the clip to the rectangle it is about
 * to touch, then issues one drawRegion or fillRect. drawBorder converts local coordinates with the
 * renderer's offsets and cuts each filled rectangle to the renderer bounds through fillBounds.
 * setState fills the whole RenderTarget area with one colour, then puts the previous colour back.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Graphics3D;

/**
 * The lcdui-Graphics implementation of Renderer, binding a per-frame Graphics and clip/fill calls.
 */
public final class GraphicsRenderer extends Renderer {

    /**
     * Must be set before any draw call. GameCanvas.renderFrame assigns the back-buffer Graphics
     * here.
     */
    public Graphics graphics;

    private void fillRectAt(int x, int y, int w, int h) {
        this.graphics.fillRect(x, y, w, h);
    }

    private void setClipRect(int x, int y, int w, int h) {
        this.graphics.setClip(x, y, w, h);
    }

    private int getColor() {
        return this.graphics.getColor();
    }

    private void setColorMasked(int color) {
        // Drops the top byte so only the 0xRRGGBB part is passed on.
        int colorValue = color & 0xFFFFFF;
        this.setColorRaw(colorValue);
    }

    private void setColorRaw(int colorValue) {
        this.graphics.setColor(colorValue);
    }

    private void setRgb(int red, int green, int blue) {
        this.setRgbRaw(red, green, blue);
    }

    private void setRgbRaw(int red, int green, int blue) {
        this.graphics.setColor(red, green, blue);
    }

    private void drawImageRegion(Image image, int srcX, int srcY, int srcW, int srcH, int transform, int destX, int destY, int anchor) {
        this.graphics.drawRegion(image, srcX, srcY, srcW, srcH, FlagUtil.getHighBits(transform), destX, destY, anchor);
    }

    private void clipRect(int x, int y, int w, int h) {
        this.setClipRect(x, y, w, h);
    }

    public final void drawTexture(ImageBase imagebase, int x, int y, int regionX, int regionY, int width, int height, int transform) {
        // Clipping to the destination rectangle keeps drawRegion from painting outside width by
        // height.
        this.clipRect(x, y, width, height);
        FlagUtil.getMaxValue();
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        this.drawImageRegion(imagebase.getImage(), regionX, regionY, width, height, FlagUtil.getMode(transform), x, y, 20);
    }

    public final void drawBorder(short boundsLeft, short boundsTop, short boundsWidth, short boundsHeight, boolean fill, int red, int green, int blue, int alpha) {
        short x = (short) (boundsLeft + this.offsetX);
        short y = (short) (boundsTop + this.offsetY);
        FlagUtil.getMaxValue();
        this.setRgb(red, green, blue);
        // An outline is four one-pixel strips, and each is drawn only when its edge lies inside
        // the renderer bounds.
        if (!fill) {
            if (this.top <= y) {
                this.fillBounds(x, y, boundsWidth, ((short) 1));
            }
            if (this.left <= x) {
                this.fillBounds(x, y, ((short) 1), boundsHeight);
            }
            // The bottom and right strips sit on the last row and column, at y + height - 1 and x
            // + width - 1.
            if (this.top + this.height >= y + boundsHeight) {
                this.fillBounds(x, (short) (y + boundsHeight - 1), boundsWidth, ((short) 1));
            }
            if (this.left + this.width >= x + boundsWidth) {
                this.fillBounds((short) (x + boundsWidth - 1), y, ((short) 1), boundsHeight);
            }
        } else {
            this.fillBounds(x, y, boundsWidth, boundsHeight);
        }
    }

    /**
     * Intersects the rectangle with the renderer bounds before filling. With left 0 and width 100,
     * a rect at x 90 of width 20 becomes x 90 with width 10. Without overlap the size is zero or
     * negative, and fillRect then draws nothing.
     */
    private void fillBounds(short x, short y, short w, short h) {
        int right = this.left + this.width;
        int rectRight = x + w;
        int bottom = this.top + this.height;
        int rectBottom = y + h;
        int clipX = this.left <= x ? x : this.left;
        int clipY = this.top <= y ? y : this.top;
        int clipRight = right < rectRight ? right : rectRight;
        int clipBottom = bottom < rectBottom ? bottom : rectBottom;
        short clipWidth = (short) (clipRight - clipX);
        short clipHeight = (short) (clipBottom - clipY);
        this.clipRect(clipX, clipY, clipWidth, clipHeight);
        this.fillRectAt(clipX, clipY, clipWidth, clipHeight);
    }

    @Override
    public final void setState(short[] state) {
        short viewX = RectUtil.rectX(RenderTarget.getBounds());
        short viewY = RectUtil.rectY(RenderTarget.getBounds());
        short viewWidth = RectUtil.rectWidth(RenderTarget.getBounds());
        short viewHeight = RectUtil.rectHeight(RenderTarget.getBounds());
        int previousColor = this.getColor();
        // The clip is widened to the full RenderTarget area, not this renderer's bounds, before
        // the fill.
        this.clipRect(viewX, viewY, viewWidth, viewHeight);
        this.setRgb(ShortVec3.getX(state), ShortVec3.getY(state), ShortVec3.getZ(state));
        this.fillRectAt(viewX, viewY, viewWidth, viewHeight);
        // Restores the colour that was set before, so later draws are not left with the state
        // colour.
        this.setColorMasked(previousColor);
    }

    public GraphicsRenderer(int[] dimensions) {
        super(dimensions);
        Graphics3D.getInstance();
    }
}
