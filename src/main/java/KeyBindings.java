/**
 * Calls setMenuLink on the game instance with fixed pairs chosen by mode. Mode 0 sends seven
 * pairs, mode 1 pairs 13 and 14 with 0, and mode 2 pairs each of 17 through 26 with itself. Any
 * other mode makes no call.
 */
public final class KeyBindings
{
    public static void registerKeys(int mode)
    {
        GameMidlet g = HoldemGame.getInstance2();

        if (mode == 0)
        {
            g.setMenuLink(25, 2);
            g.setMenuLink(19, 1);
            g.setMenuLink(22, 5);
            g.setMenuLink(21, 3);
            g.setMenuLink(23, 4);
            // 13 and 14 are the entries that mode 1 later pairs with 0.
            g.setMenuLink(13, 5);
            g.setMenuLink(14, 6);
            return;
        }
        if (mode == 1)
        {
            g.setMenuLink(13, 0);
            g.setMenuLink(14, 0);
            return;
        }
        if (mode == 2)
        {
            g.setMenuLink(17, 17);
            g.setMenuLink(18, 18);
            g.setMenuLink(19, 19);
            g.setMenuLink(20, 20);
            g.setMenuLink(21, 21);
            g.setMenuLink(22, 22);
            g.setMenuLink(23, 23);
            g.setMenuLink(24, 24);
            g.setMenuLink(25, 25);
            g.setMenuLink(26, 26);
        }
    }
}
