/**
 * Cheat that stores the language id at table index idx, when idx is below count(), and then sends
 * key -97 to the command handler.
 */
public final class LanguageCheat extends CheatCode {

    public final void resume() {}

    public final void pause(int idx) {

        HoldemGame game = HoldemGame.getInstance2();

        if (idx < LanguageTable.count()) {
            SettingsSerializer.setLanguage(game.getLanguageTable().idAt(idx));
            game.getCommandHandler().handleKey(-97);
        }
    }
}
