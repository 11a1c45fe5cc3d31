/**
 * Keeps two save blocks, each with five state buffers, and moves game state between the active
 * block and the game's subsystems: activate writes one subsystem into its entry, and deactivate
 * reads it back. startRound keeps the block with the higher version as panels[0], drops the other,
 * and loads every subsystem from the kept block, so later calls work on panels[0] alone.
 */
public final class SaveStore {
    public SerialBlock[] panels = new SerialBlock[2];

    public SaveStore() {
        ShortString prefix = new ShortString(GameMidlet.newEmptyText().concat(ShortStringUtil.fromString("a")));
        panels[0] = new SerialBlock(prefix.concat(new ShortString(1)), buildStates(), 5);
        panels[1] = new SerialBlock(prefix.concat(new ShortString(2)), buildStates(), 5);
    }

    public final int startRound() {
        this.panels[0].isMode(0);
        this.panels[1].isMode(0);
        swapPanels();
        deactivateAll();
        return 3;
    }

    public final boolean checkReady() {
        return panels[0].isMode(1);
    }

    /**
     * Slots 1 and 2 both use entry 2, so entry 1 is never written here; slots outside 0 to 4 do
     * nothing.
     */
    public final void activate(int slot) {
        SerialBlock block = panels[0];
        HoldemGame game = HoldemGame.getInstance2();
        switch (slot) {
            case 0:
                game.getSettingsSerializer().writeSettings(block.entryAt(0));
                return;
            case 1:
            case 2:
                game.getCharacterStats().writeTo(block.entryAt(2));
                return;
            case 3:
                game.getWallet().writeState(block.entryAt(3));
                return;
            case 4:
                game.getSoundSettings().write(block.entryAt(4));
                break;
            default:
                break;
        }
    }

    public final void activateDefaults() {
        activate(0);
        activate(3);
        activate(4);
    }

    private void deactivate(int i) {
        SerialBlock block = panels[0];
        HoldemGame game = HoldemGame.getInstance2();
        switch (i) {
            case 0:
                game.getSettingsSerializer().readSettings(block.entryAt(0));
                return;
            case 1:
            case 2:
                game.getCharacterStats().readFrom(block.entryAt(2));
                return;
            case 3:
                game.getWallet().readState(block.entryAt(3));
                return;
            case 4:
                game.getSoundSettings().read(block.entryAt(4));
                break;
            default:
                break;
        }
    }

    /**
     * Slot 1 is skipped because it shares entry 2 with slot 2.
     */
    private void deactivateAll() {
        deactivate(0);
        deactivate(2);
        deactivate(3);
        deactivate(4);
    }

    public final PacketBuffer getSlotState(int slot) {
        return panels[0].entryAt(slot);
    }

    public final PacketBuffer peekSlotState(int slot) {
        return panels[0].entryAt(slot);
    }

    public final void clearPanels() {
        panels[0].refreshEntries();
    }

    /**
     * Index i holds the buffer for slot i, and each size sets that entry's capacity.
     */
    private PacketBuffer[] buildStates() {
        PacketBuffer[] states = new PacketBuffer[5];
        states[1] = new PacketBuffer(978);
        states[0] = new PacketBuffer(22);
        states[2] = new PacketBuffer(19);
        states[3] = new PacketBuffer(35);
        states[4] = new PacketBuffer(2);
        return states;
    }

    /**
     * On equal versions the current block stays. The kept block takes the other's bounds before
     * panels[1] is cleared.
     */
    private void swapPanels() {
        SerialBlock current = panels[0];
        SerialBlock incoming = panels[1];
        if (incoming.version > current.version) {
            incoming.setBounds(current.bounds);
            panels[0] = incoming;
            panels[1] = null;
        } else {
            current.setBounds(incoming.bounds);
            panels[1] = null;
        }
    }
}
