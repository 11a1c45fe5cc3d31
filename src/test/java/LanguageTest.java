/*
 * Starts the game with a JAD that sets the language automatically, and checks which start-up
 * question comes first. It then picks a language from the main menu and checks that both the
 * stored setting and the live language table switch.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

public class LanguageTest {
    /**
     * Recorded in startGame, before any key answers that question.
     */
    private static Class<?> firstQuestion;

    /** The JAD asks for the phone's language, else English ("auto-en"); the test host's locale is none of them. */
    @BeforeClass
    public static void startGame() {
        // GameRunner.start has an effect only the first time it is called in a JVM, so this JAD
        // applies only when no earlier test class has started the game.
        GameRunner.start(new File("src/test/resources/auto-locale.jad").getAbsolutePath());
        GameRunner.waitFor("the first question", () -> GameRunner.screen() instanceof LanguageMenu
                || GameRunner.screen() instanceof SoundPrompt, 15000);
        firstQuestion = GameRunner.screen().getClass();
    }

    @Test
    public void autoLocaleStartsInItsLanguageWithoutAsking() {
        assertSame(SoundPrompt.class, firstQuestion);
    }

    @Test
    public void choosingDeutschSwitchesTheLanguage() {
        // The game is already running here, so this call only answers the remaining start-up
        // questions up to the main menu.
        GameRunner.startToMainMenu(null);
        // Three presses down and fire choose the fourth main-menu entry, the language menu.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(LanguageMenu.class);
        // One press down picks the second language in the list.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(MainMenu.class);
        // The saved setting and the language table both have to report the new choice, id 10.
        assertEquals(10, SettingsSerializer.getLanguage());
        assertEquals(10, GameRunner.game().getLanguageTable().selectedId);
    }
}
