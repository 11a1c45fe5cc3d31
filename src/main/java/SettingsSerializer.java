public final class SettingsSerializer {

    public static void setOption(boolean enabled) {
        HoldemGame.getInstance2().getSoundController().setEnabled(enabled);
    }

    public static boolean getOption() {
        return HoldemGame.getInstance2().getSoundController().enabled;
    }

    public static void setAlternate(boolean enabled) {
        SoundController.setGlobalFlag(enabled);
    }

    public static boolean isAlternate() {
        return SoundController.isGlobalFlag();
    }

    public static void setPrimary(short value) {
        HoldemGame.getInstance2().getLanguageTable().select(value);
    }

    public static short getPrimary() {
        return HoldemGame.getInstance2().getLanguageTable().selectedId;
    }

    public static void setSecondary(short value) {
        HoldemGame.getInstance2().getLanguageTable().defaultId = value;
    }

    private static short getSecondary() {
        return HoldemGame.getInstance2().getLanguageTable().defaultId;
    }

    public final void writeSettings(PacketBuffer out) {
        SoundController music = HoldemGame.getInstance2().getSoundController();
        boolean musicEnabled = music.enabled;
        short level = music.getLevel();
        short primary = getPrimary();
        short secondary = getSecondary();
        boolean globalFlag = SoundController.isGlobalFlag();

        out.putBool(musicEnabled);
        out.putShort(level);
        out.putByte((byte) 0);

        out.putBool(false);
        out.putShort((short) 0);
        out.putShort((short) 0);

        out.putBool(globalFlag);
        out.putInt(primary);
        out.putInt(secondary);
        out.putInt(0);

        out.setFlag(true);
    }

    public final void readSettings(PacketBuffer in) {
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
            HoldemGame.getInstance2().getSoundController().channel.store.volume = level;
            SoundController.setGlobalFlag(globalFlag);
            setPrimary((short) primary);
            setSecondary((short) secondary);
        }
    }
}
