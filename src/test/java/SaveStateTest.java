/*
 * Each test writes known values onto the live objects and saves on the game thread. It then
 * overwrites those values and calls restart, so only a load from the stores can bring the saved
 * values back. The damaged-record test saves twice, corrupts the newer record and expects the
 * first save's values. The match test leaves a hand in play and checks that the reloaded match
 * serialises to the same bytes. It then declines to continue and checks that a fresh load no
 * longer finds a flagged match.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Progress kept in the record stores "a1"/"a2": settings and bankroll, a match left at the table, and a damaged
 * record being ignored. A next start of the MIDlet is played by a fresh SaveStore loading the stores, as
 * StartupSequence does at start-up.
 */
public class SaveStateTest {

    @BeforeClass
    public static void startGame() {
        GameRunner.start(null);
    }

    /** What the MIDlet does at its next start: a new SaveStore reads both stores into the live objects. */
    private static SaveStore restart() {
        // The load runs on the game thread, and the new SaveStore is put into game().reg, so later
        // saveState and getSaveStore calls use it.
        final SaveStore menu = new SaveStore();
        GameRunner.onGameThread(() -> {
            menu.startRound();
            GameRunner.game().reg.saveStore = menu;
        });
        return menu;
    }

    private static void setProgress(final boolean sound, final boolean vibration, final int balance,
            final boolean unlocked) {
        // All writes go through the game thread, so they do not interleave with the running
        // MIDlet's own updates.
        GameRunner.onGameThread(() -> {
            SettingsSerializer.setSoundOn(sound);
            SettingsSerializer.setVibrationOn(vibration);
            Wallet wallet = GameRunner.game().getWallet();
            wallet.balance = balance;
            wallet.unlocked[3] = unlocked;
        });
    }

    private static void assertProgress(final boolean sound, final boolean vibration, final int balance,
            final boolean unlocked) {
        assertEquals(sound, SettingsSerializer.isSoundOn());
        assertEquals(vibration, SettingsSerializer.isVibrationOn());
        assertEquals(balance, GameRunner.game().getWallet().balance);
        assertEquals(unlocked, GameRunner.game().getWallet().unlocked[3]);
    }

    @Test
    public void settingsCareerAndBankrollOutliveARestart() {
        setProgress(false, true, 1234, true);
        GameRunner.onGameThread(() -> GameRunner.game().saveState());
        setProgress(true, false, 7, false);
        restart();
        assertProgress(false, true, 1234, true);
    }

    @Test
    public void musicLevelOutlivesARestart() {
        final SoundPlayer channel = GameRunner.game().getSoundController().channel.store;
        GameRunner.onGameThread(() -> {
            // 102 is saved while 255 is left in memory, so reading 102 after restart shows the
            // volume came from the store.
            channel.volume = 102;
            GameRunner.game().saveState();
            channel.volume = 255;
        });
        restart();
        assertEquals(102, channel.volume);
    }

    @Test
    public void damagedRecordIsIgnored() throws Exception {
        setProgress(true, false, 2222, false);
        GameRunner.onGameThread(() -> GameRunner.game().saveState());
        SaveStore menu = restart();
        setProgress(false, true, 3333, true);
        GameRunner.onGameThread(() -> GameRunner.game().saveState());
        // The test takes the name held in panels[0].bounds, read after the second save, as the
        // store that received that newer save.
        String newer = ShortStringUtil.toText(menu.panels[0].bounds);

        RecordStore store = RecordStore.openRecordStore(newer, false);
        // Record ids are handed out in increasing order, so the newest record's id is one below
        // the next id.
        int id = store.getNextRecordID() - 1;
        byte[] data = store.getRecord(id);
        // XOR with 0x55 flips four bits of the final byte, so the record no longer matches what
        // was written; restart must then pass over it.
        data[data.length - 1] ^= 0x55;
        store.setRecord(id, data, 0, data.length);
        store.closeRecordStore();

        restart();
        assertProgress(true, false, 2222, false);
    }

    @Test
    public void leftMatchContinuesAfterARestart() {
        GameRunner.onGameThread(() -> {
            CharacterStats stats = GameRunner.game().getCharacterStats();
            // The phase and the four stats are set before handleKey(-86), which takes the game to
            // a table.
            stats.setPhase(1);
            stats.skill = 0;
            stats.agility = 0;
            stats.tier = 0;
            stats.strength = 0;
            GameRunner.game().getCommandHandler().handleKey(-86);
        });
        GameRunner.waitForScreen(GameScreen.class);
        // Leaving only after handStage passes 1 makes the saved match hold a hand in progress.
        GameRunner.waitFor("a hand under way", () -> BattleState.current2().handStage > 1, 20000);

        leaveTheTable();
        MatchManager match = GameRunner.game().getMatchManager();
        PacketBuffer saved = GameRunner.game().getSaveStore().getSlotState(CharacterStats.getDefaultValue());
        assertTrue(saved.flagged);
        final byte[] left = saved.data.clone();
        assertEquals(1, left[0]);
        final int chips = match.store.board.slotAt((byte) 0).energy;
        final byte phase = match.store.handStage;

        SaveStore menu = restart();
        assertTrue(menu.getSlotState(CharacterStats.getDefaultValue()).flagged);
        // A one-element array lets the lambda hand the bytes built on the game thread back to the
        // test thread.
        final byte[][] again = new byte[1][];
        GameRunner.onGameThread(() -> {
            GameRunner.game().getCommandHandler().handleKey(-93);
            // The buffer is filled in the order being compared against: mode byte, tier byte, then
            // store and bank; equal bytes show the restart restored exactly what was left.
            PacketBuffer pb = new PacketBuffer(978);
            pb.putByte((byte) match.holder.mode);
            pb.putByte((byte) match.holder.tier);
            match.store.save(pb);
            match.bank.save(pb);
            again[0] = pb.data;
        });
        assertArrayEquals(left, again[0]);
        GameRunner.waitForScreen(GameScreen.class);
        assertEquals(chips, match.store.board.slotAt((byte) 0).energy);
        assertEquals(phase, match.store.handStage);

        leaveTheTable();
        // After leaving a second time, fire raises the continue question; RIGHT then FIRE picks
        // the answer that leads to the venue menu, after which the saved slot must no longer be
        // flagged.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitFor("the continue question", () -> GameRunner.screen().hasWork(), 5000);
        GameRunner.sleep(500);
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(VenueMenu.class);
        GameRunner.onGameThread(() -> GameRunner.game().saveState());
        assertFalse(restart().getSlotState(CharacterStats.getDefaultValue()).flagged);
    }

    /** The table's menu soft key, then "Leave the table", back to the main menu. */
    private static void leaveTheTable() {
        // The soft key is pressed again on every poll of the wait until the pause menu shows, for
        // at most 20 seconds.
        GameRunner.waitFor("the game menu", () -> {
            GameRunner.press(GameRunner.RIGHT_SOFT);
            return GameRunner.screen() instanceof PauseMenu;
        }, 20000);
        GameRunner.waitForScreen(PauseMenu.class);
        // Three DOWN presses from the first entry reach the fourth item.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.waitForScreen(MainMenu.class);
    }
}
