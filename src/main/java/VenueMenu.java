/**
 * Venue selection menu: a list of venues plus a row of mode tabs read from payload slot -1. Each
 * update tries to unlock every venue, labels each tab, and shows child 1 only on tabs of venues
 * that are still locked. It also enables only the modes offered for the selected venue. Keys 3 and
 * 4 step to the nearest enabled mode on the left or right, and key -86 goes on only if enter
 * succeeds. enter checks unlock, offer and balance against the rate for the venue and mode, then
 * records the choice in CharacterStats and spends the buy-in.
 */
public final class VenueMenu extends MenuScreen
{
    public TabGroup modes;

    public VenueMenu(int kind, int typeCode)
    {
        super(kind, typeCode);
        listener = new MenuCursor();
        menu = new HighlightBar();
        // The cursor starts on the venue in CharacterStats.skill, which enter sets to the venue it
        // accepts.
        index = HoldemGame.getInstance2().getCharacterStats().skill;
    }

    public final void loadPayload()
    {
        super.loadPayload();
        modes = TabGroup.cast3(stream.getSlot(-1));
    }

    public final void onUpdate()
    {
        super.onUpdate();
        Wallet wallet = HoldemGame.getInstance2().getWallet();
        for (int i = 0; i < list.getCount(); i++)
        {
            wallet.tryUnlock(i);
            ToggleButton tab = list.tabAt(i);
            ParagraphLayout.cast2(tab.getChild(0)).setText(CharacterStats.lookupItem(i));
            tab.getChild(1).setVisibleFlag(!wallet.isUnlocked(i));
        }
        ColumnLayout.arrangeRowDefault(list, 0);
        CarouselLayout.arrange(modes, 1);
    }

    public final void update()
    {
        super.update();
        refreshModes();
        dialog.raiseToCall();
        HoldemGame.getInstance2().getWallet().clearLast();
        showResult();
    }

    // Tells once how the last match went into the bankroll: text 4 + Wallet.phase, then the amount.
    private void showResult()
    {
        Wallet wallet = HoldemGame.getInstance2().getWallet();
        int delta = wallet.takeDelta();
        if (wallet.phase != 0)
        {
            ShortString text = new ShortString(ShortString.of(stream.getSlot(4 + wallet.phase)));
            // Phase 3 shows its text alone; every other phase appends the delta, so phase 1 shows
            // slot 5 followed by the amount.
            if (wallet.phase != 3)
            {
                text.appendAll(new ShortString(delta));
            }
            pushBuffer(text);
            wallet.resetPhase();
        }
    }

    public final boolean handleEvent(Widget3 source, int type, int arg)
    {
        boolean consumed = super.handleEvent(source, type, arg);
        // Only events of type -128 with arg 1 coming from a widget inside the list refresh the
        // mode tabs.
        if (type == -128 && arg == 1 && list != null && list.isAncestorOf(source))
        {
            refreshModes();
        }
        return consumed;
    }

    public final boolean consumeKey(int key)
    {
        if (key == 3 || key == 4)
        {
            stepMode(key == 3 ? -1 : 1);
            return true;
        }
        return super.consumeKey(key);
    }

    public final boolean checkInput(int key)
    {
        switch (key)
        {
        case 22:
            // The popup gets the selected venue and whether mode 2 is the selected tab.
            startRequest(new VenueInfoPopup(this, inputQueueA, inputQueue, list.selected, modes.selected == 2), true);
            return true;
        case 24:
            resume();
            return true;
        case 26:
            resume(-86);
            return true;
        case -86:
            // A refused entry consumes the key so the menu stays put; on success, -86 passes on to
            // the base menu.
            if (!enter())
            {
                return true;
            }
            break;
        }
        return super.checkInput(key);
    }

    private static boolean isOffered(int mode, int venue)
    {
        HoldemGame game = HoldemGame.getInstance2();
        Wallet wallet = game.getWallet();
        switch (mode)
        {
        // Mode 0 is offered only for the venue last entered and when the wallet can settle, mode 2
        // when the wallet reports the venue as a category, and mode 3 only for venue 4 while
        // showPrompt is set; mode 1 and any other mode are always offered.
        case 0:
            return wallet.canSettle() && venue == game.getCharacterStats().skill;
        case 2:
            return wallet.isCategory(venue);
        case 3:
            return wallet.showPrompt && venue == 4;
        default:
            return true;
        }
    }

    private void refreshModes()
    {
        if (list.selected < 0 || modes.selected < 0)
        {
            return;
        }
        for (int m = 0; m < modes.getCount(); m++)
        {
            modes.tabAt(m).setEnabled(isOffered(m, list.selected));
        }
        // If the selected mode has become disabled, the selection falls back to mode 1, which
        // isOffered always allows.
        if (!modes.tabAt(modes.selected).enabled)
        {
            modes.selectWithFlag(1, false);
        }
        modes.updateArrowStates();
    }

    private void stepMode(int dir)
    {
        // Stops at either end without wrapping: from mode 1 with mode 0 disabled, key 3 leaves the
        // selection unchanged.
        for (int m = modes.selected + dir; m >= 0 && m < modes.getCount(); m += dir)
        {
            if (modes.tabAt(m).enabled)
            {
                modes.selectWithFlag(m, false);
                return;
            }
        }
    }

    private boolean enter()
    {
        int venue = list.selected;
        int mode = modes.selected;
        HoldemGame game = HoldemGame.getInstance2();
        Wallet wallet = game.getWallet();
        int buyIn = CharacterStats.lookupRate(venue, mode);
        // All checks come before any change, so a refused entry leaves the stats and the balance
        // untouched.
        if (!wallet.isUnlocked(venue) || !isOffered(mode, venue) || wallet.balance < buyIn)
        {
            return false;
        }
        CharacterStats stats = game.getCharacterStats();
        stats.setPhase(mode);
        stats.skill = venue;
        stats.agility = venue;
        // skill and agility both take the venue, and tier is 1 only for mode 2.
        stats.tier = mode == 2 ? 1 : 0;
        stats.strength = 0;
        wallet.spend(buyIn);
        if (mode == 2)
        {
            wallet.resetCategory();
        }
        else if (mode == 3)
        {
            wallet.clearPrompt();
        }
        return true;
    }
}
