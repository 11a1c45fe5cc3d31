import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LanguageTest {
    @Test
    public void choosingDeutschSwitchesTheLanguage() {
        GameRunner.startToMainMenu(null);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(EquipmentMenu.class);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(PlayScreen.class);
        assertEquals(10, SettingsSerializer.getPrimary());
        assertEquals(10, GameRunner.game().getChipView().selectedId);
    }
}
