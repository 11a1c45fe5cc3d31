/**
 * Tracks the player's chip balance and the round flow around it. choose, advance and settle add
 * winnings according to the game mode and set phase. topUpBalance refills a balance that fell
 * below a floor taken from the peak balance, and refreshState then rerolls the bonus category and
 * the prompt flag. The value 6 marks no pending kind and no category. writeState and readState
 * save and restore every field in one fixed order, and readState keeps the defaults when the
 * buffer has never been written.
 */
public final class Wallet {
    /**
     * Percentage chance, against a roll from 0 to 99, that rollPrompt shows the prompt: 25 at
     * start and 5 after a special event.
     */
    public int timer;
    public int lastBalance;
    public int lastDelta;
    public boolean[] unlocked = null;
    public int balance = 500;
    public int peakBalance = 500;
    public int pendingKind;
    public boolean showPrompt;
    public int pendingAmount;
    public boolean bonusReady;
    public int phase;
    public int selected;
    public int category;

    private void refreshState() {
        rollCategory();
        rollPrompt();
    }

    /**
     * Starts at 500 chips with only unlock 0 open and no pending amount, category or selection.
     */
    public Wallet() {
        lastBalance = -1;
        this.pendingAmount = -1;
        pendingKind = 6;
        category = 6;
        phase = 0;
        selected = -1;
        timer = 25;
        this.unlocked = new boolean[5];
        for (int i = 0; i < 5; i++) {
            boolean[] flags = this.unlocked;
            int index = i;
            boolean value;
            if (i == 0) {
                value = true;
            } else {
                value = false;
            }
            flags[index] = value;
        }
    }

    /**
     * The prompt can show only when unlock 4's rate is affordable, and then only when the roll
     * falls below timer.
     */
    private void rollPrompt() {
        if (canAfford(4)) {
            boolean flag;
            if (RandomUtil.randomInt(0, 99) < timer) {
                flag = true;
            } else {
                flag = false;
            }
            showPrompt = flag;
            return;
        }
        showPrompt = false;
    }

    /**
     * A category the balance no longer covers is dropped. With no category set and the balance at
     * least category 0's rate, a ready bonus forces category 0 once. Otherwise a roll from 1 to
     * 100 is checked against consecutive bands whose widths come from lookupBonus for the balance
     * tier. Example: widths 40 and 30 give bands 1 to 40 and 41 to 70, so a roll of 55 picks tier
     * 1; a roll past every band leaves 6.
     */
    private void rollCategory() {
        if (category != 6 && balance < CharacterStats.lookupRate(category, 2)) {
            category = 6;
        }
        if (category == 6 && balance >= CharacterStats.lookupRate(0, 2)) {
            if (bonusReady) {
                category = 0;
                bonusReady = false;
                return;
            }
            short roll = RandomUtil.randomShort((short) 1, (short) 100);
            int cumulative = 1;
            for (int tier = 0; tier < 5 && category == 6; tier++) {
                int low = cumulative;
                cumulative += CharacterStats.lookupBonus(tier, tierIndex());
                if (roll >= low && roll < cumulative) {
                    category = tier;
                }
            }
        }
    }

    /**
     * The floor depends on the peak, not the current balance: a peak of 12,000 gives 5,000, and
     * any peak below 10,000 gives 500.
     */
    private int computeStep() {
        int step = 500;
        if (peakBalance >= 1000000) {
            step = 500000;
        } else if (peakBalance >= 100000) {
            step = 50000;
        } else if (peakBalance >= 10000) {
            step = 5000;
        } else if (peakBalance >= 1000) {
            step = 500;
        }
        return step;
    }

    /**
     * Balance is capped at 99,999,999. bonusReady is recomputed on every new peak, so it turns
     * true only when the peak first crosses 750, as from 600 to 800. A later, higher peak sets it
     * back to false.
     */
    public final void addBalance(int amount) {
        lastBalance = balance;
        this.lastDelta = amount;
        balance += amount;
        if (balance > 99999999) {
            balance = 99999999;
        }
        if (balance > peakBalance) {
            boolean flag;
            if (balance >= 750 && peakBalance < 750) {
                flag = true;
            } else {
                flag = false;
            }
            bonusReady = flag;
            peakBalance = balance;
        }
    }

    /**
     * Unlike addBalance, lastBalance takes the balance after the deduction and lastDelta is
     * cleared.
     */
    public final void spend(int amount) {
        balance -= amount;
        lastBalance = balance;
        lastDelta = 0;
    }

    public final void clearLast() {
        lastBalance = -1;
    }

    /**
     * Balance bands: 750 to 4,999 is 0, up to 24,999 is 1, up to 99,999 is 2, up to 349,999 is 3,
     * and 350,000 and up is 4; below 750 gives -1.
     */
    private int tierIndex() {
        int value = this.balance;
        int tier = -1;
        if (value >= 750 && value < 5000) {
            tier = 0;
        } else if (value >= 5000 && value < 25000) {
            tier = 1;
        } else if (value >= 25000 && value < 100000) {
            tier = 2;
        } else if (value >= 100000 && value < 350000) {
            tier = 3;
        } else if (value >= 350000) {
            tier = 4;
        }
        return tier;
    }

    public final void clearPending() {
        pendingAmount = -1;
    }

    public final int takeDelta() {
        int delta = this.lastDelta;
        this.lastDelta = 0;
        return delta;
    }

    public final boolean isCategory(int i) {
        if (i == category) {
            return true;
        }
        return false;
    }

    public final void resetCategory() {
        category = 6;
    }

    public final boolean canAfford(int i) {
        if (balance >= CharacterStats.lookupRate(i, 1)) {
            return true;
        }
        return false;
    }

    public final boolean isUnlocked(int i) {
        return unlocked[i];
    }

    public final void resetPhase() {
        phase = 0;
    }

    /**
     * phase is set to 4 before the top-up, so a refill turns it into 7. In a tournament the
     * pending kind's base payout is added unless it is 6; at a cash table a set pending amount is
     * added.
     */
    public final void settle() {
        int strength;
        CharacterStats stats = HoldemGame.getInstance2().getCharacterStats();
        if (stats.isTournament()) {
            strength = pendingKind;
            if (strength != 6) {
                addBalance(CharacterStats.lookupBase(stats.skill, strength));
            }
        } else if (stats.isCashTable() && pendingAmount > -1) {
            addBalance(pendingAmount);
        }
        phase = 4;
        topUpBalance();
        refreshState();
        clearPending();
        pendingKind = 6;
    }

    /**
     * Checks the unlock's rate against the balance but deducts nothing.
     */
    public final boolean tryUnlock(int i) {
        boolean result = false;
        if (!unlocked[i] && balance >= CharacterStats.lookupRate(i, 1)) {
            unlocked[i] = true;
            result = true;
        }
        return result;
    }

    /**
     * In a tournament at tier 3, a board value sets the pending kind, its payout is added now, and
     * phase becomes 2. Other tournament tiers move to phase 3, which a top-up turns into 6.
     */
    public final void advance() {
        CharacterStats stats;
        HoldemGame game = HoldemGame.getInstance2();
        stats = game.getCharacterStats();
        if (stats.isTournament()) {
            if (stats.tier == 3) {
                pendingKind = (game.getMatchManager().store.board.pickValue());
                addBalance(CharacterStats.lookupBase(stats.skill, pendingKind));
                phase = 2;
            } else {
                phase = 3;
            }
        }
        clearPending();
        topUpBalance();
        refreshState();
    }

    /**
     * A special event adds 1,000,000, subject to the cap, and lowers the prompt chance to 5. A
     * tournament pays kind 0 and enters phase 1; otherwise a set pending amount is added. The
     * choice is kept as selected except in heads-up or special-event play.
     */
    public final void choose(int choice) {
        HoldemGame game = HoldemGame.getInstance2();
        CharacterStats stats = game.getCharacterStats();
        if (stats.isSpecialEvent()) {
            addBalance(1000000);
            game.getWallet().resetTimer();
        } else if (stats.isTournament()) {
            pendingKind = 0;
            addBalance(CharacterStats.lookupBase(stats.skill, 0));
            phase = 1;
        } else if (pendingAmount > -1) {
            addBalance(pendingAmount);
        }
        if (!stats.isHeadsUp() && !stats.isSpecialEvent()) {
            this.selected = choice;
        }
        refreshState();
    }

    /**
     * Only tournaments clear the pending amount; at tier 3 the pending kind is also drawn from the
     * board.
     */
    public final void pickCategory() {
        HoldemGame game = HoldemGame.getInstance2();
        if (game.getCharacterStats().isTournament()) {
            pendingKind = 6;
            if (game.getCharacterStats().tier == 3) {
                pendingKind = BattleState.current2().board.pickValue();
            }
            clearPending();
            return;
        }
        pendingKind = 6;
    }

    private boolean phaseIs(int i) {
        if (phase == i) {
            return true;
        }
        return false;
    }

    public static void grantSmallReward() {
        HoldemGame.getInstance2().getCharacterStats().setPhase(5);
    }

    /**
     * Needs a selected choice and a balance of at least the rate for the current skill.
     */
    public final boolean canSettle() {
        CharacterStats stats = HoldemGame.getInstance2().getCharacterStats();
        if (selected != -1 && balance >= CharacterStats.lookupRate(stats.skill, 0)) {
            return true;
        }
        return false;
    }

    public final void clearPrompt() {
        showPrompt = false;
    }

    /**
     * lastDelta receives the whole new balance, not the difference: with a peak of 12,000 and a
     * balance of 3,000, both become 5,000. Phases 3 and 4 become 6 and 7, and any other phase
     * becomes 5.
     */
    private void topUpBalance() {
        if (balance < computeStep()) {
            balance = computeStep();
            lastDelta = balance;
            if (phaseIs(3)) {
                phase = 6;
                return;
            } else if (phaseIs(4)) {
                phase = 7;
                return;
            } else {
                phase = 5;
                return;
            }
        }
    }

    private void resetTimer() {
        timer = 5;
    }

    /**
     * Fields are read in exactly writeState's order; pending kind, category, phase and selected
     * travel as single bytes.
     */
    public final void readState(PacketBuffer buffer) {
        if (buffer.flagged) {
            balance = buffer.readInt();
            peakBalance = buffer.readInt();
            lastBalance = buffer.readInt();
            lastDelta = buffer.readInt();
            this.pendingAmount = buffer.readInt();
            pendingKind = buffer.readByte();
            category = buffer.readByte();
            phase = buffer.readByte();
            selected = buffer.readByte();
            timer = buffer.readInt();
            showPrompt = buffer.readBool();
            bonusReady = buffer.readBool();
            for (int i = 0; i < 5; i++) {
                unlocked[i] = buffer.readBool();
            }
        }
    }

    public final void writeState(PacketBuffer buffer) {
        buffer.putInt(balance);
        buffer.putInt(peakBalance);
        buffer.putInt(lastBalance);
        buffer.putInt(lastDelta);
        buffer.putInt(this.pendingAmount);
        buffer.putByte((byte) pendingKind);
        buffer.putByte((byte) category);
        buffer.putByte((byte) phase);
        buffer.putByte((byte) selected);
        buffer.putInt(timer);
        buffer.putBool(showPrompt);
        buffer.putBool(bonusReady);
        for (int i = 0; i < 5; i++) {
            buffer.putBool(unlocked[i]);
        }
        // The flag marks the buffer as holding saved data, which readState needs before it reads.
        buffer.setFlag(true);
    }
}
