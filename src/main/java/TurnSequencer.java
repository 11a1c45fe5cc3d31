/**
 * 回合序列控制器
 * 依序遍歷所有玩家，跳過未啟用的玩家，並標記各玩家的狀態。
 */
public final class TurnSequencer extends ModuleBase {

    public byte state;
    public boolean first;
    public int count;
    public int index;
    public int limit;

    public TurnSequencer(SeatController seatCtrl) {
        super(seatCtrl);
        state = -1;
        first = true;
        index = -1;
    }

    /** 前進到下一個玩家，或結束 */
    private void advance() {
        if (!context.suspended) {
            count++;
            screen.channels.markDone((byte) index);
            finishOrWait();
        }
    }

    /** 設定狀態與等待時間 */
    private void setStateDelayed(byte s, int time) {
        context.pendingChips = time;
        state = s;
    }

    /** 標記所有啟用中的玩家 */
    private void queueAll() {
        ChannelGroup ch = screen.channels;
        Board mgr = buffer.board;
        int n = mgr.getSeatCount();
        boolean show = buffer.isShowAll();

        for (int i = 0; i < n; i++) {
            if (show || mgr.isSeated((byte) i)) {
                ActorBase actor = mgr.getActor((byte) i);
                if (actor.isActive()) {
                    if (actor.status != 3 || actor.locked) {
                        ch.markDone((byte) i);
                    } else {
                        ch.markPending((byte) i);
                    }
                }
            }
        }
        active = true;
    }

    private void initLimit() {
        Board mgr = buffer.board;
        if (buffer.isShowAll()) {
            limit = mgr.countActive();
        } else {
            limit = mgr.countSeatedActive();
        }
    }

    private void finishOrWait() {
        if (count == limit) {
            active = true;
            return;
        }
        setStateDelayed((byte) 0, 1000);
    }

    /** 選擇下一個玩家 */
    private void selectNext() {
        ChannelGroup ch = screen.channels;
        Board mgr = context.board;
        byte currentIndex = mgr.indexOf(buffer.getCurrentPlayer());
        byte maxIndex = Board.getLastSeat();

        if (first) {
            index = currentIndex;

            // 目前玩家沒有座位時，改用 buffer.dealer 對應的座位
            if (index == -1) {
                index = mgr.indexOf(mgr.resolvePlayer(buffer.dealer));
            }
            index--;
            first = false;
        }

        boolean show = buffer.isShowAll();
        ActorBase actor = null;

        while (true) {
            index++;

            if (index > maxIndex) {
                index = 0;
            }

            actor = mgr.getActor((byte) index);

            if (show) {
                if (actor.isActive()) {
                    break;
                }
            } else {
                if (mgr.isSeated((byte) index) && actor.isActive()) {
                    break;
                }
            }
        }

        byte playerStatus = actor.status;

        // 目前玩家或狀態不是 3 的玩家直接前進
        if (!actor.isBusy() && !actor.locked && (currentIndex == (byte) index || playerStatus != 3)) {
            advance();
            return;
        }

        if (!actor.isBusy() && !actor.locked) {
            ch.markPending((byte) index);
        }
        count++;
        finishOrWait();
    }

    private void reset() {
        first = true;
        index = -1;
        count = 0;
        init();
    }

    private void init() {
        state = -1;
        limit = 0;
        active = false;
    }

    private void setState(byte s) {
        setStateDelayed(s, -1);
    }

    @Override
    public final boolean update() {
        CardView gameCard = HoldemGame.getInstance2().getStatsView();
        CommandItem gameCmd = gameCard.getItem(15);

        if (gameCmd.enabled) {
            return true;
        }

        if (super.context.suspended) {
            queueAll();
        } else {
            switch (state) {
                case -1:
                    initLimit();
                    setState((byte) 0);
                    break;
                case 0:
                    selectNext();
                    break;
            }
        }

        if (active) {
            reset();
            return true;
        }

        return false;
    }
}
