/**
 * Estimates how strong each seat's hand is against every possible two-card opponent holding, round
 * by round, doing the work in time-limited slices through onEvent. startHand resets the seats and
 * records five board cards, and dealHand exposes round + 3 of them. Phase 0 then fills the equity
 * table with the ranker's value for every pair of unseen cards. evaluateSeat ranks one seat's hole
 * cards, and phase 1 tallies wins, losses and ties against the table. scoreCurrentSeat stores the
 * result and nextSeat moves on. The seat index, round, phase and resume position carry over
 * between calls, and phase 2 means idle.
 */
public final class EquityCalculator extends ObserverBase
{
    public byte hand[];
    public byte board[];
    public ByteList remainingCards;
    public ByteList opponentCards;
    public HandRanker ranker;
    /**
     * Indexed by ByteMath.encode of both cards and filled symmetrically, so either card order
     * finds the same ranker value.
     */
    public int equity[][] = new int[52][52];
    public SeatList handList;
    public int boardSize;
    public int seatRank;
    /**
     * Outer loop index to resume from when a slice runs out of time.
     */
    public short currentHand;
    public int value;
    /**
     * Index of the seat being evaluated; -1 when no evaluation is running.
     */
    public short thread;
    /**
     * ticks, count and value tally the current seat's wins, losses and ties in phase 1.
     */
    public int ticks;
    public int count;
    /**
     * Seat where each round's pass starts and ends.
     */
    public short dealer;
    /**
     * 0 builds the equity table, 1 compares one seat, 2 idles.
     */
    public byte phase;
    /**
     * 0 to 2 selects how many board cards are used (3, 4 or 5); -1 before startHand.
     */
    public byte round;
    /**
     * Highest low nibble of any pair rank seen in the table during round 2.
     */
    public byte bestRank;
    /**
     * Milliseconds allowed per onEvent slice; 0 removes the limit, so a phase finishes in one
     * call.
     */
    public int timeBudget;

    public final void setHandList(SeatList beans)
    {
        handList.copyFrom(beans);
    }

    public EquityCalculator()
    {
        hand = null;
        board = null;
        timeBudget = 100;
        thread = -1;
        dealer = -1;
        phase = 2;
        round = -1;
        bestRank = 0;
        handList = new SeatList();
        remainingCards = new ByteList();
        opponentCards = new ByteList();
        ranker = new HandRanker();
        board = new byte[5];
        hand = new byte[5];
        ByteMath.fillBytes(board, 5);
        ByteMath.fillBytes(hand, 5);
    }

    /**
     * Expects deal to hold at least 5 cards and handList to be filled; seats with status 0 are
     * marked out of play and skipped in phase 1.
     */
    public final void startHand(byte deal[], int dealerPos)
    {
        for(int idx = 0; idx < handList.size(); idx++)
        {
            Seat player = handList.get(idx);
            player.inPlay = player.status != 0;
            player.setFlag((byte)0, false);
            player.setFlag((byte)1, false);
            player.setFlag((byte)2, false);
        }

        ByteMath.copyBytes(deal, hand, 5);
        dealer = (short)dealerPos;
        // The dealer is evaluated first, through the evaluateSeat call at the end of phase 0.
        thread = dealer;
        round = 0;
        bestRank = 0;
        dealHand();
    }

    /**
     * Orders the two cards with ByteMath.compare so the first is not below the second, then
     * matches rank nibbles and suitedness against tiers 0 (strongest) to 16. Tests run in order
     * and the first hit wins, so two 12s return 0, while 12 with 11 returns 1 when suited and 3
     * otherwise.
     */
    public static byte rankHand(byte h[])
    {
        byte h1 = h[0];
        byte h2 = h[1];
        if(ByteMath.compare(h1, h2) < 0)
        {
            byte temp = h1;
            h1 = h2;
            h2 = temp;
        }
        byte r1 = NibbleUtil.lowNibble(h1);
        byte r2 = NibbleUtil.lowNibble(h2);
        boolean suited = BitFieldUtil.highNibbleBits(h1) == BitFieldUtil.highNibbleBits(h2);
        if(r1 == 12 && r2 == 12 || r1 == 11 && r2 == 11)
            return 0;
        if(r1 == 10 && r2 == 10 || r1 == 9 && r2 == 9 || r1 == 12 && r2 == 11 && suited)
            return 1;
        if(r1 == 8 && r2 == 8 || r1 == 12 && r2 == 10 && suited)
            return 2;
        if(r1 == 12 && r2 == 9 && suited || r1 == 11 && r2 == 10 && suited || r1 == 12 && r2 == 11)
            return 3;
        if(r1 == 7 && r2 == 7 || r1 == 9 && r2 == 8 && suited || r1 == 10 && r2 == 9 && suited)
            return 4;
        if(r1 == 11 && r2 == 9 && suited || r1 == 12 && r2 == 8 && suited || r1 == 12 && r2 == 10)
            return 5;
        if(r1 == 8 && r2 == 7 && suited || r1 == 11 && r2 == 10 || r1 == 6 && r2 == 6 || r1 == 10 && r2 == 8 && suited)
            return 6;
        if(r1 == 7 && r2 == 6 && suited || r1 == 9 && r2 == 7 && suited || r1 == 12 && r2 == 9 || r1 == 11 && r2 == 8 && suited)
            return 7;
        if(r1 == 5 && r2 == 5 || r1 == 6 && r2 == 5 && suited || r1 == 10 && r2 == 7 && suited || r1 == 8 && r2 == 6 && suited || r1 == 11 && r2 == 9)
            return 8;
        // Clauses that test only r1 and suited catch any remaining suited hand led by that rank,
        // since every combination listed above has already returned.
        if(r1 == 10 && r2 == 9 || r1 == 9 && r2 == 8 || r1 == 5 && r2 == 4 && suited || r1 == 7 && r2 == 5 && suited || r1 == 12 && suited || r1 == 4 && r2 == 3 && suited)
            return 9;
        if(r1 == 4 && r2 == 4 || r1 == 12 && r2 == 8 || r1 == 3 && r2 == 3 || r1 == 6 && r2 == 4 && suited || r1 == 11 && r2 == 8)
            return 10;
        if(r1 == 10 && r2 == 8 || r1 == 3 && r2 == 2 && suited || r1 == 11 && r2 == 7 && suited || r1 == 9 && r2 == 6 && suited || r1 == 5 && r2 == 3 && suited)
            return 11;
        if(r1 == 2 && r2 == 2 || r1 == 9 && r2 == 7 || r1 == 4 && r2 == 2 && suited || r1 == 8 && r2 == 7 || r1 == 3 && r2 == 1 && suited || r1 == 1 && r2 == 1)
            return 12;
        if(r1 == 7 && r2 == 6 || r1 == 2 && r2 == 1 && suited || r1 == 0 && r2 == 0 || r1 == 11 && suited || r1 == 8 && r2 == 5 && suited || r1 == 10 && r2 == 6 && suited)
            return 13;
        if(r1 == 6 && r2 == 5 || r1 == 12 && r2 == 7 || r1 == 10 && r2 == 7 || r1 == 5 && r2 == 4 || r1 == 2 && r2 == 0 && suited || r1 == 1 && r2 == 0 && suited || r1 == 7 && r2 == 4 && suited)
            return 14;
        // Any hand not matched here or above returns 16.
        if(r1 == 6 && r2 == 3 && suited || r1 == 9 && r2 == 6 || r1 == 9 && r2 == 5 && suited || r1 == 4 && r2 == 3 || r1 == 3 && r2 == 2 || r1 == 5 && r2 == 2 && suited || r1 == 11 && r2 == 7 || r1 == 8 && r2 == 6)
            return 15;
        else
            return 16;
    }

    public final void resetAll()
    {
        handList.clear();
        unregister();
    }

    private void dealHand()
    {
        // A fresh deck loses the board cards in use: round 0 uses 3, round 1 uses 4 and round 2
        // uses all 5.
        Deck deck = new Deck();
        remainingCards.copyFrom(deck.cards);
        ByteMath.fillBytes(board, 5);
        boardSize = 0;
        for(int j = 0; j < round + 3; j++)
        {
            remainingCards.remove(hand[j]);
            board[boardSize] = hand[j];
            boardSize++;
        }

        // Resetting currentHand and setting phase 0 makes the next onEvent rebuild the equity
        // table for the new board.
        currentHand = 0;
        ranker.reset();
        ranker.setBoard(board, boardSize);
        phase = 0;
    }

    private void evaluateSeat()
    {
        ActorBase actor = handList.get(thread);
        // The seat's two hole cards are read from flags[0] and flags[1] and removed from the
        // opponent pool, so no opponent pair can share them.
        byte seatHand[] = actor.flags;
        opponentCards.copyFrom(remainingCards);
        opponentCards.remove(seatHand[0]);
        opponentCards.remove(seatHand[1]);
        ranker.reset();
        ranker.setBoard(board, boardSize);
        seatRank = ranker.rank(actor.flags);
        // Counters and the resume index start over for each seat.
        ticks = 0;
        value = 0;
        count = 0;
        currentHand = 0;
    }

    private void scoreCurrentSeat()
    {
        Seat player = handList.get(thread);
        // Values are fixed-point with 8 fractional bits. tiedScore is wins + ties and the first
        // scaleDivide operand is wins + ties + losses, so 600 wins, 50 ties and 300 losses pass
        // 950 and 650, each shifted left by 8.
        int rankScore = IntOps.shiftLeft(ticks, 8);
        int tiedScore = IntOps.add(IntOps.shiftLeft(value, 8), rankScore);
        rankScore = IntOps.shiftLeft(ticks, 8);
        int lostScore = IntOps.add(IntOps.shiftLeft(count, 8), rankScore);
        int rank = IntOps.scaleDivide(IntOps.add(IntOps.shiftLeft(value, 8), lostScore), 8, tiedScore);
        player.setRank(rank, round);
        // Rounds 0 and 1 get a draw-based score; round 2 stores -1 in fixed point.
        if(round < 2)
            scoreDraws();
        else
            player.setScore(IntOps.shiftLeft(-1, 8), round);
        player.setRoundIndex(round);
    }

    // Work is spread over several calls; each call stops once timeBudget ms have passed.
    public final void onEvent(int evtType, int evtData)
    {
        // The start time bounds this slice; each phase checks it after every pass of its outer
        // loop.
        int startTime = (int)GameMidlet.currentTimeMillis();
        switch(phase)
        {
        case 0:
            // Phase 0: with n unseen cards this ranks n(n-1)/2 pairs, e.g. 1176 for 49 cards, and
            // stores each value in both orders.
            byte pair[] = new byte[2];
            for(int j = currentHand; j < remainingCards.size; j++)
            {
                byte c1 = remainingCards.get(j);
                pair[0] = c1;
                for(int k = j + 1; k < remainingCards.size; k++)
                {
                    byte c2 = remainingCards.get(k);
                    pair[1] = c2;
                    int handRank = ranker.rank(pair);
                    short i1 = ByteMath.encode(c1);
                    short i2 = ByteMath.encode(c2);
                    equity[i1][i2] = handRank;
                    equity[i2][i1] = handRank;
                    // bestRank is tracked only in round 2, when all five board cards are in use.
                    if(round == 2)
                    {
                        byte r = NibbleCodec.lowNibble(handRank);
                        if(r > bestRank)
                            bestRank = r;
                    }
                }

                // On timeout the next outer index is stored and the call returns. The inner loop
                // always finishes its row first, so no pair is skipped or ranked twice.
                if((int)GameMidlet.currentTimeMillis() - startTime > timeBudget && timeBudget != 0)
                {
                    currentHand = (short)(j + 1);
                    return;
                }
            }

            // The table is complete: prepare the seat at thread and move to phase 1.
            evaluateSeat();
            phase = 1;
            break;

        case 1:
            // Seats out of play get no comparison and no score.
            if(!handList.get(thread).inPlay)
            {
                nextSeat();
                break;
            }
            for(int j = currentHand; j < opponentCards.size; j++)
            {
                byte c1 = opponentCards.get(j);
                for(int k = j + 1; k < opponentCards.size; k++)
                {
                    byte c2 = opponentCards.get(k);
                    short i1 = ByteMath.encode(c1);
                    short i2 = ByteMath.encode(c2);
                    // A positive comparison of the seat's rank with the opponent pair's table
                    // value counts a win in ticks, a negative one a loss in count, and an equal
                    // one a tie in value.
                    int comp = NibbleCodec.compareNibbles(seatRank, equity[i1][i2]);
                    if(comp > 0)
                        ticks++;
                    else
                    if(comp < 0)
                        count++;
                    else
                        value++;
                }

                if((int)GameMidlet.currentTimeMillis() - startTime > timeBudget && timeBudget != 0)
                {
                    currentHand = (short)(j + 1);
                    return;
                }
            }

            // Reached only once every pair has been compared, whether in this call or across
            // earlier ones.
            scoreCurrentSeat();
            nextSeat();
            break;

        case 2:
            break;
        }
    }

    private void nextSeat()
    {
        // Seats are visited in order, wrapping at the list size, and returning to the dealer ends
        // the round; with 4 seats and dealer 1 the order is 1, 2, 3, 0.
        thread = (short)((thread + 1) % handList.size());
        if(thread == dealer)
        {
            // After round 2 the calculator stops: thread becomes -1 and phase 2 makes onEvent do
            // nothing.
            if(round < 2)
            {
                round++;
                dealHand();
            } else
            {
                thread = -1;
                phase = 2;
            }
        } else
        {
            evaluateSeat();
            phase = 1;
        }
    }

    private void scoreDraws()
    {
        Seat player = handList.get(thread);
        byte seatHand[] = player.flags;
        // classify returns a category for the hole cards against the board. Categories 0 to 11 get
        // a fixed-point base value that is higher in round 0 than in later rounds, and
        // board-texture tests then adjust it.
        byte rank = HandRanker.classify(seatHand[0], seatHand[1], board, false, boardSize);
        int result = IntOps.zeroValue();
        switch(rank)
        {
        case 0:
            if(round == 0)
            {
                result = IntOps.shiftLeft(19, 8);
            } else
            {
                result = IntOps.shiftLeft(10, 8);
            }
            break;

        case 1:
            if(round == 0)
            {
                result = IntOps.shiftLeft(14, 8);
            } else
            {
                result = IntOps.shiftLeft(5, 8);
            }
            break;

        case 2:
            if(round == 0)
            {
                result = IntOps.shiftLeft(48, 8);
            } else
            {
                result = IntOps.shiftLeft(30, 8);
            }
            // A flush draw on the board applies an adjustment of 5 through IntOps.subtract.
            if(HandRanker.hasFlushDraw(board, boardSize))
            {
                result = IntOps.subtract(IntOps.shiftLeft(5, 8), result);
            }
            break;

        case 3:
            if(round == 0)
            {
                result = IntOps.shiftLeft(44, 8);
            } else
            {
                result = IntOps.shiftLeft(25, 8);
            }
            if(HandRanker.hasFlushDraw(board, boardSize))
            {
                result = IntOps.subtract(IntOps.shiftLeft(5, 8), result);
            }
            break;

        case 4:
        {
            // The suited count decides the adjustment: in round 0 only a count of 3 adjusts by 10,
            // while later rounds adjust by 10 for 4 and by 5 for 3.
            int differents = HandRanker.countSuited(board, boardSize);
            if(round == 0)
            {
                result = IntOps.shiftLeft(45, 8);
                if(differents == 3)
                {
                    result = IntOps.subtract(IntOps.shiftLeft(10, 8), result);
                }
            } else
            {
                result = IntOps.shiftLeft(25, 8);
                if(differents == 4)
                {
                    result = IntOps.subtract(IntOps.shiftLeft(10, 8), result);
                } else
                if(differents == 3)
                {
                    result = IntOps.subtract(IntOps.shiftLeft(5, 8), result);
                }
            }
            break;
        }

        case 5:
        {
            int differents = HandRanker.countSuited(board, boardSize);
            if(round == 0)
            {
                result = IntOps.shiftLeft(38, 8);
                if(differents == 3)
                {
                    result = IntOps.subtract(IntOps.shiftLeft(8, 8), result);
                }
            } else
            {
                result = IntOps.shiftLeft(22, 8);
                if(differents >= 3)
                {
                    result = IntOps.subtract(IntOps.shiftLeft(5, 8), result);
                }
            }
            break;
        }

        case 6:
            if(round == 0)
            {
                result = IntOps.shiftLeft(32, 8);
            } else
            {
                result = IntOps.shiftLeft(20, 8);
            }
            if(HandRanker.countSuited(board, boardSize) >= 3)
            {
                result = IntOps.subtract(IntOps.shiftLeft(5, 8), result);
            }
            break;

        case 7:
            if(round == 0)
            {
                result = IntOps.shiftLeft(26, 8);
            } else
            {
                result = IntOps.shiftLeft(15, 8);
            }
            if(HandRanker.countSuited(board, boardSize) >= 3)
            {
                result = IntOps.subtract(IntOps.shiftLeft(5, 8), result);
            }
            break;

        case 8:
            if(round == 0)
            {
                result = IntOps.shiftLeft(65, 8);
            } else
            {
                result = IntOps.shiftLeft(42, 8);
            }
            if(HandRanker.hasFlushDraw(board, boardSize))
            {
                result = IntOps.subtract(IntOps.shiftLeft(5, 8), result);
            }
            break;

        case 9:
            if(round == 0)
            {
                result = IntOps.shiftLeft(58, 8);
            } else
            {
                result = IntOps.shiftLeft(36, 8);
            }
            break;

        case 10:
            if(round == 0)
            {
                result = IntOps.shiftLeft(56, 8);
            } else
            {
                result = IntOps.shiftLeft(36, 8);
            }
            break;

        case 11:
            if(round == 0)
            {
                result = IntOps.shiftLeft(50, 8);
            } else
            {
                result = IntOps.shiftLeft(31, 8);
            }
            break;

        case 12:
        case 13:
        case 14:
        case 15:
        default:
            break;
        }
        // Categories 2 and up take a further adjustment of 5, so category 8 in round 0 with a
        // board flush draw starts at 65 and is adjusted by 5 twice.
        if(rank >= 2)
        {
            result = IntOps.subtract(IntOps.shiftLeft(5, 8), result);
        }
        // A rank of -1 falls into the default case and skips both steps, keeping zeroValue. Every
        // other rank, including 12 to 15 which start at zeroValue, goes through IntOps.divide with
        // 100.
        if(rank != -1)
        {
            int score = 100;
            result = IntOps.divide(score, result);
        }
        player.setScore(result, round);
    }

    /**
     * Works in fixed point with 8 fractional bits: range is shifted up, combined with 17 through
     * scaleDivide and then adjusted by 1.
     */
    public static int bitsFor(byte range)
    {
        int scaled = IntOps.shiftLeft(range, 8);
        int result = IntOps.scaleDivide(IntOps.shiftLeft(17, 8), 8, scaled);
        result = IntOps.subtract(result, IntOps.shiftLeft(1, 8));
        return result;
    }

}
