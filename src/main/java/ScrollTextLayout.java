/**
 * Fits a paragraph into a ScrollView whose child 0 is the text frame and whose child 1 is a row of
 * two arrow buttons. layoutRow wraps the text at the view width; if it needs more lines than fit,
 * the frame is cut to whole lines above the arrow row, which is shown at the bottom. Otherwise the
 * row is hidden and, with grow, the view shrinks to the text, e.g. 5 lines at 12 px give height
 * 60.
 */
public final class ScrollTextLayout {
    public static void layoutRow(ScrollView layout, ShortString text, boolean grow) {
        Frame left = (Frame) layout.getChild(0);
        Frame row = (Frame) layout.getChild(1);
        ToggleButton nextArrow = (ToggleButton) row.getChild(0);
        ToggleButton prevArrow = (ToggleButton) row.getChild(1);

        short width = layout.sizeW;
        short height = layout.sizeH;
        int newHeight = (int) height;
        short arrowHeight = row.sizeH;
        layout.prevArrow = prevArrow;
        layout.nextArrow = nextArrow;
        layout.screen = left;
        ParagraphLayout textLayout = (ParagraphLayout) layout.getItem(0);
        textLayout.setOwner(left);
        textLayout.setSize(width, height);
        textLayout.setText(text);
        int fontHeight = textLayout.getFontSize();
        short textLines = textLayout.lineCount;
        int canFitLines = (short) (height / fontHeight);

        if (textLines > canFitLines) {
            // e.g. height 100, line height 12 and an arrow row of 20: 8 lines fit, so 10 lines
            // give a frame of 72 with the row at y 80.
            newHeight = fontHeight * ((height - arrowHeight) / fontHeight);
            row.setPosition(row.posX, (short) (height - arrowHeight));
            row.setVisibleFlag(true);
        } else {
            if (grow) {
                newHeight = fontHeight * textLines;
                row.setPosition(row.posX, (short) (newHeight - arrowHeight));
                layout.setSize(layout.sizeW, (short) newHeight);
            }

            row.setVisibleFlag(false);
        }

        left.setSize(width, (short) newHeight);
        layout.layoutItems();
    }

    public static void layout(ScrollView layout, ShortString text) {
        layoutRow(layout, text, false);
    }
}
