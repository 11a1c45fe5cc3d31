/**
 * Ordered queue of up to seven popup screens in a fixed array. insert adds at the front or back,
 * and pop takes from the front and shifts the rest down. clear releases every held screen before
 * emptying the array.
 */
public final class PopupQueue {

    public int count;
    public PopupScreen[] cards = null;

    public final void clear() {
        this.releaseAll();
        for (int i = 0; i < 7; i++) {
            this.cards[i] = null;
        }
        this.count = 0;
    }

    public PopupQueue() {
        this.cards = new PopupScreen[7];
        for (int i = 0; i < 7; i++) {
            this.cards[i] = null;
        }
    }

    public final void insert(PopupScreen screen, boolean atFront) {
        // When the queue is full, the new screen is dropped without notice.
        if (this.count + 1 <= 7) {
            if (atFront) {
                // Shifts from the back so no entry is overwritten before it moves.
                for (int i = this.count; i > 0; --i) {
                    this.cards[i] = this.cards[i - 1];
                }
                this.cards[0] = screen;
            } else {
                this.cards[this.count] = screen;
            }
            this.count++;
        }
    }

    public final PopupScreen pop() {
        PopupScreen first = this.cards[0];
        for (int i = 0; i < this.count - 1; i++) {
            this.cards[i] = this.cards[i + 1];
        }
        this.count--;
        // Nulls the vacated last slot so the array keeps no stale reference.
        this.cards[this.count] = null;
        return first;
    }

    public final boolean hasCards() {
        return this.count > 0;
    }

    public final boolean contains(PopupScreen screen) {
        for (int i = 0; i < this.count; i++) {
            if (this.cards[i] == screen) {
                return true;
            }
        }
        return false;
    }

    private void releaseAll() {
        for (int i = 0; i < this.count; i++) {
            if (this.cards[i] != null) {
                this.cards[i].release();
            }
        }
    }
}
