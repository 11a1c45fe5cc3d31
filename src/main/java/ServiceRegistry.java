/**
 * Holds one instance of each game service in public fields and builds them in initialize(), which
 * must run before reset() or any field is used. reset() rebuilds only per-game state and leaves
 * every other service in place.
 */
public final class ServiceRegistry {

    public CommandHandler director;
    public SceneManager screens;

    public MoreGamesMode moreGamesMode;
    public CheatCodeInput cheatInput;

    public MatchManager matchManager;

    public LoadQueue loadQueue;

    public MoreGamesCatalog moreGamesCatalog;

    public SaveStore saveStore;
    public ElementCache elementCache;
    public PopupQueue popupQueue;

    public Wallet wallet;
    public CheatTable ruleTable;

    public StartupSequence startup;
    public LanguageTable languages;

    public CharacterStats characterStats;
    public SoundController soundController;

    public SettingsSerializer serializer;
    public SoundSettings soundSettings;
    public LoadingIcon loadingIcon;

    public ServiceRegistry() {}

    /**
     * Stores twelve entries in ruleTable in this order: one LanguageCheat, five PlainCheatCode,
     * one ChipBalanceCheat and five CheatCode. Each entry gets its own four-value sequence, and no
     * two sequences are equal. copyValues receives a distinct first number, the array, its length
     * 4, and a last number that is 2 for the first entry, 1 for the next four, 0 for the sixth, 8
     * for the seventh and 0 for the last five.
     */
    private void registerTables() {
        CheatCode rule1 = new LanguageCheat();
        int[] values1 = new int[] { 25, 24, 25, 26 };
        rule1.copyValues(3, values1, 4, 2);
        ruleTable.store(rule1);

        CheatCode rule2 = new PlainCheatCode();
        int[] values2 = new int[] { 25, 24, 25, 21 };
        rule2.copyValues(6, values2, 4, 1);
        ruleTable.store(rule2);

        CheatCode rule3 = new PlainCheatCode();
        int[] values3 = new int[] { 25, 24, 25, 22 };
        rule3.copyValues(7, values3, 4, 1);
        ruleTable.store(rule3);

        CheatCode rule4 = new PlainCheatCode();
        int[] values4 = new int[] { 25, 24, 25, 23 };
        rule4.copyValues(8, values4, 4, 1);
        ruleTable.store(rule4);

        CheatCode rule5 = new PlainCheatCode();
        int[] values5 = new int[] { 25, 24, 25, 24 };
        rule5.copyValues(9, values5, 4, 1);
        ruleTable.store(rule5);

        CheatCode rule6 = new PlainCheatCode();
        int[] values6 = new int[] { 25, 24, 26, 19 };
        rule6.copyValues(10, values6, 4, 0);
        ruleTable.store(rule6);

        CheatCode rule7 = new ChipBalanceCheat();
        int[] values7 = new int[] { 25, 25, 25, 26 };
        rule7.copyValues(14, values7, 4, 8);
        ruleTable.store(rule7);

        CheatCode rule8 = new CheatCode();
        int[] values8 = new int[] { 25, 25, 26, 26 };
        rule8.copyValues(15, values8, 4, 0);
        ruleTable.store(rule8);

        CheatCode rule9 = new CheatCode();
        int[] values9 = new int[] { 25, 26, 26, 25 };
        rule9.copyValues(16, values9, 4, 0);
        ruleTable.store(rule9);

        CheatCode rule10 = new CheatCode();
        int[] values10 = new int[] { 24, 24, 24, 24 };
        rule10.copyValues(17, values10, 4, 0);
        ruleTable.store(rule10);

        CheatCode rule11 = new CheatCode();
        int[] values11 = new int[] { 24, 24, 24, 25 };
        rule11.copyValues(4, values11, 4, 0);
        ruleTable.store(rule11);

        CheatCode rule12 = new CheatCode();
        int[] values12 = new int[] { 25, 26, 26, 26 };
        rule12.copyValues(13, values12, 4, 0);
        ruleTable.store(rule12);
    }

    public final void initialize() {
        languages = new LanguageTable();
        characterStats = new CharacterStats();
        soundController = new SoundController();
        serializer = new SettingsSerializer();
        wallet = new Wallet();
        // characterStats is created on the line above because the match manager takes it at
        // construction.
        matchManager = new MatchManager(characterStats);
        elementCache = new ElementCache();
        loadingIcon = new LoadingIcon();
        saveStore = new SaveStore();
        startup = new StartupSequence();
        loadQueue = new LoadQueue();
        screens = new SceneManager();
        popupQueue = new PopupQueue();
        director = new CommandHandler();
        soundSettings = new SoundSettings();
        // Binding has to come after both loadQueue and screens are created; placed earlier, it
        // would receive null fields.
        director.bind(loadQueue, screens);
        ruleTable = new CheatTable();
        // cheatInput is created here, but nothing in this method passes it the table.
        cheatInput = new CheatCodeInput();
        // ruleTable must already exist, since every store call in registerTables goes through it.
        registerTables();
        moreGamesMode = new MoreGamesMode();
        moreGamesCatalog = new MoreGamesCatalog();
    }

    public final void reset() {
        // This dereferences saveStore, so reset() fails with a NullPointerException if
        // initialize() has not run.
        saveStore.clearPanels();
        characterStats.reset();
        soundSettings.reset();
        // The old wallet object is replaced, not reset, so any other holder of the old reference
        // keeps that object.
        wallet = null;
        wallet = new Wallet();
    }
}
