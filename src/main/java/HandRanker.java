/**
 * Poker hand evaluator: best five of up to seven cards (card = suit << 4 | rank, rank 12 = ace).
 * The value holds the category in its low nibble (0 high card .. 9 royal flush) and the
 * tie-break ranks after it, most significant first, as NibbleCodec.compareNibbles reads them.
 */
public final class HandRanker {

    /**
     * Board cards fill the first boardSize slots and rank writes the two hole cards right after
     * them, so at most five board cards fit.
     */
    public byte[] cards;
    public int boardSize;

    public HandRanker() {
        cards = new byte[7];
        boardSize = 0;
    }

    public final void reset() {
        ByteMath.fillBytes(cards, 7);
        boardSize = 0;
    }

    public final void setBoard(final byte[] board, final int n) {
        ByteMath.copyBytes(board, cards, n);
        boardSize = n;
    }

    /**
     * Requires setBoard first. Each call overwrites the two hole slots, so one board can be ranked
     * against many hole pairs.
     */
    public final int rank(final byte[] hole) {
        cards[boardSize] = hole[0];
        cards[boardSize + 1] = hole[1];
        return compute(cards, boardSize + 2);
    }

    /**
     * Tallies rank counts, a rank mask per suit and an overall rank mask, then tests categories
     * strongest first and returns the first match. Negative card bytes are skipped as empty slots.
     */
    public final int compute(final byte[] hand, final int n) {
        int[] counts = new int[13];
        int[] suitMasks = new int[4];
        int rankMask = 0;
        for (int i = 0; i < n; i++) {
            byte card = hand[i];
            if (card < 0) {
                continue;
            }
            int r = NibbleUtil.lowNibble(card);
            counts[r]++;
            suitMasks[BitFieldUtil.highNibbleBits(card)] |= 1 << r;
            rankMask |= 1 << r;
        }

        int flushMask = 0;
        for (int s = 0; s < 4; s++) {
            // A suit with five or more cards is tested for a straight inside that suit: top 12 is
            // a royal flush, any other top a straight flush. Otherwise the mask is kept for the
            // plain flush test.
            if (bitCount(suitMasks[s]) >= 5) {
                flushMask = suitMasks[s];
                int top = straightTop(flushMask);
                if (top == 12) {
                    return pack(9, 12, 0);
                }
                if (top >= 0) {
                    return pack(8, top, 0);
                }
            }
        }

        int quads = highestWithCount(counts, 4, -1);
        if (quads >= 0) {
            return kickers(pack(7, quads, 0), counts, 1, 1, quads, -1);
        }

        int trips = highestWithCount(counts, 3, -1);
        if (trips >= 0) {
            // The pair may be a second set: with three 7s and three 5s the 5s serve as the pair.
            int pair = highestWithCount(counts, 2, trips);
            if (pair >= 0) {
                return pack(pack(6, trips, 0), pair, 1);
            }
        }

        // Reached only once straight flush, quads and full house are ruled out, so the five
        // highest flush-suit ranks fill slots 0 to 4.
        if (flushMask != 0) {
            int packed = 5;
            int index = 0;
            for (int r = 12; r >= 0 && index < 5; r--) {
                if ((flushMask & (1 << r)) != 0) {
                    packed = pack(packed, r, index);
                    index++;
                }
            }
            return packed;
        }

        // Uses ranks of all suits. A-2-3-4-5 scores top 3, below a six-high straight.
        int straight = straightTop(rankMask);
        if (straight >= 0) {
            return pack(4, straight, 0);
        }

        if (trips >= 0) {
            return kickers(pack(3, trips, 0), counts, 1, 2, trips, -1);
        }

        int high = highestWithCount(counts, 2, -1);
        if (high >= 0) {
            int low = highestWithCount(counts, 2, high);
            if (low >= 0) {
                // The kicker is the best rank other than the two pairs, so with kings, eights and
                // fours the fours can be the kicker.
                return kickers(pack(pack(2, high, 0), low, 1), counts, 2, 1, high, low);
            }
            return kickers(pack(1, high, 0), counts, 1, 3, high, -1);
        }

        // Category 0, so kickers fill slots 0 to 4. With fewer than five cards, fewer slots get
        // set.
        return kickers(0, counts, 0, 5, -1, -1);
    }

    // Draw class of a hole pair on a 3- or 4-card board (-1: nothing to draw to):
    // 0 pair or two overcards, 1 one overcard, 3 flush draw, 4/5 open straight draw with/without
    // a pair or overcard, 6/7 gutshot with/without a pair or overcard (6 also a set), 8 flush and
    // open straight draw, 9 made straight with a flush draw, 10 flush draw with a pair or two
    // overcards, 11 flush draw with a gutshot or one overcard.
    // includeMade: also classify hands already at a straight or better.
    public static byte classify(final byte h1, final byte h2, final byte[] board, final boolean includeMade, final int n) {
        if (n >= 5) {
            return -1;
        }
        byte[] hand = new byte[n + 2];
        ByteMath.copyBytes(board, hand, n);
        hand[n] = h1;
        hand[n + 1] = h2;
        HandRanker ranker = new HandRanker();
        int made = NibbleCodec.lowNibble(ranker.compute(hand, n + 2));
        // When the board alone reaches the same category, the hole cards add nothing. For example,
        // board 9-9-4 with hole A-K is a pair either way, so made becomes 0.
        if (made == NibbleCodec.lowNibble(ranker.compute(board, n))) {
            made = 0;
        }

        int boardMask = 0;
        int topBoard = -1;
        int[] suits = new int[4];
        for (int i = 0; i < n; i++) {
            int r = NibbleUtil.lowNibble(board[i]);
            boardMask |= 1 << r;
            if (r > topBoard) {
                topBoard = r;
            }
            suits[BitFieldUtil.highNibbleBits(board[i])]++;
        }
        int r1 = NibbleUtil.lowNibble(h1);
        int r2 = NibbleUtil.lowNibble(h2);
        int s1 = BitFieldUtil.highNibbleBits(h1);
        int s2 = BitFieldUtil.highNibbleBits(h2);
        suits[s1]++;
        suits[s2]++;
        // Needs exactly four of a hole card's suit. Five would already be a made flush.
        boolean flushDraw = suits[s1] == 4 || suits[s2] == 4;

        int overs = 0;
        if (r1 > topBoard) {
            overs++;
        }
        if (r2 > topBoard) {
            overs++;
        }

        // Straight or better gives -1, except a plain straight with a flush draw under
        // includeMade, which gives 9.
        if (made >= 4) {
            if (!includeMade || !flushDraw || made >= 5) {
                return -1;
            }
            return 9;
        }

        int allMask = boardMask | (1 << r1) | (1 << r2);
        // Counts absent ranks that complete a straight with the hole cards but not on the board
        // alone. For example, board ranks 3, 4, 11 with hole ranks 5, 6: rank 2 or 7 completes, so
        // straightDraw is 2 (open).
        int completing = 0;
        for (int r = 0; r < 13; r++) {
            if ((allMask & (1 << r)) == 0 && straightTop(allMask | (1 << r)) >= 0
                && straightTop(boardMask | (1 << r)) < 0) {
                completing++;
            }
        }
        int straightDraw = completing >= 2 ? 2 : completing;
        // Chooses 4 over 5 and 6 over 7: the hole cards improved the board or include an overcard.
        boolean extra = made >= 1 || overs > 0;

        if (flushDraw) {
            // Order matters: an open draw beats everything, and a gutshot or a lone overcard
            // without a made hand comes before a pair.
            if (straightDraw == 2) {
                return 8;
            }
            if (straightDraw == 1 || overs == 1 && made == 0) {
                return 11;
            }
            if (made >= 1 || overs == 2) {
                return 10;
            }
            return 3;
        }
        if (straightDraw == 2) {
            return (byte) (extra ? 4 : 5);
        }
        if (straightDraw == 1) {
            return (byte) (extra ? 6 : 7);
        }
        if (made == 3) {
            return 6;
        }
        if (made >= 1 || overs == 2) {
            return 0;
        }
        if (overs == 1) {
            return 1;
        }
        return -1;
    }

    // True when the board holds two or more cards of one suit, so a flush can still come.
    public static boolean hasFlushDraw(final byte[] board, final int n) {
        return n < 5 && countSuited(board, n) >= 2;
    }

    public static int countSuited(final byte[] board, final int n) {
        int[] suits = new int[4];
        int most = 0;
        for (int i = 0; i < n; i++) {
            int s = BitFieldUtil.highNibbleBits(board[i]);
            suits[s]++;
            if (suits[s] > most) {
                most = suits[s];
            }
        }
        return most;
    }

    private static int pack(final int packed, final int rank, final int index) {
        return NibbleCodec.setNibble((byte) rank, index, packed);
    }

    /**
     * Fills slots from index with the highest present ranks, skipping skipA and skipB (-1 skips
     * nothing), until wanted reaches 0 or ranks run out.
     */
    private static int kickers(int packed, final int[] counts, int index, int wanted, final int skipA, final int skipB) {
        for (int r = 12; r >= 0 && wanted > 0; r--) {
            if (counts[r] > 0 && r != skipA && r != skipB) {
                packed = pack(packed, r, index);
                index++;
                wanted--;
            }
        }
        return packed;
    }

    private static int highestWithCount(final int[] counts, final int atLeast, final int skip) {
        for (int r = 12; r >= 0; r--) {
            if (counts[r] >= atLeast && r != skip) {
                return r;
            }
        }
        return -1;
    }

    // Top rank of the best straight in a 13-bit rank mask (3 for A-2-3-4-5), or -1.
    private static int straightTop(final int mask) {
        for (int top = 12; top >= 4; top--) {
            // 31 is five set bits, so run spans ranks top-4 to top; top 12 checks bits 8–12.
            // Scanning down finds the best straight first.
            int run = 31 << (top - 4);
            if ((mask & run) == run) {
                return top;
            }
        }
        // The ace bit 12 plus bits 0–3.
        int wheel = (1 << 12) | 15;
        if ((mask & wheel) == wheel) {
            return 3;
        }
        return -1;
    }

    private static int bitCount(int mask) {
        int count = 0;
        while (mask != 0) {
            // Clears the lowest set bit each pass, so the loop runs once per set bit.
            mask &= mask - 1;
            count++;
        }
        return count;
    }
}
