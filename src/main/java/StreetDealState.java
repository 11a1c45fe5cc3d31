/**
 * A table state of kind 5 that pushes board values into CommunityCards for the current hand stage
 * in one step. phase starts at -1 on construction and onEnter; updateState moves it to 0,
 * refreshes the controller and runs processPhase. In phase 0 that sets the CommunityCards state
 * and channel values for stage 4, 6 or 8, then moves to phase 1 and sets pending 4. phase is the
 * only state that writeTo and readFrom exchange, as one byte.
 */
public final class StreetDealState extends BaseController {
    public byte phase;

    public StreetDealState(TableStateMachine playerInfo) {
        super(playerInfo);
        phase = -1;
    }

    public final int getDelay() {
        return 0;
    }

    public final byte getKind() {
        return 5;
    }

    private void updatePhase() {
        processPhase();
    }

    /**
     * changePhase passes -1 as the step delay.
     */
    private void setPhase(byte phase, int timeout) {
        this.phase = phase;
        setStepDelay(timeout);
    }

    private void changePhase(byte phase) {
        setPhase(phase, -1);
    }

    public final void onEnter() {
        changePhase((byte) -1);
    }

    public final void readFrom(PacketBuffer stream) {
        phase = stream.readByte();
    }

    public final void updateState() {
        if (phase == -1) {
            changePhase((byte) 0);
        }
        controller.refresh();
        updatePhase();
        super.updateState();
    }

    public final void writeTo(PacketBuffer stream) {
        stream.putByte(phase);
    }

    private void processPhase() {
        byte stage = buffer.handStage;
        boolean hasWinners = buffer.canAdvance();
        // When the hand can advance or is at stage 4, the main and secondary seats' channels are
        // disabled unless that seat is the tail seat; the tail seat's own channel is disabled only
        // when the hand can advance.
        if (hasWinners || stage == 4) {
            SeatPanels channels = controller.channels;
            Board rulesController = context.rules;
            byte currentSeat = rulesController.indexOf(buffer.tail);
            byte firstSeat = rulesController.indexOf(buffer.mainSlot);
            byte secondSeat = rulesController.indexOf(buffer.secondarySlot);
            if (currentSeat != firstSeat) {
                channels.disableChannel(firstSeat);
            }
            if (currentSeat != secondSeat) {
                channels.disableChannel(secondSeat);
            }
            if (hasWinners) {
                channels.disableChannel(currentSeat);
            }
        }
        switch (phase) {
            case 0:
                CommunityCards audio = controller.touchHandler;
                byte start = 1;
                byte end = 0;
                switch (stage) {
                    case 4:
                        buffer.beginWait();

                        audio.setState((byte) 2);
                        start = 1;
                        end = 3;
                        break;

                    case 6:
                        buffer.beginDrop();

                        audio.setState((byte) 3);
                        start = 4;
                        end = 4;
                        break;

                    case 8:
                        buffer.beginClear();

                        audio.setState((byte) 4);
                        start = 5;
                        end = 5;
                        break;

                    default:
                        break;
                }
                byte[] values = context.rules.getValues();
                // start and end are 1-based and inclusive: stage 4 sets values 0 to 2, stage 6
                // value 3 and stage 8 value 4; any other stage sets none (start 1, end 0) but
                // still moves to phase 1.
                for (int i = start - 1;
                     i < end;
                     i++) {
                    audio.setChannelValue((byte) i, values[i]);
                }
                changePhase((byte) 1);
                setPending((byte) 4);
                break;

            default:
                break;
        }
    }
}
