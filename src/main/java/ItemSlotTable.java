public final class ItemSlotTable {

    public short selectedId = 12;
    public short defaultId = 2;
    public short[] validIds = null;

    public static int count() {
        return 6;
    }

    public ItemSlotTable() {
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
     * 取得 ID 的索引，找不到時回傳 -1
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
     * 根據索引取得 ID
     */
    public final short idAt(int index) {
        return validIds[index];
    }

    /**
     * 取得選定值
     * 如果 defaultId == 2，改用 LocaleResolver 的值
     */
    public final short getSelected() {
        short id = defaultId;
        if (id == 2) {
            id = LocaleResolver.getLocale();
        }
        return id;
    }

    /**
     * 設定選定值，無效的 ID 改用 12
     */
    public final void select(short id) {
        if (indexOf(id) != -1) {
            this.selectedId = id;
        } else {
            this.selectedId = 12; // 預設值
        }
    }
}
