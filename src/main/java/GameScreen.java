public final class GameScreen extends Session {

   public SeatController logic;
   public TrackPanel hintPanel;
   public InfoScreen menuPanel;
   public InfoPanel introScreen;
   public TableRound mapScreen;
   public boolean firstRun;
   public byte phase2 = 0;
   public ResourceLoader layout;
   public Tile textImages;
   public Tile iconImages;
   public Tile imageBank;
   public SoundBank touchHandler;
   public ChannelGroup hudLayer;
   public BattleState resources;

    public final boolean isHintShowing() {
      if(this.hintPanel != null && this.hintPanel.isOpen() && this.resources.selectedItem.isAvailable()) {
         return true;
      } else {
         return false;
      }
   }

    public final void refreshStatus() {
      this.showStatusText();
      this.showScoreText();
   }

    private void showScoreText() {
      int playerCount = this.logic.getPlayerCount();
      this.showMessage(playerCount, 14);
   }

    public final void prepareLayers() {
      this.touchHandler.applyChannels();
      this.hudLayer.updateChannels();
      this.layout.syncFrame();
   }

    private void bindImages() {
      this.touchHandler.applyRanges(this.textImages, this.iconImages, this.imageBank);
      this.hudLayer.setImages(this.textImages, this.iconImages, this.imageBank);
   }

    private void restoreState() {
      if(this.phase != -1) {
         this.switchState(this.phase);
         return;
      }

      if(this.controllerReady()) {
         this.switchState((byte)9);
      }
   }

    public final void onEnter() {
      super.onEnter();
      HoldemGame.getInstance2().getMenuView().setSize((short)ResourceIds.getCodeI(), (short)ResourceIds.getCodeJ());
      this.restoreState();
   }

    public final boolean checkInput(int key) {
      if(key == -20) {
         this.logic.paused = true;
         this.logic.suspendCurrentState();
      }

      boolean handled = super.checkInput(key);
      if(this.hintPanel != null && this.hintPanel.isOpen()) {
         handled = this.hintPanel.handleKey(key);
      }

      return handled;
   }

    public final void loadPayload() {
      super.loadPayload();
      this.resources.loadSprites();
      this.textImages = Tile.cast(this.stream.getResource(125));
      this.iconImages = Tile.cast(this.stream.getResource(127));
      this.imageBank = Tile.cast(this.stream.getResource(126));
      this.bindImages();
      if(!this.firstRun) {
         this.prepareLayers();
      }

   }

    public final void createRenderer() {
      this.renderer = new DisplayWindow();
   }

    public final void update() {
      if(this.currentRequest == null || !this.currentRequest.isLoaded()) {
         super.update();
         this.renderer.refresh();
         if(!this.hasWork()) {
            this.phase2 = 1;
         }

      }
   }

    public final boolean accepts(int key) {
      return super.accepts(key);
   }

    public final void finish() {
      byte previousPhase = this.phase;
      super.finish();
      switch(previousPhase) {
      case 5:
         this.hintPanel.requestSelect();
         break;
      case 6:
      case 7:
         this.logic.startCurrentState();
         break;
      case 9:
         this.logic.resumeAction();
         break;
      case 16:
         Board board = this.resources.board;
         ActorBase tailSlot = this.resources.tailSlot;
         ActorBase mainSlot = this.resources.mainSlot;
         ActorBase secondarySlot = this.resources.secondarySlot;
         this.hudLayer.markSlot(board.slotOf(tailSlot));
         this.hudLayer.markSlot(board.slotOf(mainSlot));
         this.hudLayer.markSlot(board.slotOf(secondarySlot));
      default:
      }

      if(!this.hasWork()) {
         this.phase2 = 1;
      }

   }

    public final void prepareNext() {
      if(this.phase == 6 || this.phase == 7) {
         ItemResource item = (ItemResource)this.resources.selectedItem;
         byte rank = this.logic.rules.rankOf(item);
         this.hudLayer.setRank(rank);
      }

      super.prepareNext();
   }

    public final void onEvent(int code, int value) {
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
      SoundController.stopAll();
      if(this.logic != null) {
         this.logic = null;
      }

      if(this.stream != null && (this.stream.isComplete() || this.stream.isCancelled())) {
         if(this.loader != null) {
            this.loader.setLoader((Frame)null);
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
         if(this.hudLayer != null) {
            this.hudLayer.releaseChannels();
            this.hudLayer = null;
         }

         this.loader = null;
         this.textImages = null;
         this.imageBank = null;
         this.iconImages = null;
         HoldemGame.getInstance2().getStatsView().getEntry(16).reset();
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
      ShortString text = ShortString.of(slot.node.getResource(50 + index));
      ElementCache.releaseElement(slot);
      if(target == 13) {
         this.statusText.setText(text);
      } else {
         this.messageText.setText(text);
      }

   }

   public GameScreen(int first, int second) {
      super(first, second);
      this.firstRun = true;
      this.flags = 4;
      this.listener = new ItemPlacer();
   }

    public final void showDefaultText() {
      this.messageText.setOffset(0);
      this.showMessage(0, 14);
   }

    public final void showStatusText() {
      int stateCode = this.logic.getCurrentStateCode();
      if(stateCode == 0) {
         this.statusText.setOffset(0);
      } else {
         this.statusText.setOffset(25);
      }

      this.showMessage(stateCode, 13);
   }

    private void advanceController() {
      this.logic.pauseCurrentState();
   }

    private boolean controllerReady() {
      return this.logic.isTurnOver();
   }

    public final void startRequest(PopupScreen screen, boolean flag) {
      this.phase2 = 2;
      super.startRequest(screen, flag);
   }

    public final boolean consumeKey(int key) {
      return this.logic.handleKey(key);
   }

    public final boolean handleEvent(Widget3 widget, int eventType, int value) {
      if(eventType == -125 && this.hintPanel != null && this.phase == 9) {
         this.hintPanel.onButtonPressed(widget, value);
      }

      return super.handleEvent(widget, eventType, value);
   }

    public final void switchState(byte state) {
      switch(state) {
      case 5:
         if(this.introScreen == null) {
            this.introScreen = new InfoPanel(this, this.statusText, this.messageText, (byte)5);
         }

         this.startRequest(this.introScreen, true);
         break;
      case 6:
      case 7:
      case 8:
         if(this.mapScreen == null) {
            this.mapScreen = new TableRound(this, this.statusText, this.messageText, state);
         } else {
            this.mapScreen.mode = state;
         }

         this.startRequest(this.mapScreen, true);
         break;
      case 9:
         if(this.hintPanel == null) {
            this.hintPanel = new TrackPanel(this, this.statusText, this.messageText, this.listener);
         }

         this.startRequest(this.hintPanel, true);
         break;
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
         if(this.menuPanel == null) {
            this.menuPanel = new InfoScreen(this, this.statusText, this.messageText, state);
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
      this.resources = BattleState.current2();
      this.logic = game.getOverlayView().controller;
      this.touchHandler = new SoundBank();
      this.hudLayer = new ChannelGroup();
      this.layout = new ResourceLoader();
      this.hudLayer.initChannels();
      this.touchHandler.createChannels();
      this.layout.loadTexture();
   }

    public final void onUpdate() {
      super.onUpdate();
      this.logic.paused = false;
      this.logic.tickStates();
      if(this.firstRun) {
         this.firstRun = false;
         this.logic.attach(this);
      }

      ShortString title = ShortString.of(this.stream.getResource(3));
      this.logic.setTitle(title);
      this.hudLayer.bind(this.logic);
   }

    private void releaseUnusedScreens() {
      if(this.currentRequest != this.introScreen && !this.tryStart(this.introScreen)) {
         if(this.introScreen != null) {
            this.introScreen.dispose();
         }

         this.introScreen = null;
      }

      if(this.currentRequest != this.hintPanel && !this.tryStart(this.hintPanel)) {
         if(this.hintPanel != null) {
            this.hintPanel.dispose();
         }

         this.hintPanel = null;
      }

      if(this.currentRequest != this.menuPanel && !this.tryStart(this.menuPanel)) {
         if(this.menuPanel != null) {
            this.menuPanel.dispose();
         }

         this.menuPanel = null;
      }

      if(this.currentRequest != this.mapScreen && !this.tryStart(this.mapScreen)) {
         if(this.mapScreen != null) {
            this.mapScreen.dispose();
         }

         this.mapScreen = null;
      }

      this.introScreen = null;
      this.menuPanel = null;
      this.mapScreen = null;
      this.hintPanel = null;
   }
}
