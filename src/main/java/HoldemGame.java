/**
 * The game root: builds the services, runs the start-up sequence and hands the services out.
 */
public final class HoldemGame extends GameMidlet
{
    public ServiceRegistry reg;
    public ResourceIds kindTable;
    public ResourceTask resourceTask;
    public boolean started;
    public int seed;

    public HoldemGame()
    {
        GameContext.getInstance().root = this;
        KeyMapper.getInstance();
        canvasView = new ListenerGroup();
        RandomUtil.setSeed((int) currentTimeMillis());
        reg = new ServiceRegistry();
        reg.initialize();
        resourceTask = new ResourceTask();
    }

    public static HoldemGame getInstance2()
    {
        return (HoldemGame) getInstance();
    }

    public void onTimerTick(int time, int dt)
    {
        if(!started) {
            started = reg.timer.step();
        }
        super.onTimerTick(time, dt);
    }

    public void saveState()
    {
        SaveStore store = reg.input;
        store.activateDefaults();
        store.checkReady();
    }

    // Resume: at the table the "Paused" notice shows before play goes on.
    public void deactivate()
    {
        super.deactivate();
        Session top = reg.sprites.getSession();
        if(top instanceof GameScreen && top.renderer != null) {
            ((GameScreen) top).switchState((byte) 14);
        }
    }

    public void onSettled()
    {
        saveState();
    }

    public void onRoundEnd()
    {
        texasholdemDeluxe.instance.quitGame();
    }

    public void setResourceIds(ResourceIds ids)
    {
        kindTable = ids;
    }

    public ResourceTask getResourceTask()
    {
        return resourceTask;
    }

    public SaveStore getTimerView() { return reg.input; }

    public SaveStore getSync() { return reg.input; }

    public MatchManager getOverlayView() { return reg.renderer; }

    public MatchManager getState() { return reg.renderer; }

    public Wallet getBoardView() { return reg.cache; }

    public LanguageTable getChipView() { return reg.effects; }

    public LanguageTable getOptions() { return reg.effects; }

    public CharacterStats getFrame() { return reg.mixer; }

    public CharacterStats getRules() { return reg.mixer; }

    public SettingsSerializer getAnimator() { return reg.serializer; }

    public SoundSettings getPlayerView() { return reg.diagnostics; }

    public SoundController getMusicView() { return reg.options; }

    public ElementCache getElementCache() { return reg.aiController; }

    public ElementCache getSoundView() { return reg.aiController; }

    public LoadingIcon getMenuView() { return reg.layout; }

    public LoadingIcon getStartupTask() { return reg.layout; }

    public PopupQueue getRequestQueue() { return reg.scene; }

    public CommandHandler getCommandHandler() { return reg.director; }

    public CommandHandler getDeckView() { return reg.director; }

    public CommandHandler getDispatcher() { return reg.director; }

    public CheatCodeInput getKeyHandler() { return reg.stats; }

    public CheatTable getStatsView() { return reg.ruleTable; }

    public CheatTable getHandView() { return reg.ruleTable; }

    public MoreGamesCatalog getLayoutView() { return reg.gameLoop; }
}
