/**
 * Carousel layout: shows one tab of a TabGroup between its two arrow buttons.
 */
public final class CarouselLayout
{
    /** Arranges tab widgets and arrow buttons. */
    public static void arrange(final TabGroup group, final int count)
    {
        Frame frameA;
        Frame frameB;
        Widget3 item, item2;
        Widget3 item3, item4;

        int itemW;
        int itemH, itemH2;
        int startX, startY;
        int startX2, startY2;
        int offsetX;

        // Child 0 of the group becomes the screen that holds the pages; child 1 is the frame
        // holding the two arrow buttons at its indices 0 and 1.
        frameA = (Frame) group.getChild(0);
        frameB = (Frame) group.getChild(1);
        item = group.tabAt(0);
        item3 = (ToggleButton) frameB.getChild(0);
        item4 = (ToggleButton) frameB.getChild(1);
        itemW = group.sizeW;
        itemH = group.sizeH;
        // From here startX2 holds the tab width, startY the tab height, startY2 the tab y and
        // itemH2 the arrow width.
        startX2 = item.sizeW;
        startY = item.sizeH;
        startY2 = item.posY;
        itemH2 = item3.sizeW;
        // Centres the arrows vertically on the first tab: tab y 10, tab height 40 and arrow height
        // 20 give 10 + 10 = 20.
        startX = startY2 + (startY - item3.sizeH) / 2;
        // Centres the screen horizontally: group width 240 and tab width 160 give x 40.
        offsetX = (itemW - startX2) / 2;

        frameA.setPosition((short) offsetX, (short) 0);
        frameA.setSize((short) startX2, (short) startY);
        group.nextArrow = (ToggleButton) item3;
        group.prevArrow = (ToggleButton) item4;
        group.screen = frameA;
        frameB.setSize((short) itemW, (short) itemH);
        frameB.setPosition((short) 0, (short) 0);

        // nextArrow sits just left of the screen and prevArrow just right of it.
        item3.setPosition((short) (offsetX - itemH2), (short) startX);
        item4.setPosition((short) (offsetX + startX2), (short) startX);

        // startX now holds each page's x inside the screen, so the pages sit one tab width apart:
        // 0, 160, 320.
        startX = 0;
        int pageCount = group.getCount();

        for(int i = 0; i < pageCount; i++)
        {
            item2 = group.tabAt(i);

            item2.setOwner(frameA);
            item2.setPosition((short) startX, (short) startY2);
            startX += startX2;

            // A page whose first child is a ParagraphLayout gets that text centred within the tab
            // height, keeping its x.
            if(((Frame) item2).getChild(0) instanceof ParagraphLayout)
            {
                item3 = (ParagraphLayout) ((Frame) item2).getChild(0);
                item3.setPosition(item3.posX, (short) ((startY - item3.sizeH) / 2));
            }
        }

        group.layoutItems();
        // Selection runs only after every page has been placed.
        group.selectWithFlag(count, false);
    }
}
