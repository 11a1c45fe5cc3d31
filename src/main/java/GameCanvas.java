/*
 * Bridges the lcdui canvas to the game. On each paint after markDirty, it lays out the renderer
 * over a static back-buffer image under the game's shared lock, then copies that image to the
 * screen. Presses and releases reach the game as event kinds 1 and 2 with the raw key code, and
 * visibility changes start or pause the game. mapKeyToScreen turns key codes into the game's key
 * ids before the engine's setScreen is called: it checks device keys from Keys first and falls
 * back to KeyMapper.mapKey.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that renders into a shared back-buffer image and forwards key and
 * visibility events to the game.
 */
public final class GameCanvas extends Canvas {
    public static Graphics backGraphics;
    public short viewY;
    public int time;
    private GraphicsRenderer renderer;
    public short viewHeight;
    public short viewWidth;
    public boolean initialized;
    public short viewX;
    /**
     * paint does nothing until markDirty sets this.
     */
    public boolean dirty = false;
    /**
     * Cleared after each render in paint. It is set again by setTime, or at once when the game
     * reports a restore.
     */
    public static boolean drawing = true;
    public static texasholdemDeluxe game;
    public static Image backImage;

    public GameCanvas() {
        this.setFullScreenMode(true);
        // The back buffer is static and made only once, so every canvas instance shares it and its
        // Graphics.
        if (GameCanvas.backImage == null) {
            GameCanvas.backImage = Image.createImage(Keys.getScreenWidth(), Keys.getScreenHeight());
            GameCanvas.backGraphics = GameCanvas.backImage.getGraphics();
        }
        // The current render target must be a GraphicsRenderer, or this cast throws
        // ClassCastException.
        this.renderer = (GraphicsRenderer) RenderTarget.getCurrent();
    }

    public final void markDirty() {
        this.dirty = true;
    }

    public final void hideNotify() {
        GameCanvas.game.pauseGame();
    }

    public final void showNotify() {
        GameCanvas.game.startGame();
        GameCanvas.game.postEvent((short) 7);
    }

    public final void sizeChanged(int width, int height) {
    }

    public final void keyPressed(int keyCode) {
        GameCanvas.game.postKeyEvent((short) 1, keyCode);
    }

    public final void keyReleased(int keyCode) {
        GameCanvas.game.postKeyEvent((short) 2, keyCode);
    }

    public final void paint(Graphics graphics) {
        if (!(this.dirty)) {
            return;
        }

        Graphics backGraphics = GameCanvas.backGraphics;
        // Frame setup runs under the game's lock, so it cannot overlap other code synchronized on
        // that lock.
        synchronized (texasholdemDeluxe.lock) {
            this.renderFrame(backGraphics);
        }
        GameCanvas.drawing = false;

        if (GameCanvas.game.restored) {
            GameCanvas.drawing = true;

            texasholdemDeluxe.engine.repaintAll();

            GameCanvas.game.restored = false;
        }
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the buffer is placed at the top-left
        // corner.
        graphics.drawImage(GameCanvas.backImage, 0, 0, 20);
    }

    public static void showScreen(int screenId) {
        // Skips setScreen when the engine's heldKey already equals this id. replaceScreen below
        // always calls it, with true.
        if (texasholdemDeluxe.engine.heldKey != screenId) {
            texasholdemDeluxe.engine.setScreen(screenId, false);
        }
    }

    public static void replaceScreen(int screenId) {
        texasholdemDeluxe.engine.setScreen(screenId, true);
    }

    public final void showKeyScreen(int keyCode) {
        GameCanvas.showScreen(GameCanvas.mapKeyToScreen(keyCode));
    }

    public final void replaceKeyScreen(int keyCode) {
        GameCanvas.replaceScreen(GameCanvas.mapKeyToScreen(keyCode));
    }

    private void renderFrame(Graphics graphics) {
        // Bounds are read once and cached, so later changes to the RenderTarget bounds do not
        // reach this canvas.
        if (!(this.initialized)) {
            short[] colors = RenderTarget.getBounds();
            this.viewX = RectUtil.rectX(colors);
            this.viewY = RectUtil.rectY(colors);
            this.viewWidth = RectUtil.rectWidth(colors);
            this.viewHeight = RectUtil.rectHeight(colors);
            this.initialized = true;
        }
        this.renderer.setBoundsOffset(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
        this.renderer.graphics = graphics;
        RenderTarget.clear();
    }

    public final void setTime(int currentTime) {
        // Passes the new time and the time elapsed since the previous call. On the first call the
        // elapsed time equals currentTime, because time starts at 0.
        GameMidlet.getInstance().onTimerTick(currentTime, currentTime - this.time);
        this.time = currentTime;
        GameCanvas.drawing = true;
    }

    /**
     * The first matching key wins. Call, end-call, menu, volume and camera keys map to 0. The ids
     * given to fire, left soft, right soft, clear and back (7, 13, 9, 10, 14) are the ones
     * KeyMapper links to menu actions.
     */
    private static int mapKeyToScreen(int keyCode) {
        if (keyCode == Keys.getUpKey()) {
            return 1;
        }
        if (keyCode == Keys.getDownKey()) {
            return 2;
        }
        if (keyCode == Keys.getLeftKey()) {
            return 3;
        }
        if (keyCode == Keys.getRightKey()) {
            return 4;
        }
        if (keyCode == Keys.getRightSoftKey()) {
            return 9;
        }
        if (keyCode == Keys.getClearKey()) {
            return 10;
        }
        if (keyCode == Keys.getStarKey()) {
            return 16;
        }
        if (keyCode == Keys.getPoundKey()) {
            return 15;
        }
        if (keyCode == Keys.getFireKey()) {
            return 7;
        }
        if (keyCode == Keys.getLeftSoftKey()) {
            return 13;
        }
        if (keyCode == Keys.getBackKey()) {
            return 14;
        }
        if (keyCode == Keys.getCallKey()) {
            return 0;
        }
        if (keyCode == Keys.getEndCallKey()) {
            return 0;
        }
        if (keyCode == Keys.getMenuKey()) {
            return 0;
        }
        if (keyCode == Keys.getVolumeUpKey()) {
            return 0;
        }
        if (keyCode == Keys.getVolumeDownKey()) {
            return 0;
        }
        if (keyCode == Keys.getCameraKey()) {
            return 0;
        }

        return KeyMapper.mapKey(keyCode);
    }
}
