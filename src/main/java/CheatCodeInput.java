/**
 * Collects digit keys typed after key 17 has been held, and toggles the stats entry whose code
 * the typed digits complete.
 */
public final class CheatCodeInput extends EventHandler {

    /**
     * Key codes typed since entry began, in order. Only the first digitCount slots count, and
     * cancel() starts each entry by setting digitCount back to 0 rather than clearing the array.
     */
    public int[] digits = null;
    public HandlerFrame panel;
    public int digitCount;
    /**
     * Holds either 0 or 17. handleKey sets it to 17 when key 17 is pressed from 0, and any key
     * release or finish() sets it back to 0.
     */
    public int mode;
    /**
     * Time added up by onEvent while key 17 stays held before entry starts. Reaching 3000 starts
     * entry.
     */
    public int holdTime;
    /**
     * Time since the last key press during entry. Reaching 3000 while key 17 is not held ends
     * entry.
     */
    public int idleTime;
    public boolean active;

    /**
     * Despite its name, this starts entry: after registerKeys(2) it sets active, empties the digit
     * buffer and restarts the idle timer.
     */
    private void cancel() {
        KeyBindings.registerKeys(2);
        this.active = true;
        this.digitCount = 0;
        this.idleTime = 0;
    }

    public CheatCodeInput() {
        this.mode = 0;
        this.panel = new HandlerFrame();
        this.panel.handler = this;
        this.digits = new int[18];
    }

    /**
     * Ends entry. Only if entry was active, registerKeys gets 0 when setting 14 equals 6 and 1
     * otherwise. In every case mode is reset and the panel is unregistered.
     */
    private void finish() {
        if (this.active) {
            this.active = false;
            int priorityState;
            if (HoldemGame.getInstance2().getSetting(14) == 6) {
                priorityState = 0;
            } else {
                priorityState = 1;
            }
            KeyBindings.registerKeys(priorityState);
        }
        this.mode = 0;
        this.panel.unregister();
    }

    private void onDigit(int keyCode) {
        boolean shouldFinish = true;
        // Only 17 to 26 count as digits, the ids KeyMapper.mapKey gives number keys 0 to 9. Any
        // other key ends entry.
        if (keyCode >= 17 && keyCode <= 26) {
            this.digits[this.digitCount++] = keyCode;
            CheatTable slots = HoldemGame.getInstance2().getCheatTable();
            for (int i = 0; i < 20; i++) {
                CheatCode buffer = slots.get(i);
                if (buffer != null) {
                    int match = CheatCodeInput.matchesPrefix(buffer, this.digits, this.digitCount);
                    // The first slot that matches completely wins. A paused entry resumes, any
                    // other is paused with the value typed after its code, and entry ends at once.
                    if (match == 2) {
                        if (buffer.paused) {
                            buffer.resume();
                        } else {
                            int intValue = CheatCodeInput.parseValue(buffer, this.digits, this.digitCount);
                            buffer.pause(intValue);
                        }
                        this.finish();
                        return;
                    }

                    // A partial match in any slot keeps entry open. If no slot matches even
                    // partly, the loop falls through and entry ends.
                    if (match == 1) {
                        shouldFinish = false;
                    }
                }
            }
        }

        if (shouldFinish) {
            this.finish();
        }
    }

    /** Returns 0 for a mismatch, 1 for a partial match and 2 for a complete code with its value digits. */
    private static int matchesPrefix(CheatCode buffer, int[] digits, int digitCount) {
        int[] values = buffer.values;
        int length = buffer.length;
        int offset = buffer.startIndex;
        // Only the code part is compared, and the last startIndex digits are the value. With
        // length 4 and startIndex 2, four matching digits give 1 and a sixth digit gives 2.
        int rangesize = RandomUtil.min(digitCount, length);

        for (int i = 0; i < rangesize; i++) {
            if (digits[i] != values[i]) {
                return 0;
            }
        }

        if (digitCount == length + offset) {
            return 2;
        }

        return 1;
    }

    /**
     * Reads the last startIndex typed digits as a decimal number, the first typed being most
     * significant. Digits converting to 1 then 2 give 12, and startIndex 0 gives 0.
     */
    private static int parseValue(CheatCode buffer, int[] digits, int digitCount) {
        int valueDigits = buffer.startIndex;
        int value = 0;
        for (int i = valueDigits - 1; i >= 0; i--) {
            value = GameUtil.keyToDigit(digits[digitCount - 1 - i]) + value * 10;
        }
        return value;
    }

    public final void onEvent(int event, int time) {
        if (this.mode == 17 && !this.active) {
            this.holdTime += time;
            if (this.holdTime >= 3000) {
                this.cancel();
                return;
            }
        } else if (this.mode == 17 || this.active) {
            if (this.mode != 17) {
                this.idleTime += time;
                if (this.idleTime >= 3000) {
                    this.finish();
                }
            }
        } else {
            this.panel.unregister();
            return;
        }
    }

    public final boolean handleKey(int keyCode, boolean released) {
        boolean result = false;
        // While entry is active, every press is consumed and returns true. Outside entry no key is
        // consumed.
        if (!released) {
            if (this.active) {
                this.idleTime = 0;
                this.onDigit(keyCode);
                result = true;
            } else if (keyCode == 17 && this.mode == 0) {
                this.mode = keyCode;
                this.holdTime = 0;
                this.panel.register();
            }
        } else {
            // Releasing any key ends a hold, so letting go of key 17 before 3000 never starts
            // entry.
            this.mode = 0;
        }

        return result;
    }
}
