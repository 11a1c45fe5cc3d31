import java.util.function.BooleanSupplier;

/**
 * Starts the game once per test JVM in MicroEmulator's headless host, as a phone starts the MIDlet, and presses its
 * keys through the game's own canvas. The MIDlet classes share this class loader, so tests can read the game.
 */
final class GameRunner {
    /**
     * Negative codes are the phone's key codes for the arrows, fire and soft keys; 42 and 35 are
     * '*' and '#'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, STAR = 42,
            POUND = 35;

    private static boolean started;

    private GameRunner() {
    }

    /** Starts the game (once); jad names a JAD whose properties the MIDlet reads, or is null. */
    static synchronized void start(String jad) {
        if (started) {
            return;
        }
        // Only the first call in a JVM starts the game, so only its jad is read.
        started = true;
        final String[] args = jad == null
                ? new String[] {"--appclassloader", "system", "--rms", "memory", "texasholdemDeluxe"}
                : new String[] {"--appclassloader", "system", "--rms", "memory", "texasholdemDeluxe",
                        "--propertiesjad", jad};
        Thread host = new Thread(() -> org.microemu.app.Headless.main(args));
        // A daemon thread, so the JVM can exit after the tests while the emulator runs on.
        host.setDaemon(true);
        host.start();
        waitFor("the game starts", () -> texasholdemDeluxe.display != null && HoldemGame.getInstance2() != null
                && HoldemGame.getInstance2().started, 20000);
    }

    /** Starts the game and answers the start-up questions (language, sound) with fire, up to the main menu. */
    static void startToMainMenu(String jad) {
        start(jad);
        // The language question comes only with some properties; otherwise the sound question
        // comes first.
        waitFor("the first question", () -> screen() instanceof LanguageMenu || screen() instanceof SoundPrompt,
                15000);
        if (screen() instanceof LanguageMenu) {
            waitForScreen(LanguageMenu.class);
            press(FIRE);
        }
        waitForScreen(SoundPrompt.class);
        press(FIRE);
        waitForScreen(MainMenu.class);
    }

    static HoldemGame game() {
        return HoldemGame.getInstance2();
    }

    /** The screen on top of the screen stack. */
    static Session screen() {
        return game().reg.screens.getSession();
    }

    /** Waits until the screen of this class is on top and has finished loading. */
    static void waitForScreen(final Class<?> type) {
        waitFor(type.getName() + " on top", () -> type.isInstance(screen()) && idle(game().reg.loadQueue), 15000);
    }

    private static boolean idle(LoadQueue q) {
        // Nothing queued or pending, and the screen being loaded is the one on top.
        return q.pendingA == null && q.pendingB == null && q.loadingNow == screen() && q.queuedNext == null;
    }

    /** Runs r between two ticks of the game thread, as the game's own key and event handling does. */
    static void onGameThread(Runnable r) {
        // The game's own lock, so the game thread does not tick in the middle of r.
        synchronized (texasholdemDeluxe.lock) {
            r.run();
        }
    }

    static void press(int keyCode) {
        texasholdemDeluxe.display.keyPressed(keyCode);
        // The sleeps give the game thread ticks to see the press and the release before the next
        // key.
        sleep(120);
        texasholdemDeluxe.display.keyReleased(keyCode);
        sleep(250);
    }

    /** Holds a key down for ms milliseconds, then releases it. */
    static void hold(int keyCode, long ms) {
        texasholdemDeluxe.display.keyPressed(keyCode);
        sleep(ms);
        texasholdemDeluxe.display.keyReleased(keyCode);
        sleep(250);
    }

    /** From anywhere in the game, back to the main menu with no match left and the first venue chosen. */
    static void backToTheMainMenu() {
        onGameThread(() -> {
            // No match and phase 0, so the main menu shows no result notice; venue 0 is what
            // sitDown expects.
            game().getMatchManager().clearSlot();
            game().getWallet().resetPhase();
            game().getCharacterStats().skill = 0;
            game().getCommandHandler().handleKey(-98);
        });
        waitForScreen(MainMenu.class);
    }

    /** Play on the main menu, the first venue, the game mode some left/right presses from the cash table, Play. */
    static void sitDown(int key, int presses) {
        press(FIRE);
        waitForScreen(VenueMenu.class);
        for (int i = 0; i < presses; i++) {
            press(key);
        }
        press(FIRE);
        waitFor("the table info", () -> screen().currentRequest instanceof VenueInfoPopup, 5000);
        // The left soft key accepts the table info and goes to the table.
        press(LEFT_SOFT);
        waitForScreen(GameScreen.class);
    }

    /**
     * Waits for the betting panel; with toCall, folds until there is a bet to call. A hand that every computer player
     * folds to the player's big blind, and the next one, take over half a minute before the player acts.
     */
    static void waitForMyTurn(boolean toCall) {
        while (true) {
            waitFor("my turn", () -> screen() instanceof GameScreen && ((GameScreen) screen()).isHintShowing(), 90000);
            sleep(300);
            // Type 2 in slot 1 is a call, so there is a bet to face.
            if (!toCall || BattleState.current2().board.currentActor().slots[1].type == 2) {
                return;
            }
            fold();
        }
    }

    /** Fold is the last of the betting panel's moves. */
    static void fold() {
        // Three presses down reach fold from the first move.
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
    }

    static void leaveTheTable() {
        openGameMenu();
        press(DOWN);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitForScreen(MainMenu.class);
    }

    /**
     * One press of the right soft key opens the game menu: pressed on the game thread once the table shows no
     * popup or a shown one, or with modes given, once it shows a popup of one of these modes (checking or calling
     * at the player's turn meanwhile).
     */
    static void openGameMenu(final int... modes) {
        final boolean[] pressed = new boolean[1];
        waitFor("the moment to press", () -> {
            onGameThread(() -> {
                final PopupScreen popup = screen().currentRequest;
                boolean now = modes.length == 0 && (popup == null || popup.state == 4);
                for (int mode : modes) {
                    now |= popup != null && popup.state == 4 && popup.mode == mode;
                }
                // Pressed under the game lock, so the popup just checked cannot change before the
                // key arrives.
                if (now && !pressed[0]) {
                    game().setScreen(9, false);
                    game().setScreen(9, true);
                    pressed[0] = true;
                }
            });
            // While waiting for a popup other than the betting panel, fire checks or calls at the
            // player's turn so the hand goes on.
            if (!pressed[0] && modes.length > 0 && modes[0] != 9 && ((GameScreen) screen()).isHintShowing()) {
                press(FIRE);
            }
            return pressed[0];
        }, 60000);
        waitForScreen(PauseMenu.class);
    }

    static void waitFor(String what, BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + ", on top: " + screen());
            }
            sleep(50);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Puts the interrupt flag back.
            Thread.currentThread().interrupt();
        }
    }
}
