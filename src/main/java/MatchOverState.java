/**
 * Runs one table step when the match ends. The step byte starts at -1, the first updateState moves
 * it to 0, and each flushPending runs one step. Step 0 sets the wallet's pending amount to the
 * local player's chips and then advances it when they are 0, passes the first scorer slot's item
 * id (or -1) when buffer.isSingle(), or settles it otherwise; it also clears the saved match slot
 * and waits 1000. Step 1 sends key -100 to the screen and parks in state 2. readFrom and writeTo
 * carry the step byte in saved games.
 */
public final class MatchOverState extends BaseController {

    public byte state;

    public MatchOverState(TableStateMachine owner) {
        super(owner);
        state = -1;
    }

    public final byte getKind() {
        return 10;
    }

    private void setState(byte s, int delay) {
        state = s;
        setStepDelay(delay);
    }

    private void setState(byte s) {
        setState(s, -1);
    }

    // Pays the match out to the bankroll, drops the saved match and goes back to the lobby.
    private void runState() {
        switch (state) {
            case 0:
                HoldemGame game = HoldemGame.getInstance2();
                Wallet wallet = game.getWallet();
                ActorBase local = context.rules.currentActor();
                wallet.pendingAmount = local.energy;
                if (local.energy == 0) {
                    wallet.advance();
                } else if (buffer.isSingle()) {
                    OpponentEntry opponent = buffer.scorer.slots[0];
                    wallet.choose(opponent == null ? -1 : opponent.itemId);
                } else {
                    wallet.settle();
                }
                game.getMatchManager().clearSlot();
                setState((byte) 1, 1000);
                break;

            case 1:
                controller.checkInput(-100);
                setState((byte) 2);
                break;

            default:
                break;
        }
    }

    public final void flushPending(int i, int j) {
        runState();
        super.flushPending(i, j);
    }

    public final void updateState() {
        if (state == -1) {
            setState((byte) 0);
        }
    }

    public final void onEnter() {
        setState((byte) -1);
    }

    public final void readFrom(PacketBuffer in) {
        state = in.readByte();
    }

    public final void writeTo(PacketBuffer out) {
        out.putByte(state);
    }
}
