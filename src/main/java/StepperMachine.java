public final class StepperMachine extends BaseController {
   public byte state = -1;

   public final void updateState() {
      context.refresh();
      if (this.state == -1) {
         this.turns.resetActors();
         this.setState((byte)0);
      }

   }

   public final byte getKind() {
      return 8;
   }

   public final int getDelay() {
      int delay = 2;
      boolean shown = HoldemGame.getInstance2().getFrame().isShown();
      return !shown ? 0 : delay;
   }

   private void runState() {
      ChannelGroup channels = context.channelGroup;
      Board board = this.table.board;
      switch(this.state) {
      case 0:
         ActorBase actor = this.turns.currentActor();
         if (actor == null) {
            this.setState((byte)4);
            return;
         }

         if (actor.isBusy()) {
            this.setState((byte)1);
            return;
         }

         channels.showSeat(board.seatOf(actor), true, 0);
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
         ActorBase current = this.turns.currentActor();
         if (!current.isBusy()) {
            byte seat = board.seatOf(current);
            channels.setSeatActive(false, seat, false);
            channels.highlightSeat(seat, false);
         }

         current.setMode((byte)0);
         this.turns.nextActor();
         this.setState((byte)0);
         return;
      case 4:
         if (ChannelGroup.alwaysTrue()) {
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
      this.setIndex(index);
   }

   public final void flushPending(int first, int second) {
      this.runState();
      super.flushPending(first, second);
   }

   public final void readState(PacketBuffer buffer) {
      this.state = buffer.readByte();
   }

   public final void writeState(PacketBuffer buffer) {
      buffer.putByte(this.state);
   }

   public final void reset() {
      context.channelGroup.clearSeats();
      this.flushDisplay();

      do {
         if (this.state == 0 || this.state == 4) {
            super.reset();
            return;
         }

         this.runState();
      } while(true);
   }

   public StepperMachine(SeatController controller) {
      super(controller);
   }

   public final void onEnter() {
      this.setState((byte)-1);
   }
}
