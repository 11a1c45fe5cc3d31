import java.util.function.BooleanSupplier;

/**
 * Starts the game once per test JVM in MicroEmulator's headless host, as a phone starts the MIDlet, and presses its
 * keys through the game's own canvas. The MIDlet classes share this class loader, so tests can read the game.
 */
final class GameRunner {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static boolean started;

    private GameRunner() {
    }

    /** Starts the game (once); jad names a JAD whose properties the MIDlet reads, or is null. */
    static synchronized void start(String jad) {
        if (started) {
            return;
        }
        started = true;
        final String[] args = jad == null
                ? new String[] {"--appclassloader", "system", "--rms", "memory", "texasholdemDeluxe"}
                : new String[] {"--appclassloader", "system", "--rms", "memory", "texasholdemDeluxe",
                        "--propertiesjad", jad};
        Thread host = new Thread(() -> org.microemu.app.Headless.main(args));
        host.setDaemon(true);
        host.start();
        waitFor("the game starts", () -> texasholdemDeluxe.display != null && HoldemGame.getInstance2() != null
                && HoldemGame.getInstance2().started, 20000);
    }

    /** Starts the game and answers the start-up questions (language, sound) with fire, up to the main menu. */
    static void startToMainMenu(String jad) {
        start(jad);
        waitFor("the first question", () -> screen() instanceof EquipmentMenu || screen() instanceof ExtendedHandler,
                15000);
        if (screen() instanceof EquipmentMenu) {
            waitForScreen(EquipmentMenu.class);
            press(FIRE);
        }
        waitForScreen(ExtendedHandler.class);
        press(FIRE);
        waitForScreen(PlayScreen.class);
    }

    static HoldemGame game() {
        return HoldemGame.getInstance2();
    }

    /** The screen on top of the screen stack. */
    static Session screen() {
        return game().reg.sprites.getSession();
    }

    /** Waits until the screen of this class is on top and has finished loading. */
    static void waitForScreen(final Class<?> type) {
        waitFor(type.getName() + " on top", () -> type.isInstance(screen()) && idle(game().reg.model), 15000);
    }

    private static boolean idle(LoadQueue q) {
        return q.pendingA == null && q.pendingB == null && q.loadingNow == screen() && q.queuedNext == null;
    }

    /** Runs r between two ticks of the game thread, as the game's own key and event handling does. */
    static void onGameThread(Runnable r) {
        synchronized (texasholdemDeluxe.lock) {
            r.run();
        }
    }

    static void press(int keyCode) {
        texasholdemDeluxe.display.keyPressed(keyCode);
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
            Thread.currentThread().interrupt();
        }
    }
}
