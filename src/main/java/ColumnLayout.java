/**
 * Stacks a tab group's tabs one below another in its header frame and, when they don't fit, trims
 * the header to whole rows and moves the arrow frame under it, returning the number of tabs shown.
 */
public final class ColumnLayout {
	public static int arrangeRow(final TabGroup group, final int spacing, final int extra) {
		int count = group.getCount();
		final Frame header = (Frame) group.getChild(0);
		final Frame content = (Frame) group.getChild(1);
		final ToggleButton prev = (ToggleButton) content.getChild(0);
		final ToggleButton next = (ToggleButton) content.getChild(1);
		int width = group.sizeW;
		int height = group.sizeH;
		int grip = content.sizeH;
		// The content frame's second button becomes prevArrow and its first nextArrow.
		group.prevArrow = next;
		group.nextArrow = prev;
		group.screen = header;
		final int tabCount = group.getCount();
		// Every tab is taken to be as tall as the first, so the group needs at least one tab.
		short tabH = group.tabAt(0).sizeH;

		int contentHeight = tabCount * tabH + (tabCount - 1) * spacing;
		if (contentHeight > height) {
			// E.g. height 100, grip 20, tab height 15, spacing 5 and six tabs need 115, so
			// maxVisible is 80 / 20 = 4, the header is 80 high, the arrows sit at y 80 and 4 is
			// returned.
			int maxVisible = (height - grip) / (tabH + spacing);
			int available = height - grip;
			height = (tabH + spacing) * maxVisible;
			content.setPosition(content.posX, (short) available);
			count = maxVisible;
		}
		header.setSize((short) width, (short) height);
		int offset = 0;
		for (int index = 0; index < tabCount; ++index) {
			final Widget3 tab = group.tabAt(index);
			tab.setPosition((short) 0, (short) offset);
			tab.setOwner(header);
			offset += tabH + spacing;
		}
		group.layoutItems();
		if (extra != -1) {
			group.selectWithFlag(extra, false);
		}
		return count;
	}

	public static int arrangeRowDefault(final TabGroup group, final int spacing) {
		return arrangeRow(group, spacing, -1);
	}
}
