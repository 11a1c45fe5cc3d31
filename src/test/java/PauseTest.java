import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The phone pauses the MIDlet: the clock stops and sound is suspended; resumed, it goes on where it was. */
public class PauseTest {
    @Test
    public void pauseStopsTickingAndResumeGoesOn() throws Exception {
        GameRunner.startToMainMenu(null);
        final Session menu = GameRunner.screen();
        final GameCanvas canvas = texasholdemDeluxe.display;
        final int before = canvas.time;
        GameRunner.waitFor("a tick", () -> canvas.time != before, 2000);

        MIDletBridge.getMIDletAccess(texasholdemDeluxe.instance).pauseApp();
        GameRunner.waitFor("the pause", () -> GameRunner.game().standState, 2000);
        final int paused = canvas.time;
        GameRunner.sleep(1000);
        assertTrue(canvas.time == paused);
        assertTrue(ViewScale.getInstance().isMusicEnabled());

        MIDletBridge.getMIDletAccess(texasholdemDeluxe.instance).startApp();
        GameRunner.waitFor("ticks again", () -> canvas.time != paused, 2000);
        assertTrue(canvas.time - paused < 1000);
        assertFalse(GameRunner.game().standState);
        assertFalse(ViewScale.getInstance().isMusicEnabled());
        assertSame(menu, GameRunner.screen());
    }
}
