/**
 * Supplies a fixed set of integer codes through static getters, each returning a constant with no
 * state, input or side effects, so calls may happen in any order.
 */
public final class ResourceIds {
    /**
     * Returns the same value as getCodeQ, so the result alone cannot tell these two codes apart.
     */
    public static int getCodeA() {
        return 1;
    }

    /**
     * Returns 34, the same as getCodeN.
     */
    public static int getCodeB() {
        return 34;
    }

    public static int getCodeC() {
        return 8;
    }

    public static int getCodeD() {
        return 24;
    }

    public static int getCodeE() {
        return 76;
    }

    /**
     * Returns 151, the same as getCodeT.
     */
    public static int getCodeF() {
        return 151;
    }

    public static int getCodeG() {
        return 159;
    }

    public static int getCodeH() {
        return 10;
    }

    public static int getCodeI() {
        return 105;
    }

    public static int getCodeJ() {
        return 145;
    }

    /**
     * Returns zero, which equals an unset int field's default value.
     */
    public static int getCodeK() {
        return 0;
    }

    public static int getCodeL() {
        return 37;
    }

    /**
     * Returns 3, the same as getCodeR.
     */
    public static int getCodeM() {
        return 3;
    }

    public static int getCodeN() {
        return 34;
    }

    public static int getCodeO() {
        return 4;
    }

    public static int getCodeP() {
        return 78;
    }

    public static int getCodeQ() {
        return 1;
    }

    public static int getCodeR() {
        return 3;
    }

    public static int getCodeS() {
        return 93;
    }

    public static int getCodeT() {
        return 151;
    }

    public static int getCodeU() {
        return 137;
    }
}
