/**
 * A menu screen that sets flag bit 32 and uses a cursor and highlight bar. On update it disables
 * its dialog and arranges its list.
 */
public final class PauseMenu extends MenuScreen {

    public PauseMenu(int i, int j) {
        super(i, j);
        flags |= 32;
        listener = new MenuCursor();
        menu = new HighlightBar();
    }

    public final void shutdown() {
        super.shutdown();
    }

    public final void onUpdate() {
        super.onUpdate();
        dialog.setEnabled(false);
        ColumnLayout.arrangeRowDefault(list, 0);
    }
}
