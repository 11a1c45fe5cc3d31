/**
 * Gives random integers from one linear congruential generator whose seed lives in
 * GameContext.randomSeed, so all callers share and advance one sequence, and setSeed makes that
 * sequence repeatable.
 */
public final class RandomUtil {

    static {
        int[] table = new int[91];
        table[0] = 0;
        table[1] = 18;
        table[2] = 36;
        table[3] = 54;
        table[4] = 71;
        table[5] = 89;
        table[6] = 107;
        table[7] = 125;
        table[8] = 143;
        table[9] = 160;
        table[10] = 178;
        table[11] = 195;
        table[12] = 213;
        table[13] = 230;
        table[14] = 248;
        table[15] = 265;
        table[16] = 282;
        table[17] = 299;
        table[18] = 316;
        table[19] = 333;
        table[20] = 350;
        table[21] = 367;
        table[22] = 384;
        table[23] = 400;
        table[24] = 416;
        table[25] = 433;
        table[26] = 449;
        table[27] = 465;
        table[28] = 481;
        table[29] = 496;
        table[30] = 512;
        table[31] = 527;
        table[32] = 543;
        table[33] = 558;
        table[34] = 573;
        table[35] = 587;
        table[36] = 602;
        table[37] = 616;
        table[38] = 630;
        table[39] = 644;
        table[40] = 658;
        table[41] = 672;
        table[42] = 685;
        table[43] = 698;
        table[44] = 711;
        table[45] = 724;
        table[46] = 737;
        table[47] = 749;
        table[48] = 761;
        table[49] = 773;
        table[50] = 784;
        table[51] = 796;
        table[52] = 807;
        table[53] = 818;
        table[54] = 828;
        table[55] = 839;
        table[56] = 849;
        table[57] = 859;
        table[58] = 868;
        table[59] = 878;
        table[60] = 887;
        table[61] = 896;
        table[62] = 904;
        table[63] = 912;
        table[64] = 920;
        table[65] = 928;
        table[66] = 935;
        table[67] = 943;
        table[68] = 949;
        table[69] = 956;
        table[70] = 962;
        table[71] = 968;
        table[72] = 974;
        table[73] = 979;
        table[74] = 984;
        table[75] = 989;
        table[76] = 994;
        table[77] = 998;
        table[78] = 1002;
        table[79] = 1005;
        table[80] = 1008;
        table[81] = 1011;
        table[82] = 1014;
        table[83] = 1016;
        table[84] = 1018;
        table[85] = 1020;
        table[86] = 1022;
        table[87] = 1023;
        table[88] = 1023;
        table[89] = 1024;
        table[90] = 1024;
    }

    /**
     * Both branches compute seed * 214013 + 2531011 and store its low 32 bits as the new seed, so
     * the seed sequence is the same in both modes. The short branch returns bits 16 to 30 (0 to
     * 32767), and the long branch shifts the 64-bit product and clears the sign bit (0 to 2^31 -
     * 1). From seed 0 the next seed is 2531011, and both branches return 2531011 >> 16 = 38.
     */
    private static int nextRandom(boolean shortRange) {
        GameContext ctx = GameContext.getInstance();
        int y = ctx.randomSeed;
        if (!shortRange) {
            GameContext ctx2 = GameContext.getInstance();
            long prng = 214013 * (long) y + 2531011;
            y = (int) (prng >> 16);
            ctx2.randomSeed = (int) prng;
            return y & 2147483647;
        }
        int next = (214013 * y) + 2531011;
        int tmp = next >> 16;
        GameContext.getInstance().randomSeed = next;
        return tmp & 32767;
    }

    private static int nextRandomInt() {
        return nextRandom(false);
    }

    public static int min(int x, int y) {
        return x < y ? x : y;
    }

    public static int max(int x, int y) {
        return x > y ? x : y;
    }

    /**
     * Setting the same seed again reproduces the same draws for every caller.
     */
    public static void setSeed(int curSeed) {
        GameContext.getInstance().randomSeed = curSeed;
    }

    /**
     * The result lies in min..max inclusive, found by taking the draw modulo the range size. For
     * min 2 and max 5 the range is 4, so a draw of 38 gives 2 + 38 % 4 = 4. Equal bounds return
     * min without advancing the seed.
     */
    public static short randomShort(short min, short max) {
        if (max == min) {
            return min;
        } else {
            return (short) (min + nextRandom(true) % (max - min + 1));
        }
    }

    public static int randomInt(int min, int max) {
        if (max == min) {
            return min;
        } else {
            // Same as randomShort, but it draws from the 31-bit mode instead of the 15-bit one.
            return min + RandomUtil.nextRandomInt() % (max - min + 1);
        }
    }
}
