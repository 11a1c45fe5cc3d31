/**
 * Holds seven small integer stats that round-trip through a PacketBuffer as seven signed bytes,
 * with predicates that classify the mode and phase codes. Each static lookup obtains the cached
 * element 0x0007800F from ElementCache, reads one integer at an offset computed from its
 * arguments, and releases the element before returning, so no reference outlives a call. The
 * instance getters feed the current mode or skill into those lookups. setPhase writes the same
 * code into both phase and mode, so the phase predicates and the mode predicates change together.
 */
public final class CharacterStats
{

    public int stamina;
    public int strength;
    public int agility;
    public int mode;
    public int skill;
    public int phase;
    public int tier;

    public CharacterStats()
    {
        reset();
    }

    public static int getDefaultValue()
    {
        return 0x00000001;
    }

    public final boolean isHeadsUp()
    {
        return mode == 0;
    }

    public final boolean isSpecialEvent()
    {
        return mode == 3;
    }

    public final boolean isCashTable()
    {
        return mode == 1;
    }

    public final boolean isTournament()
    {
        return mode == 2;
    }

    public final boolean isProgressive()
    {
        // True for codes 2 and 3, the same codes that isTournament and isSpecialEvent test.
        return mode == 2 || mode == 3;
    }

    public final void setPhase(int p)
    {
        phase = p;
        // Mode receives the phase code too, so setPhase(2) makes both isRunning and isTournament
        // true.
        mode = p;
    }

    public final boolean isStarting()
    {
        return phase == 0;
    }

    public final boolean isFinished()
    {
        return phase == 3;
    }

    public final boolean isRunning()
    {
        return phase == 2;
    }

    public final void advanceTier()
    {
        tier++;
    }

    public final int getTierValue()
    {
        // 3 is also the result for tier 0 and for any tier above 3: tier 2 gives 5, tier 3 gives
        // 6, and tier 4 falls back to 3.
        int tierValue = 3;
        switch (tier)
        {
        case 1:
            tierValue = 3;
            break;
        case 2:
            tierValue = 5;
            break;
        case 3:
            tierValue = 6;
            break;
        }
        return tierValue;
    }

    public final int getRank()
    {
        int value = lookupRate(skill, mode);
        return value;
    }

    public final int getValue(int stat, int modeIndex)
    {
        // The instance's mode is passed as computeScore's phase argument. Mode 0 or 1 therefore
        // reads a per-stat row, and mode 2 or 3 reads the shared row at 80.
        int value = computeValue(stat, modeIndex, mode);
        return value;
    }

    public final int getRange(int stat, int modeIndex)
    {
        int value = computeHalf(stat, modeIndex, mode);
        return value;
    }

    public static int lookupRate(int stat, int m)
    {
        int value = 0;
        // Mode 3 yields 0 without touching the cache.
        if (m == 3)
        {
            return value;
        }

        int slotId = 0x0007800F;
        CacheSlot slot = ElementCache.obtainElement(slotId);
        int moveIdx = 0;
        if (m == 2)
        {
            moveIdx = 25;
        }
        // Mode 2 reads 25 entries further on. Stat 4 reads offset 29 in mode 2 and offset 4 in
        // modes 0 and 1, and mode 0 then multiplies the value by 5.
        int idx = moveIdx + stat;
        value = slot.node.getSlotInt(idx);
        // Each obtainElement here is paired with a releaseElement after the read, which keeps the
        // element's reference count balanced.
        ElementCache.releaseElement(slot);
        if (m == 0)
        {
            value *= 5;
        }
        return value;
    }

    public static int lookupBase(int stat, int modeIndex)
    {
        int slotId = 0x0007800F;
        CacheSlot slot = ElementCache.obtainElement(slotId);
        // Five entries per stat, starting at 30: stat 2 with modeIndex 1 reads offset 41.
        int calculatedIndex = 30 + stat * 5 + modeIndex;
        int value = slot.node.getSlotInt(calculatedIndex);
        ElementCache.releaseElement(slot);
        return value;
    }

    public static int lookupBonus(int stat, int modeIndex)
    {
        int value = 0;
        // A modeIndex of -1 yields 0 without touching the cache.
        if (modeIndex == -1)
        {
            return value;
        }

        int slotId = 0x0007800F;
        CacheSlot slot = ElementCache.obtainElement(slotId);
        // Five entries per stat, starting at 55: stat 1 with modeIndex 3 reads offset 63.
        int calculatedIndex = 55 + stat * 5 + modeIndex;
        value = slot.node.getSlotInt(calculatedIndex);
        ElementCache.releaseElement(slot);
        return value;
    }

    private static int computeScore(int stat, int modeIdx, int phaseVal)
    {
        int slotId = 0x0007800F;
        CacheSlot slot = ElementCache.obtainElement(slotId);
        int result = 0;

        // Phases 0 and 1 read a row of four per stat starting at 5, so stat 2 with modeIdx 1 reads
        // offset 14, and phase 0 multiplies that by 5. Phases 2 and 3 ignore stat and read 80 plus
        // modeIdx. Any other phase returns 0, though the element is still obtained and released.
        switch (phaseVal)
        {
        case 0:
        case 1:
            int base = 5;
            int offset = stat * 4;
            int idx = base + offset + modeIdx;
            result = slot.node.getSlotInt(idx);
            if (phaseVal == 0)
            {
                result *= 5;
            }
            break;
        case 2:
        case 3:
            result = slot.node.getSlotInt(80 + modeIdx);
            break;
        }

        ElementCache.releaseElement(slot);
        return result;
    }

    private static int computeHalfScore(int stat, int m, int modeIdx)
    {
        // Arguments are forwarded in order, so the second is the offset within the row and the
        // third picks the phase branch. Integer division truncates, so 7 becomes 3.
        int halfScore = computeScore(stat, m, modeIdx) / 2;
        return halfScore;
    }

    public static int getMultiplier(int i)
    {
        // Any input other than 0 to 3 returns 0.
        int ret = 0;
        switch (i)
        {
        case 0:
            ret = 5;
            break;
        case 1:
            ret = 10;
            break;
        case 2:
            ret = 5;
            break;
        case 3:
            ret = 5;
        }
        return ret;
    }

    public static int getCount(int i)
    {
        // 0 and 1 give 3, 2 and 3 give 6, and anything else gives 0.
        int ret = 0;
        switch (i)
        {
        case 0:
        case 1:
            ret = 3;
            break;
        case 2:
        case 3:
            ret = 6;
        }
        return ret;
    }

    public static ShortString lookupItem(int slotId)
    {
        int gameId = 0x0007800F;
        CacheSlot slot = ElementCache.obtainElement(gameId);

        Deserializer node = slot.node;

        // slotId is an offset into the element's item entries, which start at 87: slotId 2 reads
        // entry 89.
        int slotIndex = 87 + slotId;
        Object slotValue = node.getSlot(slotIndex);

        ShortString result = ShortString.of(slotValue);
        ElementCache.releaseElement(slot);
        return result;
    }

    public final void readFrom(PacketBuffer ls)
    {
        // Without the flag nothing is read and every field keeps its value. Fields are read in
        // exactly the order writeTo writes them.
        boolean hasData = ls.flagged;
        if (hasData)
        {
            byte modeByte = ls.readByte();
            int modeValue = modeByte;
            mode = modeValue;
            byte phaseByte = ls.readByte();
            int phaseValue = phaseByte;
            phase = phaseValue;
            byte staminaByte = ls.readByte();
            int staminaValue = staminaByte;
            stamina = staminaValue;
            byte skillByte = ls.readByte();
            int skillValue = skillByte;
            skill = skillValue;
            byte agilityByte = ls.readByte();
            int agilityValue = agilityByte;
            agility = agilityValue;
            byte strengthByte = ls.readByte();
            int strengthValue = strengthByte;
            strength = strengthValue;
            byte tierByte = ls.readByte();
            int tierValue = tierByte;
            tier = tierValue;
        }
    }

    public final void writeTo(PacketBuffer ls)
    {
        int m = mode;
        // The cast keeps only the low 8 bits and readFrom sign-extends, so values outside -128 to
        // 127 do not survive a round trip: 200 is written and read back as -56.
        byte modeByte = (byte)m;
        ls.putByte(modeByte);

        int p = phase;
        byte phaseByte = (byte)p;
        ls.putByte(phaseByte);

        int st = stamina;
        byte staminaByte = (byte)st;
        ls.putByte(staminaByte);

        int sk = skill;
        byte skillByte = (byte)sk;
        ls.putByte(skillByte);

        int ag = agility;
        byte agilityByte = (byte)ag;
        ls.putByte(agilityByte);

        int str = strength;
        byte strengthByte = (byte)str;
        ls.putByte(strengthByte);

        int t = tier;
        byte tierByte = (byte)t;
        ls.putByte(tierByte);

        boolean flag = true;
        // The flag is set only after all seven bytes are written, and readFrom checks it before
        // reading.
        ls.setFlag(flag);
    }

    public static int computeValue(int stat, int modeIdx, int phase)
    {
        int value = computeScore(stat, modeIdx, phase);
        return value;
    }

    public static int computeHalf(int stat, int modeIdx, int phase)
    {
        int value = computeHalfScore(stat, modeIdx, phase);
        return value;
    }

    public final void reset()
    {
        // Mode and phase 5 match no predicate, so a fresh or reset object reports none of
        // heads-up, cash, tournament, special event, starting, running or finished.
        byte defaultMode = 5;
        mode = defaultMode;

        byte defaultPhase = 5;
        phase = defaultPhase;

        byte defaultStamina = 4;
        stamina = defaultStamina;

        byte defaultSkill = 0;
        skill = defaultSkill;

        byte defaultAgility = 0;
        agility = defaultAgility;

        byte defaultStrength = 0;
        strength = defaultStrength;

        byte defaultTier = 0;
        tier = defaultTier;
    }
}
