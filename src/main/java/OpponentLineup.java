/**
 * Builds and saves the opponent lineup of up to eleven entries. assignSlots creates entries 0 to 9
 * for the current game mode and places the first ones on the board. fillEmpty moves further
 * entries into empty seats. writeSlots and loadFrom carry entries 0 to 9 across a save,
 * reattaching placed ones to their board slot. Entry 10 is created on demand by getSpecial and is
 * not written. Each entry's cost comes from mapKind of its code, and its slotType links it to a
 * seat.
 */
public final class OpponentLineup {
    public OpponentEntry[] slots = null;

    /**
     * Entries with item id -1 or lower, which writeSlots emits for empty positions, are dropped.
     * The others are attached to their seat when slotType is not -1; the byte cast means slot
     * types must fit in a byte.
     */
    public final void loadFrom(PacketBuffer buffer, Board timerField) {
        byte slotType;
        for (int i = 0; i < 10; i++) {
            slots[i] = new OpponentEntry(buffer);
            if (slots[i].itemId <= -1) {
                slots[i] = null;
                slots[i] = null;
            } else {
                slotType = (byte) (slots[i]).slotType;
                if (-1 != slotType) {
                    timerField.slotAt(slotType).attachSlot(slots[i]);
                }
            }
        }
    }

    public OpponentLineup() {
        slots = new OpponentEntry[11];
        for (int i = 0; i < 11; i++) {
            slots[i] = null;
        }
    }

    public final OpponentEntry getSpecial() {
        if (slots[10] == null) {
            slots[10] = new OpponentEntry(7, -1);
        }
        return slots[10];
    }

    /**
     * Starting code for agility levels 0 to 4; any other value starts at 0.
     */
    private static int baseSlot(int i) {
        switch (i) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 5;
            case 3:
                return 8;
            case 4:
                return 12;
            default:
                return 0;
        }
    }

    private static int rowSize(int mode) {
        return mode == 1 ? 6 : 9;
    }

    /**
     * Codes 0 to 17 fall into groups of three, so 7 gives 2. Codes 18 to 21 map to 3, 4, 6 and 7,
     * and anything else gives -1.
     */
    private static int mapKind(int i) {
        int result;
        switch (i) {
            case -1:
                result = -1;
                break;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                result = i / 3;
                break;
            case 18:
                result = 3;
                break;
            case 19:
                result = 4;
                break;
            case 20:
                result = 6;
                break;
            case 21:
                result = 7;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    /**
     * Tiers below 4 get code 18 plus the tier. Tier 4 and up gets 18 plus a random short in
     * category 1, and 21 otherwise.
     */
    private static int pickSlot(int tier, int category) {
        if (tier < 4) {
            return 18 + tier;
        }
        if (1 == category) {
            return 18 + RandomUtil.randomShort((short) 0, (short) 3);
        }
        return 21;
    }

    /**
     * Returns the last of positions 0 to 9 whose entry sits on the given seat, or -1.
     */
    private int indexOfCode(int code) {
        int index = -1;
        for (int i = 0; i < 10; i++) {
            if (slots[i] != null && slots[i].slotType == code) {
                index = i;
            }
        }
        return index;
    }

    public final void writeSlots(PacketBuffer buffer) {
        for (int i = 0; i < 10; i++) {
            if (slots[i] == null) {
                buffer.putInt(-1);
                buffer.putInt(-1);
                buffer.putInt(-1);
            } else {
                slots[i].write(buffer);
            }

        }

    }

    /**
     * Heads-up play uses the wallet's selected code once, clearing it, for a single entry in seat
     * 2. A special event gives seat i code 18 + i. Otherwise n consecutive codes from
     * baseSlot(agility) are shuffled with 3n random swaps, and pickSlot's code goes to position n
     * and may be swapped in. Entries are made for positions 0 to 9, and the first four go to seats
     * 2, 3, 0 and 1. Example: agility 1 in mode 1 gives codes 2 to 7, with 19 at position 6.
     */
    public final void assignSlots(Board timerField) {
        CharacterStats stats = HoldemGame.getInstance2().getCharacterStats();
        int mode = stats.mode;
        int agility = stats.agility;
        if (stats.isHeadsUp()) {
            Wallet wallet = HoldemGame.getInstance2().getWallet();
            int selected = wallet.selected;
            wallet.selected = -1;
            this.slots[0] = new OpponentEntry(mapKind(selected), selected);
            timerField.placeItem((byte) 2, BattleState.current2().timerCount(), this.slots[0]);
            this.slots[0].slotType = 2;
            timerField.slotAt((byte) 2).activate();
            return;
        } else if (stats.isSpecialEvent()) {
            int count = timerField.playerCount;

            for (int i = 0; i < count; i++) {
                int slotCode = 18 + i;
                this.slots[i] = new OpponentEntry(mapKind(slotCode), slotCode);
                timerField.placeItem((byte) i, BattleState.current2().timerCount(), this.slots[i]);
                this.slots[i].slotType = (byte) i;
            }

            return;
        } else {
            int start = baseSlot(agility);
            int n = rowSize(mode);
            int[] arr = new int[11];
            for (int i = 0; i < n; i++) {
                arr[i] = start + i;
            }

            int off = 1;
            // off becomes 4 here, lowering the swap positions' upper bound from n - 1 to n - 4, so
            // the row's tail is left out of the shuffle.
            if (4 == agility && stats.isTournament()) {
                off = 4;
            }

            for (int i = 0; i < n * 3; i++) {
                short j = RandomUtil.randomShort((short) 0, (short) (n - off));
                short k = RandomUtil.randomShort((short) 0, (short) (n - off));
                int temp = arr[j];
                arr[j] = arr[k];
                arr[k] = temp;
            }

            arr[n] = pickSlot(agility, mode);
            if (stats.isCashTable()) {
                if (RandomUtil.randomShort((short) 0, (short) 1) == 1) {
                    short i = RandomUtil.randomShort((short) 0, (short) (n - 1));
                    int temp = arr[n];
                    arr[n] = arr[i];
                    arr[i] = temp;
                }
            } else {
                // Outside cash tables the extra code is swapped off times with a position drawn
                // between n - 2 and n - 1.
                for (int i = 0; i < off; i++) {
                    short j = RandomUtil.randomShort((short) (n - 2), (short) (n - 1));
                    int temp = arr[n];
                    arr[n] = arr[j];
                    arr[j] = temp;
                }
            }

            byte[] codes = new byte[]{2, 3, 0, 1};
            int index = 0;

            for (int i = 0; i < 10; i++) {
                int slotCode = arr[i];
                this.slots[index] = new OpponentEntry(mapKind(slotCode), slotCode);
                // only the first four entries are placed on the board
                if (index <= 3) {
                    timerField.placeItem(codes[i], BattleState.current2().timerCount(), this.slots[index]);
                    this.slots[index].slotType = codes[i];
                }

                index++;
            }

        }
    }

    /**
     * Moves up to three further entries into empty seats (status 0), starting at entry 4 + 3 *
     * (tier - 2), so tier 3 starts at entry 7. An entry already linked to that seat is unlinked
     * first. Each filled seat is activated and its seat channel told to pause. The entries from
     * that start must already exist. The cards are then reshuffled and the battle state is
     * refreshed.
     */
    public final void fillEmpty(Board board, SeatPanels channels) {
        HoldemGame game = HoldemGame.getInstance2();

        BattleState battle = game.getMatchManager().store;
        int tier = game.getCharacterStats().tier;
        int placed = 4 + 3 * (tier - 2);
        int filled = 0;

        int total = game.getMatchManager().store.board.playerCount;


        for (int slot = 0; slot < total && filled < 3; slot++) {
            if (board.slotAt((byte) slot).status == 0) {
                int slotCode = indexOfCode(slot);
                if (slotCode != -1) {
                    slots[slotCode].slotType = -1;
                }
                board.placeItem((byte) slot, battle.timerCount(), this.slots[placed]);
                this.slots[placed].slotType = slot;
                board.slotAt((byte) slot).activate();
                channels.channelAt((byte) slot).pauseSoon();
                placed++;
                filled++;
            }
        }

        board.shuffleCards();
        HoldemGame.getInstance2().getMatchManager().store.updateAll();
    }
}
