/**
 * The game root: builds the services, runs the start-up sequence and hands the services out.
 */
public final class HoldemGame extends GameMidlet
{
    /**
     * Holds every service that the getters below hand out.
     */
    public ServiceRegistry reg;
    public ResourceIds kindTable;
    public ResourceTask resourceTask;
    /**
     * Stays false until the start-up sequence reports done; until then each tick advances it by
     * one step.
     */
    public boolean started;
    public int seed;

    public HoldemGame()
    {
        // The root is registered before any service is built.
        GameContext.getInstance().root = this;
        KeyMapper.getInstance();
        canvasView = new ListenerGroup();
        // Seeding from the clock gives each run a different random sequence.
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
            // Start-up steps run before the base tick handles the canvas view and key repeat.
            started = reg.startup.step();
        }
        super.onTimerTick(time, dt);
    }

    public void saveState()
    {
        SaveStore store = reg.saveStore;
        store.activateDefaults();
        store.checkReady();
    }

    // Resume: at the table the "Paused" notice shows before play goes on.
    public void deactivate()
    {
        super.deactivate();
        Session top = reg.screens.getSession();
        // Any other screen resumes with no state change.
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
        // Ending the round quits the whole application through texasholdemDeluxe.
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

    /**
     * The getters return reg's fields directly; getCommandHandler returns director and
     * getCheatTable returns ruleTable.
     */
    public SaveStore getSaveStore() { return reg.saveStore; }

    public MatchManager getMatchManager() { return reg.matchManager; }

    public Wallet getWallet() { return reg.wallet; }

    public LanguageTable getLanguageTable() { return reg.languages; }

    public CharacterStats getCharacterStats() { return reg.characterStats; }

    public SettingsSerializer getSettingsSerializer() { return reg.serializer; }

    public SoundSettings getSoundSettings() { return reg.soundSettings; }

    public SoundController getSoundController() { return reg.soundController; }

    public ElementCache getElementCache() { return reg.elementCache; }

    public LoadingIcon getLoadingIcon() { return reg.loadingIcon; }

    public PopupQueue getPopupQueue() { return reg.popupQueue; }

    public CommandHandler getCommandHandler() { return reg.director; }

    public CheatCodeInput getCheatCodeInput() { return reg.cheatInput; }

    public CheatTable getCheatTable() { return reg.ruleTable; }

    public MoreGamesCatalog getMoreGamesCatalog() { return reg.moreGamesCatalog; }
}
