/**
 * Drives the hold'em table screen. initHandle wires in the table state machine (logic) and creates
 * the seat, community card and pot layers, and loadPayload reads three image tiles from stream
 * slots and binds them into those layers. The byte phase picks which popup switchState opens:
 * hint, action bubble, betting panel or notice. Each popup is built once and reused with a new
 * mode, and finish then resumes the matching logic step. phase2 gates onEvent: 0 blocks events, 1
 * lets logic process them, and 2 marks a running popup request.
 */
public final class GameScreen extends Session {

   public TableStateMachine logic;
   public BettingPanel bettingPanel;
   public NoticePopup menuPanel;
   public HintPopup hintPopup;
   public ActionBubble mapScreen;
   public boolean firstRun;
   public byte phase2 = 0;
   public PotLabel layout;
   public Tile textImages;
   public Tile iconImages;
   public Tile imageBank;
   public CommunityCards touchHandler;
   public SeatPanels channels;
   public BattleState resources;

    /**
     * True only when the betting panel exists, has loaded and the head of resources reports busy;
     * the null check keeps a never-opened panel from being touched.
     */
    public final boolean isHintShowing() {
      if(this.bettingPanel != null && this.bettingPanel.isLoaded() && this.resources.head.isBusy()) {
         return true;
      } else {
         return false;
      }
   }

    /**
     * Redraws both text lines: the status line from the current state code, then the message line
     * from logic.getMenuText.
     */
    public final void refresh() {
      this.showStatusText();
      this.showScoreText();
   }

    private void showScoreText() {
      // The returned number picks slot 50 + n of the cached text element, e.g. 3 shows slot 53 on
      // the message line.
      int playerCount = this.logic.getMenuText();
      this.showMessage(playerCount, 14);
   }

    /**
     * Pushes current state to the card layer, seat panels and pot label; loadPayload calls it only
     * once onUpdate has cleared firstRun.
     */
    public final void prepareLayers() {
      this.touchHandler.applyChannels();
      this.channels.updateChannels();
      this.layout.syncFrame();
   }

    /**
     * Hands the same three tiles to both the card and seat layers, so it must run after
     * loadPayload has read the slots.
     */
    private void bindImages() {
      this.touchHandler.applyRanges(this.textImages, this.iconImages, this.imageBank);
      this.channels.applyTiles(this.textImages, this.iconImages, this.imageBank);
   }

    private void restoreState() {
      // A phase other than -1 reopens that popup after reset; otherwise the betting panel (state
      // 9) opens only if logic reports the turn is over.
      if(this.phase != -1) {
         this.switchState(this.phase);
         return;
      }

      if(this.controllerReady()) {
         this.switchState((byte)9);
      }
   }

    public final void reset() {
      super.reset();
      HoldemGame.getInstance2().getLoadingIcon().setPosition((short)ResourceIds.getCodeI(), (short)ResourceIds.getCodeJ());
      this.restoreState();
   }

    public final boolean checkInput(int key) {
      // Key code -20 pauses logic and suspends its current state before the base class sees the
      // key; onUpdate clears the pause again.
      if(key == -20) {
         this.logic.paused = true;
         this.logic.suspendCurrentState();
      }

      boolean handled = super.checkInput(key);
      // A loaded betting panel overrides the base result, so its handleKey answer is what gets
      // returned.
      if(this.bettingPanel != null && this.bettingPanel.isLoaded()) {
         handled = this.bettingPanel.handleKey(key);
      }

      return handled;
   }

    public final void loadPayload() {
      super.loadPayload();
      this.resources.loadSprites();
      // Reads three tiles from stream slots 125, 127 and 126 in that order; bindImages needs all
      // three set.
      this.textImages = Tile.cast(this.stream.getSlot(125));
      this.iconImages = Tile.cast(this.stream.getSlot(127));
      this.imageBank = Tile.cast(this.stream.getSlot(126));
      this.bindImages();
      // While firstRun is still true, layer preparation is skipped until onUpdate has cleared it.
      if(!this.firstRun) {
         this.prepareLayers();
      }

   }

    public final void initRoot() {
      this.renderer = new DisplayWindow();
   }

    public final void update() {
      // Skipped while a popup request is loaded; once nothing more is pending, phase2 becomes 1 so
      // onEvent forwards events to logic.
      if(this.currentRequest == null || !this.currentRequest.isLoaded()) {
         super.update();
         this.renderer.register();
         if(!this.hasWork()) {
            this.phase2 = 1;
         }

      }
   }

    public final boolean accepts(int key) {
      return super.accepts(key);
   }

    public final void finish() {
      // The phase is read before super.finish runs, so the switch acts on the phase in force when
      // finish was called.
      byte previousPhase = this.phase;
      super.finish();
      switch(previousPhase) {
      // Each case resumes the step for the phase that ended: 5 asks the betting panel to select, 6
      // and 7 restart logic's current state, and 9 resumes its action.
      case 5:
         this.bettingPanel.requestSelect();
         break;
      case 6:
      case 7:
         this.logic.startCurrentState();
         break;
      case 9:
         this.logic.resumeAction();
         break;
      case 16:
         // Phase 16 disables the seat channels found at the board indices of the tail, main and
         // secondary slots.
         Board board = this.resources.board;
         ActorBase tailSlot = this.resources.tail;
         ActorBase mainSlot = this.resources.mainSlot;
         ActorBase secondarySlot = this.resources.secondarySlot;
         this.channels.disableChannel(board.indexOf(tailSlot));
         this.channels.disableChannel(board.indexOf(mainSlot));
         this.channels.disableChannel(board.indexOf(secondarySlot));
      default:
      }

      if(!this.hasWork()) {
         this.phase2 = 1;
      }

   }

    public final void prepareNext() {
      super.prepareNext();
   }

    public final void onEvent(int code, int value) {
      // Events are dropped while phase2 is 0 or logic is paused. Once the turn is over nothing
      // more happens, and a suspended logic is paused instead. Only phase2 1 reaches processEvent,
      // so during a popup request (phase2 2) events get only the base handling.
      if(this.phase2 != 0 && !this.logic.paused) {
         super.onEvent(code, value);
         if(this.controllerReady()) {
            return;
         } else if(this.logic.suspended) {
            this.advanceController();
         } else {
            if(this.phase2 == 1) {
               this.logic.processEvent(code, value);
            }

         }
      }
   }

    public final void shutdown() {
      // Sound stops and logic is dropped unconditionally, before any other teardown.
      SoundController.stopAll();
      if(this.logic != null) {
         this.logic = null;
      }

      // Layer teardown runs only if the stream is done or in state 0; otherwise those fields stay
      // set, while resources below are cleared either way.
      if(this.stream != null && (this.stream.isDone() || this.stream.state == 0)) {
         if(this.loader != null) {
            this.loader.setOwner((Frame)null);
         }

         if(this.touchHandler != null) {
            this.touchHandler.clearChannels();
            this.touchHandler = null;
         }

         if(this.layout != null) {
            this.layout.unload();
            this.layout = null;
         }

         this.releaseUnusedScreens();
         if(this.channels != null) {
            this.channels.releaseChannels();
            this.channels = null;
         }

         this.loader = null;
         this.textImages = null;
         this.imageBank = null;
         this.iconImages = null;
         // Resumes cheat table entry 16 once the layers are gone.
         HoldemGame.getInstance2().getCheatTable().get(16).resume();
      }

      if(this.resources != null) {
         this.resources.clearSprites();
         this.resources = null;
      }

      super.shutdown();
   }

    public final boolean isFinished() {
      return super.isFinished();
   }

    // Shows message text number 50 + index on the status line (target 13) or the message line.
    private void showMessage(int index, int target) {
      CacheSlot slot = ElementCache.obtainElement(-2145288148);
      ShortString text = ShortString.of(slot.node.getSlot(50 + index));
      // The slot is released as soon as its text is read, pairing each obtainElement with one
      // releaseElement.
      ElementCache.releaseElement(slot);
      if(target == 13) {
         this.inputQueueA.setHeadText(text);
      } else {
         this.inputQueue.setHeadText(text);
      }

   }

   /**
    * firstRun starts true so the first onUpdate attaches logic; flags is set to 4 and a MenuCursor
    * listener is installed, later handed to the betting panel.
    */
   public GameScreen(int first, int second) {
      super(first, second);
      this.firstRun = true;
      this.flags = 4;
      this.listener = new MenuCursor();
   }

    /**
     * Sets the message line value to 0 and shows the text from slot 50 there.
     */
    public final void showDefaultText() {
      this.inputQueue.setValue(0);
      this.showMessage(0, 14);
   }

    public final void showStatusText() {
      // State code 0 sets the status value to 0 and any other code sets it to 25; the code also
      // selects slot 50 + code, e.g. code 2 shows slot 52.
      int stateCode = this.logic.getCurrentStateCode();
      if(stateCode == 0) {
         this.inputQueueA.setValue(0);
      } else {
         this.inputQueueA.setValue(25);
      }

      this.showMessage(stateCode, 13);
   }

    private void advanceController() {
      this.logic.pauseCurrentState();
   }

    private boolean controllerReady() {
      return this.logic.isTurnOver();
   }

    /**
     * Sets phase2 to 2 before the base call, so onEvent stops passing events to logic until update
     * or finish sets it back to 1.
     */
    public final void startRequest(PopupScreen screen, boolean flag) {
      this.phase2 = 2;
      super.startRequest(screen, flag);
   }

    public final boolean consumeKey(int key) {
      return this.logic.handleKey(key);
   }

    public final boolean handleEvent(Widget3 widget, int eventType, int value) {
      // Event type -125 during phase 9 goes to the betting panel first; the base handler still
      // runs and supplies the result.
      if(eventType == -125 && this.bettingPanel != null && this.phase == 9) {
         this.bettingPanel.onButtonPressed(widget, value);
      }

      return super.handleEvent(widget, eventType, value);
   }

    public final void switchState(byte state) {
      // Each popup is built on first use and later reused; the shared popups for states 6-8 and
      // 10-16 just take the new state as their mode.
      switch(state) {
      case 5:
         if(this.hintPopup == null) {
            this.hintPopup = new HintPopup(this, this.inputQueueA, this.inputQueue, (byte)5);
         }

         this.startRequest(this.hintPopup, true);
         break;
      case 6:
      case 7:
      case 8:
         if(this.mapScreen == null) {
            this.mapScreen = new ActionBubble(this, this.inputQueueA, this.inputQueue, state);
         } else {
            this.mapScreen.mode = state;
         }

         this.startRequest(this.mapScreen, true);
         break;
      case 9:
         if(this.bettingPanel == null) {
            this.bettingPanel = new BettingPanel(this, this.inputQueueA, this.inputQueue, this.listener);
         }

         this.startRequest(this.bettingPanel, true);
         break;
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
         if(this.menuPanel == null) {
            this.menuPanel = new NoticePopup(this, this.inputQueueA, this.inputQueue, state);
         } else {
            this.menuPanel.mode = state;
         }

         this.startRequest(this.menuPanel, true);
      default:
         break;
      }

   }

    public final void initHandle() {
      super.initHandle();
      HoldemGame game = HoldemGame.getInstance2();
      // logic comes from the match manager's bank and resources from BattleState.current2; the
      // three layers are created and then initialised in seat, card and pot order.
      this.resources = BattleState.current2();
      this.logic = game.getMatchManager().bank;
      this.touchHandler = new CommunityCards();
      this.channels = new SeatPanels();
      this.layout = new PotLabel();
      this.channels.initChannels();
      this.touchHandler.createChannels();
      this.layout.loadTexture();
   }

    public final void onUpdate() {
      super.onUpdate();
      // Every update unpauses logic and ticks its states; only the first one attaches this screen
      // to logic.
      this.logic.paused = false;
      this.logic.tickStates();
      if(this.firstRun) {
         this.firstRun = false;
         this.logic.attach(this);
      }

      // The title comes from stream slot 3, and the seat panels are then refreshed from logic.
      ShortString title = ShortString.of(this.stream.getSlot(3));
      this.logic.setTitle(title);
      this.channels.applyTable(this.logic);
   }

    private void releaseUnusedScreens() {
      // For each popup that is not the current request and that tryStart does not start, the popup
      // is released and its field cleared.
      if(this.currentRequest != this.hintPopup && !this.tryStart(this.hintPopup)) {
         if(this.hintPopup != null) {
            this.hintPopup.release();
         }

         this.hintPopup = null;
      }

      if(this.currentRequest != this.bettingPanel && !this.tryStart(this.bettingPanel)) {
         if(this.bettingPanel != null) {
            this.bettingPanel.release();
         }

         this.bettingPanel = null;
      }

      if(this.currentRequest != this.menuPanel && !this.tryStart(this.menuPanel)) {
         if(this.menuPanel != null) {
            this.menuPanel.release();
         }

         this.menuPanel = null;
      }

      if(this.currentRequest != this.mapScreen && !this.tryStart(this.mapScreen)) {
         if(this.mapScreen != null) {
            this.mapScreen.release();
         }

         this.mapScreen = null;
      }

      this.hintPopup = null;
      this.menuPanel = null;
      this.mapScreen = null;
      this.bettingPanel = null;
   }
}
