/**
 * The local player's seat panel: the two hole cards, the turn and blind badge and the chip count.
 */
public final class LocalSeatPanel extends SeatPanel {

    public LocalSeatPanel(byte kind) {
        super(kind);
    }

    public final void setupLevel() {
        initLayout(128, 83);
        // The overlay is shown before the base set-up runs.
        overlay.setVisibleFlag(true);
        super.setupLevel();
    }

    // The local player always sees the own cards face up.
    public final void handleCommand(byte mode, boolean snapshot) {
        // Mode 1 always shows the cards face up here instead of going to the base.
        if (mode == 1) {
            showMode((byte) 0);
            return;
        }
        super.handleCommand(mode, snapshot);
    }

    public final void showResult(int chips) {
        drawFrame(chips);
    }

    public final void apply(ActionRecord action) {
        onEvent((byte) 0, action);
        // Shows the chips of the board's current actor, read after the event is applied.
        showResult(BattleState.current2().board.currentActor().energy);
    }

    public final void onEvent(ActorBase player) {
        showResult(player.energy);
    }
}
