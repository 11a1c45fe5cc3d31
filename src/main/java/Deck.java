/**
 * A 52-card deck kept as a ByteList of packed card bytes; shuffle() swaps each position with a
 * random later one and draw() returns the next card in order.
 */
public final class Deck {

    public int drawIndex;
    public ByteList cards;

    private void build() {
        this.drawIndex = 0;
        this.cards.clear();
        this.cards.setSize(52);

        for (int loop = 0; loop < 13; loop++) {
            for (int j = 0; j < 4; j++) {
                byte value = NibbleUtil.combineNibbles((byte) loop, BitFieldUtil.packBits((byte) j, (byte) 0));

                this.cards.setAt(value, loop * 4 + j);
            }
        }
    }

    public Deck() {
        this.cards = new ByteList();
        this.build();
    }

    public final void shuffle() {
        for (int i = 0; i < 52; i++) {
            int j = i + RandomUtil.randomShort((short) 0, (short) (52 - i - 1));

            byte card = this.cards.get(i);

            this.cards.setAt(this.cards.get(j), i);

            this.cards.setAt(card, j);
        }
    }

    public final byte draw() {
        byte card = this.cards.get(this.drawIndex++);
        return card;
    }

}
