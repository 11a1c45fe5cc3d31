/**
 * Routes numeric command keys to screen and game actions. handleKey passes a key along a fixed
 * chain of handlers: the toggle check, current-screen keys, screen creation, system settings and
 * flow, then move keys. The first handler that reports the key as handled stops the chain. New
 * screens come from createActor, are submitted to the SceneManager and are enqueued on the
 * LoadQueue, so bind must supply both before keys arrive. Several system keys call handleKey again
 * with follow-up keys, which chains actions such as finishing a session and then building a
 * MainMenu.
 */
public final class CommandHandler {

    public LoadQueue board;
    public SceneManager stack;

    /**
     * Must run before handleKey, because dispatch reads stack for every key except -79, and
     * nothing here checks board or stack for null.
     */
    public final void bind(LoadQueue board, SceneManager stack) {
        this.board = board;
        this.stack = stack;
    }

    public final boolean handleKey(int key) {
        return dispatchKey(key);
    }

    /**
     * The order matters. The game handler's default branch builds a screen for any key createActor
     * knows, so a key matched there never reaches the system or move handlers. Key -79 is consumed
     * at the first step and does nothing.
     */
    private boolean dispatchKey(int key) {
        boolean handled = isToggleKey(key);
        if (!handled) handled = handleActorKey(key);
        if (!handled) handled = handleGameKey(key);
        if (!handled) handled = handleSystemKey(key);
        if (!handled) handled = handleMoveKey(key);
        return handled;
    }

    /**
     * Handles settings and flow keys through the game singleton's SaveStore and MatchManager. Keys
     * -63 through -74 set seed to -63 minus the key, so -66 gives 3 and -74 gives 11. Keys -61 and
     * -62 turn vibration on and off, and -54 and -55 do the same for sound.
     */
    private boolean handleSystemKey(int key) {
        HoldemGame g = HoldemGame.getInstance2();
        SaveStore timer = g.getSaveStore();
        MatchManager layout = g.getMatchManager();
        boolean handled = true;
        switch (key) {
            case -93:
                layout.load();
                // After loading, -99 is dispatched again, which drains the stack and pushes a
                // GameScreen.
                handleKey(-99);
                break;
            case -69:
                g.seed = 6;
                break;
            case -62:
                SettingsSerializer.setVibrationOn(false);
                break;
            case -66:
                g.seed = 3;
                break;
            case -96:
                HoldemGame.getInstance2().onSettled();
                ((OptionsScreen) stack.getSession()).applyChanges();
                handleKey(-80);
                break;
            case -67:
                g.seed = 4;
                break;
            case -61:
                SettingsSerializer.setVibrationOn(true);
                break;
            case -92:
                // -90 finishes the session, then -75 ends the round. Keys -78 and -91 reuse -90 in
                // the same way.
                handleKey(-90);
                handleKey(-75);
                break;
            case -65:
                g.seed = 2;
                break;
            case -55:
                SettingsSerializer.setSoundOn(false);
                break;
            case -71:
                g.seed = 8;
                break;
            case -78:
                handleKey(-90);
                break;
            case -63:
                g.seed = 0;
                break;
            case -94:
                HoldemGame.getInstance2().getWallet().settle();
                // The settle and the slot clear happen before the top screen is resumed with -17.
                layout.clearSlot();
                advanceTop(-17);
                break;
            case -91:
                handleKey(-90);
                handleKey(-98);
                break;
            case -75:
                g.onRoundEnd();
                break;
            case -74:
                g.seed = 11;
                break;
            case -72:
                g.seed = 9;
                break;
            case -64:
                g.seed = 1;
                break;
            case -73:
                g.seed = 10;
                break;
            case -54:
                SettingsSerializer.setSoundOn(true);
                break;
            case -109:
                PacketBuffer slot =
                        timer.getSlotState(CharacterStats.getDefaultValue());
                if (slot.flagged) handleKey(-25);
                else handleKey(-17);
                break;
            case -86:
                layout.startNewMatch();
                handleKey(-99);
                break;
            case -90:
                // Saving happens only when the match is pending, has a bank and its default slot
                // is flagged. finishSession runs in every case.
                if (layout.pending) {
                    if (layout.bank != null) {
                        slot = timer.getSlotState(CharacterStats.getDefaultValue());
                        if (slot.flagged) {
                            HoldemGame.getInstance2().getWallet().pickCategory();
                            layout.write();
                        }
                    }
                }
                finishSession();
                break;
            case -70:
                g.seed = 7;
                break;
            case -68:
                g.seed = 5;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Keys -100, -99 and -98 empty the stack and then push a single VenueMenu, GameScreen or
     * MainMenu. Keys -77 and -102 both pop the top screen. Any other key goes to createActor, and
     * the key stays unhandled only when that returns null.
     */
    private boolean handleGameKey(int key) {
        boolean handled = true;
        SceneManager stack = this.stack;
        Session actor;
        switch (key) {
            case -100:
                stack.drain();
                actor = createActor(-17);
                pushActor(actor);
                break;
            case -99:
                stack.drain();
                actor = createActor(-18);
                pushActor(actor);
                break;
            case -77:
                resetTop();
                break;
            case -98:
                stack.drain();
                actor = createActor(-16);
                pushActor(actor);
                break;
            case -102:
                resetTop();
                break;
            case -97:
                notifyTop();
                break;
            case -101:
                buildInitialActors();
                break;
            case -53:
                stack.drain();
                break;
            case -36:
            case -37:
                // -36 opens the buy URI for the catalog's current product description, and -37
                // first appends the category URI. If LinkOpener cannot resolve the path, -98 shows
                // a fresh MainMenu instead.
                MoreGamesCatalog layout = HoldemGame.getInstance2().getMoreGamesCatalog();
                boolean flag = MoreGamesCatalog.initStore();
                ShortString path = new ShortString(MoreGamesCatalog.buyUri(layout.productDescription));
                if (key == -37)
                    path.append(MoreGamesCatalog.categoryUri(layout.productDescription));
                boolean exists = LinkOpener.resolves(path, flag,
                        LinkOpener.getInstance());
                if (!exists) handleKey(-98);
                break;
            default:
                actor = createActor(key);
                if (actor != null) {
                    pushActor(actor);
                } else {
                    handled = false;
                }
                break;
        }
        return handled;
    }

    /**
     * True only for -79, which ends dispatch without any action.
     */
    private boolean isToggleKey(int key) {
        boolean flag = true;
        if (key != -79) flag = false;
        return flag;
    }

    /**
     * Does nothing when there is no current session. Key 13 goes to the session's checkInput and
     * then falls into case 10. Both keys count as handled, but 10 does nothing further.
     */
    private boolean handleActorKey(int key) {
        Session actor = stack.getSession();
        if (actor == null) return false;
        boolean handled = true;
        switch (key) {
            case -81:
                actor.prepareNext();
                break;
            case 13:
                actor.checkInput(key);
                // fallthrough
            case 10:
                break;
            case -82:
                actor.finish();
                break;
            default:
                handled = false;
                break;
        }
        // In createActor, kind 27 is only ever given to a GameScreen, so the cast holds. Once that
        // screen has no pending work, any key handled here sets its phase2 to 1.
        if (handled && actor.kind == 27 && !actor.hasWork()) {
            ((GameScreen) actor).phase2 = 1;
        }
        return handled;
    }

    /**
     * Keys 8, 14, 16, 18 and 20 resume the top screen with the key plus one. The remaining cases
     * enqueue a request directly on the current session.
     */
    private boolean handleMoveKey(int key) {
        boolean handled = true;
        Session actor = stack.getSession();
        CharacterStats frame = HoldemGame.getInstance2().getCharacterStats();
        int n;
        switch (key) {
            case 14:
                advanceTop(15);
                break;
            case -23:
                actor.enqueueSimple(-92, -80, 9, true);
                break;
            case 16:
                advanceTop(17);
                break;
            case 18:
                advanceTop(19);
                break;
            case 20:
                advanceTop(21);
                break;
            case -39:
                actor.enqueueSimple(-96, -80, 11, true);
                break;
            case -80:
                actor.resume();
                break;
            case -24:
                handleKey(-91);
                break;
            case -25: {
                // Example: if the character is neither starting, running nor finished, the request
                // is (-93, -94, 10). Otherwise the second value becomes 8.
                n = -94;
                if (frame.isStarting() ||
                        frame.isRunning() || frame.isFinished())
                    n = 8;
                actor.enqueueSimple(-93, n, 10, true);
                break;
            }
            case 8:
                advanceTop(9);
                break;
            case 9:
                // The third value is 16 when starting, otherwise 15 when finished, otherwise 14.
                n = 14;
                if (frame.isStarting()) n = 16;
                else if (frame.isFinished()) n = 15;
                actor.enqueueSimple(-94, -93, n, true);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Maps a key to a new screen whose first constructor argument becomes its session kind. For
     * example, -6 and -7 both build a LanguageMenu, with kinds 7 and 13. Keys not listed here go
     * to createSpecialActor, and the result is null if that also fails.
     */
    private Session createActor(int key) {
        Session actor = null;
        switch (key) {
            case -22:
                actor = new HelpScreen(11, 786456);
                break;
            case -21:
                actor = new OptionsScreen(12, 819225);
                break;
            case -20:
                actor = new PauseMenu(14, 851994);
                break;
            case -18:
                actor = new GameScreen(27, 1015839);
                break;
            case -17:
                actor = new VenueMenu(10, 753687);
                break;
            case -16:
                actor = new MainMenu(9, 720918);
                break;
            case -15:
                actor = new IntroSplash(4, 589842, 3000);
                break;
            case -14:
                actor = new SoundPrompt(6, 884763);
                break;
            case -7:
                actor = new LanguageMenu(13, 655380);
                break;
            case -6:
                actor = new LanguageMenu(7, 655380);
                break;
            case -3:
                actor = new TitleSplash(2, 622611, 3000);
                break;
        }
        if (actor == null) actor = createSpecialActor(key);
        return actor;
    }

    /**
     * Submits the screen first and then hands the same screen to the LoadQueue.
     */
    private void pushActor(Session actor) {
        pushToStack(actor);
        notifyBoard(actor);
    }

    /**
     * Pops the top screen and enqueues the screen that is now current. If the stack is empty after
     * the pop, nothing is enqueued.
     */
    private void resetTop() {
        SceneManager stack = this.stack;
        stack.pop();
        Session top = stack.getSession();
        if (top != null) notifyBoard(top);
    }

    /**
     * Calls resume on the current session with no null check, so a session must be present.
     */
    private void advanceTop(int command) {
        Session top = stack.getSession();
        top.resume(command);
    }

    private void notifyBoard(Session actor) {
        LoadQueue board = this.board;
        board.enqueue(actor);
    }

    private void notifyTop() {
        SceneManager stack = this.stack;
        Session top = stack.getSession();
        if (top != null) {
            LoadQueue board = this.board;
            board.enqueue(top);
        }
    }

    /**
     * Walks the kinds list up to the 0 sentinel and submits MainMenu, IntroSplash, TitleSplash and
     * SoundPrompt in that order. The kind-7 LanguageMenu is submitted only when the language
     * table's selection and default id are both 2. Only the session current afterwards is
     * enqueued. Always returns true.
     */
    private boolean buildInitialActors() {
        int[] kinds = {-16, -15, -3, -14, -6, 0};
        for (int i = 0; kinds[i] != 0; i++) {
            Session actor = createActor(kinds[i]);
            if (actor != null) {
                LanguageTable chip = HoldemGame.getInstance2().getLanguageTable();
                if (actor.kind != 7 ||
                        (chip.getSelected() == 2 &&
                                chip.defaultId == 2))
                    pushToStack(actor);
            }
        }
        Session top = stack.getSession();
        notifyBoard(top);
        return true;
    }

    /**
     * Lets the SaveStore check readiness, then sends key 1 to the screen the LoadQueue is loading,
     * if there is one.
     */
    private void finishSession() {
        HoldemGame.getInstance2().getSaveStore().checkReady();
        Session active = board.loadingNow;
        if (active != null) active.onKey(1);
    }

    private void pushToStack(Session actor) {
        stack.submit(actor);
    }

    /**
     * -29 resolves through -31, so both keys yield a kind-17 MoreGamesScreen. Every other key
     * yields null.
     */
    private Session createSpecialActor(int key) {
        Session actor = null;
        if (key == -31) actor = new MoreGamesScreen(17, 1310760);
        else if (key == -29) actor = createSpecialActor(-31);
        return actor;
    }
}
