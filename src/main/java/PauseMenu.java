public final class PauseMenu extends MenuScreen {

    public PauseMenu(int i, int j) {
        super(i, j);
        flags |= 32;
        listener = new ItemPlacer();
        menu = new Widget2();
    }

    public final void shutdown() {
        super.shutdown();
    }

    public final void onUpdate() {
        super.onUpdate();
        dialog.setEnabled(false);
        GridLayout.arrangeRowDefault(list, 0);
    }
}
