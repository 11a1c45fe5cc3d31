/**
 * Tracks a level counter, count, against the CharacterStats rules fetched from the game at
 * construction. It derives ranges and delays from those rules. drawMin and drawMax use count as
 * the table column, switching to a fixed column once count reaches a limit that depends on whether
 * the rules are progressive. tick raises count every few ticks and writes it back to
 * rules.strength, and restartAt reads strength back, so the two share state through rules.
 * pickDelay picks a delay according to the table type.
 */
public final class BlindSchedule
{

    public int count;
    public CharacterStats rules;
    public int mode;
    public int lastDelay;
    public int ticks;
    public boolean due;

    public BlindSchedule()
    {
        count = 0;
        rules = HoldemGame.getInstance2().getCharacterStats();
    }

    /**
     * The fallback column is below the limit. Progressive: count 6 uses column 6, but count 7 or 9
     * uses column 5. Otherwise count 2 uses column 2 and count 4 or more uses column 3.
     */
    public final int drawMin()
    {
        int i = rules.isProgressive() ? 7 : 4;
        int j = rules.isProgressive() ? 5 : 3;
        CharacterStats current = rules;
        int k = rules.skill;
        int index;
        if(count < i)
            index = count;
        else
            index = j;
        return current.getRange(k, index);
    }

    public final int drawMax()
    {
        int i = rules.isProgressive() ? 7 : 4;
        int j = rules.isProgressive() ? 5 : 3;
        CharacterStats current = rules;
        int k = rules.skill;
        int index;
        if(count < i)
            index = count;
        else
            index = j;
        return current.getValue(k, index);
    }

    public final int drawCapped(int i)
    {
        int value = drawMax();
        if(value > i)
            value = i;
        return value;
    }

    /**
     * Example: with multiplier 3, count can rise only on ticks 3, 6 and 9, and only while it is
     * below getCount and canGrow is false. due is true only for a tick that raised count.
     */
    public final void tick()
    {
        ticks++;
        CharacterStats current = rules;
        int i = CharacterStats.getMultiplier(current.mode);
        int j = CharacterStats.getCount(current.mode);
        if(ticks % i == 0 && count < j && !canGrow())
        {
            count++;
            due = true;
            current.strength = count;
        } else
        {
            due = false;
        }
    }

    /**
     * Stamina 1 gives a fixed 1000. Otherwise the mode 0 and mode 1 calls add a random number of
     * 500 steps to min. Each call reserves min for every delay after it: with max 5000 in mode 0,
     * l = 5000 - 3*1000 = 2000, so randomInt chooses between 0 and 4 steps.
     */
    private int nextDelay()
    {
        int i = rules.stamina;
        int ret;
        if(i == 1)
            ret = 1000;
        else
        {
            int min = 1000;
            int max = 5000;
            if(i == 3)
            {
                min = 2000;
                max = 10000;
            }
            // the total of max is spread over three delays, the last one takes the remainder
            if(mode == 2)
            {
                ret = max - lastDelay;
                lastDelay = 0;
                mode = 0;
            } else
            {
                int j = 3 - mode;
                int k = max - lastDelay;
                int l = k - j * min;
                int min_count = 0;
                int max_count = l / 500;
                ret = min + RandomUtil.randomInt(min_count, max_count) * 500;
                lastDelay += ret;
                mode++;
            }
        }
        return ret;
    }

    public final int pickDelay()
    {
        int ret = 0;
        if(rules.isProgressive())
            ret = nextDelay();
        else
        if(rules.isHeadsUp())
            ret = CharacterStats.lookupRate(rules.skill, 0);
        else
        if(!rules.isCashTable())
        {
            ret = 1000;
        } else
        {
            ret = CharacterStats.lookupRate(rules.skill, 1);
        }
        return ret;
    }

    /**
     * Only progressive rules can block growth, and they do so once count reaches the tier value.
     */
    private boolean canGrow()
    {
        boolean ret = false;
        if(rules.isProgressive())
            if(count >= rules.getTierValue())
                ret = true;
            else
                ret = false;
        return ret;
    }

    public final void reset()
    {
        restartAt(0);
    }

    /**
     * Resets ticks to the given value and reloads count from the strength that tick stored in
     * rules.
     */
    public final void restartAt(int i)
    {
        ticks = i;
        count = rules.strength;
    }
}
