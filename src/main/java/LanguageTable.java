public final class LanguageTable {

    /**
     * 12 is also the id that select falls back to.
     */
    public short selectedId = 12;
    /**
     * A defaultId of 2 means the locale comes from LocaleResolver.
     */
    public short defaultId = 2;
    public short[] validIds = null;

    /**
     * Must equal validIds.length, because callers loop up to this count.
     */
    public static int count() {
        return 6;
    }

    public LanguageTable() {
        validIds = new short[]{
            10,
            12,
            13,
            15,
            20,
            4126
        };
    }

    /**
     * Index of the id, or -1 when it is not found
     */
    public final int indexOf(short id) {
        for (int i = 0; i < validIds.length; i++) {
            if (id == validIds[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The id at the index
     */
    public final short idAt(int index) {
        // No range check: an index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return validIds[index];
    }

    /**
     * The selected id
     * When defaultId is 2, the one LocaleResolver gives
     */
    public final short getSelected() {
        short id = defaultId;
        if (id == 2) {
            id = LocaleResolver.getLocale();
        }
        return id;
    }

    /**
     * Sets the selected id; an invalid id selects 12
     */
    public final void select(short id) {
        if (indexOf(id) != -1) {
            this.selectedId = id;
        } else {
            this.selectedId = 12; // default
        }
    }
}
