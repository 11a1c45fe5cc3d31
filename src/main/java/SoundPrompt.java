/**
 * Shows a menu with a highlight bar, no dialog, and items rearranged by CarouselLayout on each
 * update. Input codes -54 and -55 go through the base check a second time as -102, and that second
 * result is returned.
 */
public final class SoundPrompt extends MenuScreen {

    public SoundPrompt(int template, int index) {
        super(template, index);
        menu = new HighlightBar();
    }

    public final boolean checkInput(int flags) {
        boolean result = super.checkInput(flags);

        if (flags == -54 || flags == -55) {
            result = super.checkInput(-102);
        }

        return result;
    }

    public final void onUpdate() {
        super.onUpdate();
        CarouselLayout.arrange(list, index);
    }

    public final void createDialog() {
        dialog = null;
    }
}
