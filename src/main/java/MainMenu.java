/**
 * Main menu screen using MenuCursor and HighlightBar. Key 0 is accepted only once the game has
 * started.
 */
public final class MainMenu extends MenuScreen {

    public MainMenu(int x, int y) {
        super(x, y);
        this.listener = new MenuCursor();
        this.menu = new HighlightBar();
    }

    public final void shutdown() {
        super.shutdown();
    }

    public final boolean accepts(int key) {
        if (key == 0) {
            return HoldemGame.getInstance2().started;
        }
        return super.accepts(key);
    }

    public final void onUpdate() {
        super.onUpdate();
        if (!HoldemGame.getInstance2().getMoreGamesCatalog().isVisible()) {
            // Item -29 is dropped while the more-games catalog is not visible, before the rows are
            // laid out.
            GameUtil.removeItemAt(this.list, -29);
        }
        ColumnLayout.arrangeRowDefault(this.list, 0);
        this.dialog.setEnabled(true);
    }
}
