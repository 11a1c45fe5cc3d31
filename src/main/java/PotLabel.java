/**
 * Shows the current board's pot as text in a layout taken from the element cache. loadTexture must
 * run before setPot or syncFrame, and unload drops the layout.
 */
public final class PotLabel {
    public ParagraphLayout texture;

    public final void loadTexture() {
        CacheSlot slot = ElementCache.obtainElement(1015839);
        texture = ParagraphLayout.cast2(slot.node.getSlot(164));
        ElementCache.releaseElement(slot);
    }

    public final void unload() {
        if (texture != null) {
            texture = null;
        }
    }

    public final void setPot(int pot) {
        texture.setText(new ShortString(pot));
    }

    public final void syncFrame() {
        setPot(HoldemBoard.current().getPot());
    }


}
