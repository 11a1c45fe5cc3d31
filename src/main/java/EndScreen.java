public final class EndScreen extends PlaylistMenu {

    public EndScreen(int i, int j) {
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
