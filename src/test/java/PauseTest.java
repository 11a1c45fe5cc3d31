/*
 * Pauses and resumes the MIDlet through the emulator's MIDletBridge. The first test compares the
 * canvas tick counter before, during and after the pause, along with the stand state and audio
 * suspension. The second test sits at a table with a 5000 balance and pauses during the player's
 * turn. On resume it expects a request of mode 14 and a betting panel that still accepts a move.
 * The game starts once for the class, and each test returns to the main menu first.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The phone pauses the MIDlet: the clock stops and sound is suspended; resumed, it goes on where it was. */
public class PauseTest {
    @BeforeClass
    public static void startGame() {
        GameRunner.startToMainMenu(null);
    }

    @Before
    public void backToTheMainMenu() {
        GameRunner.backToTheMainMenu();
    }

    @Test
    public void pauseStopsTickingAndResumeGoesOn() throws Exception {
        final Session menu = GameRunner.screen();
        final GameCanvas canvas = texasholdemDeluxe.display;
        final int before = canvas.time;
        // Seeing one tick first proves the counter runs before the pause, so the later equality
        // check means something.
        GameRunner.waitFor("a tick", () -> canvas.time != before, 2000);

        MIDletBridge.getMIDletAccess(texasholdemDeluxe.instance).pauseApp();
        GameRunner.waitFor("the pause", () -> GameRunner.game().standState, 2000);
        final int paused = canvas.time;
        GameRunner.sleep(1000);
        assertTrue(canvas.time == paused);
        assertTrue(ViewScale.getInstance().isAudioSuspended());

        MIDletBridge.getMIDletAccess(texasholdemDeluxe.instance).startApp();
        GameRunner.waitFor("ticks again", () -> canvas.time != paused, 2000);
        // A gap below 1000 shows the counter went on from about its paused value instead of
        // jumping ahead.
        assertTrue(canvas.time - paused < 1000);
        assertFalse(GameRunner.game().standState);
        assertFalse(ViewScale.getInstance().isAudioSuspended());
        assertSame(menu, GameRunner.screen());
    }

    @Test
    public void resumedAtTheTableThePausedNoticeShowsAndThePlayerTurnGoesOn() throws Exception {
        GameRunner.onGameThread(() -> GameRunner.game().getWallet().balance = 5000);
        GameRunner.sitDown(GameRunner.LEFT, 0);
        GameRunner.waitForMyTurn(false);
        final GameScreen table = (GameScreen) GameRunner.screen();
        final ActorBase me = table.resources.head;
        MIDletBridge.getMIDletAccess(texasholdemDeluxe.instance).pauseApp();
        GameRunner.waitFor("the pause", () -> GameRunner.game().standState, 2000);
        MIDletBridge.getMIDletAccess(texasholdemDeluxe.instance).startApp();
        GameRunner.waitFor("the notice", () -> table.currentRequest != null && table.currentRequest.mode == 14, 5000);
        GameRunner.waitFor("the betting panel", table::isHintShowing, 10000);
        GameRunner.press(GameRunner.FIRE);
        // Fire on the betting panel plays the player's move, and the turn passing to another actor
        // proves the hand continued after the resume.
        GameRunner.waitFor("the next seat's turn", () -> table.resources.head != me, 5000);
    }
}
