/**
 * Reads and writes user settings held by the game's sound controller and language table, reached
 * through HoldemGame.getInstance2(). The static accessors get or set one setting each. The two
 * instance methods move all of these settings through a PacketBuffer in one fixed field order,
 * with unused slots padded with zeros.
 */
public final class SettingsSerializer {

    public static void setSoundOn(boolean enabled) {
        HoldemGame.getInstance2().getSoundController().setEnabled(enabled);
    }

    public static boolean isSoundOn() {
        return HoldemGame.getInstance2().getSoundController().enabled;
    }

    public static void setVibrationOn(boolean enabled) {
        // This maps onto SoundController's static global flag, not onto the sound controller
        // instance.
        SoundController.setGlobalFlag(enabled);
    }

    public static boolean isVibrationOn() {
        return SoundController.isGlobalFlag();
    }

    public static void setLanguage(short value) {
        HoldemGame.getInstance2().getLanguageTable().select(value);
    }

    public static short getLanguage() {
        return HoldemGame.getInstance2().getLanguageTable().selectedId;
    }

    public static void setDefaultLanguage(short value) {
        HoldemGame.getInstance2().getLanguageTable().defaultId = value;
    }

    private static short getDefaultLanguage() {
        return HoldemGame.getInstance2().getLanguageTable().defaultId;
    }

    public final void writeSettings(PacketBuffer out) {
        SoundController music = HoldemGame.getInstance2().getSoundController();
        boolean musicEnabled = music.enabled;
        short level = music.getLevel();
        short primary = getLanguage();
        short secondary = getDefaultLanguage();
        boolean globalFlag = SoundController.isGlobalFlag();

        out.putBool(musicEnabled);
        out.putShort(level);
        // The zero placeholders keep the layout fixed; readSettings reads and discards them at the
        // same positions.
        out.putByte((byte) 0);

        out.putBool(false);
        out.putShort((short) 0);
        out.putShort((short) 0);

        out.putBool(globalFlag);
        // Language ids are widened to int here and cast back to short when read.
        out.putInt(primary);
        out.putInt(secondary);
        out.putInt(0);

        out.setFlag(true);
    }

    public final void readSettings(PacketBuffer in) {
        // An unflagged buffer leaves every setting untouched. The reads must match writeSettings
        // field for field, or every later value shifts.
        if (in.flagged) {
            boolean musicEnabled = in.readBool();
            short level = in.readShortValue();
            in.readByte();

            in.readBool();
            in.readShortValue();
            in.readShortValue();

            boolean globalFlag = in.readBool();
            int primary = in.readInt();
            int secondary = in.readInt();
            in.readInt();

            HoldemGame.getInstance2().getSoundController().setEnabled(musicEnabled);
            // The level goes straight into the channel store's volume field rather than through a
            // setter.
            HoldemGame.getInstance2().getSoundController().channel.store.volume = level;
            SoundController.setGlobalFlag(globalFlag);
            setLanguage((short) primary);
            setDefaultLanguage((short) secondary);
        }
    }
}
