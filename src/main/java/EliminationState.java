/**
 * Works through queued slots one at a time, advancing one step each time flushPending runs.
 * onEnter sets state -1, and updateState then collects bonuses and starts at 0. State 0 inspects
 * the next slot, states 1 and 2 send a message, and state 3 resets the seat and pops the slot.
 * State 4, reached when no slot is left, may set pending 9. Only state is written and read.
 */
public final class EliminationState extends BaseController {
   public byte state = -1;

   public final void updateState() {
      context.refresh();
      if (this.state == -1) {
         this.buffer.collectBonuses();
         this.setState((byte)0);
      }

   }

   public final byte getKind() {
      return 8;
   }

   public final int getDelay() {
      int delay = 2;
      boolean shown = HoldemGame.getInstance2().getCharacterStats().isProgressive();
      return !shown ? 0 : delay;
   }

   private void runState() {
      SeatPanels channels = context.channelGroup;
      Board board = this.buffer.board;
      switch(this.state) {
      case 0:
         // A busy actor goes through state 1, which refreshes and sends 15; any other actor has
         // its seat's channel set and goes through state 2, which sends 8.
         ActorBase actor = this.buffer.peekSlot();
         if (actor == null) {
            this.setState((byte)4);
            return;
         }

         if (actor.isBusy()) {
            this.setState((byte)1);
            return;
         }

         channels.setChannelState(board.indexOf(actor), true, 0);
         this.setState((byte)2);
         return;
      case 1:
         context.refresh();
         this.sendIfIdle((byte)15);
         this.setState((byte)3);
         return;
      case 2:
         this.sendIfIdle((byte)8);
         this.setState((byte)3);
         return;
      case 3:
         ActorBase current = this.buffer.peekSlot();
         // Only an actor that is not busy has its seat cleared, but every actor has its mode reset
         // and is popped.
         if (!current.isBusy()) {
            byte seat = board.indexOf(current);
            channels.setFlagged(false, seat, false);
            channels.setChannelDefault(seat, false);
         }

         current.setMode((byte)0);
         this.buffer.popSlot();
         this.setState((byte)0);
         return;
      case 4:
         if (SeatPanels.alwaysTrue()) {
            this.setPending((byte)9);
         }
      default:
         return;
      }
   }

   private void setState(byte newState) {
      this.setState(newState, -1);
   }

   private void setState(byte newState, int index) {
      this.state = newState;
      this.setStepDelay(index);
   }

   public final void flushPending(int first, int second) {
      this.runState();
      super.flushPending(first, second);
   }

   public final void readFrom(PacketBuffer buffer) {
      this.state = buffer.readByte();
   }

   public final void writeTo(PacketBuffer buffer) {
      buffer.putByte(this.state);
   }

   public final void reset() {
      context.channelGroup.releaseLocked();
      this.flushDisplay();

      // Finishes an interrupted slot before the base reset; e.g. from state 1 the steps run 1 → 3
      // → 0 and then stop.
      do {
         if (this.state == 0 || this.state == 4) {
            super.reset();
            return;
         }

         this.runState();
      } while(true);
   }

   public EliminationState(TableStateMachine controller) {
      super(controller);
   }

   public final void onEnter() {
      this.setState((byte)-1);
   }
}
