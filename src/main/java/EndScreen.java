public final class EndScreen extends PlaylistMenu {

    public EndScreen(int i, int j) {
        super(i, j);
        styleFlags |= 32;
        placer = new ItemPlacer();
        view = new Widget2();
    }

    public final void shutdown() {
        super.shutdown();
    }

    public final void onUpdate() {
        super.onUpdate();
        dialog.setActive(false);
        GridLayout.arrangeRowDefault(list, 0);
    }
}
