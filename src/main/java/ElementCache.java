/**
 * A reference-counted cache of loaded resource elements, reached through the game's single
 * instance by the static obtainElement and releaseElement. Loading an id first loads, recursively,
 * each dependency that fillChildIds lists for it. It then builds a reader node for the id, with
 * the dependency nodes linked as its children, unless the id's slot already holds a node; finally
 * it starts the node and acquires the slot. Releasing walks the same dependency list, so each load
 * must be matched by one release. Slots are found from the low bits of the id, while the resource
 * key comes from its upper bits plus a language index.
 */
public final class ElementCache
{
    private static final int SLOT_COUNT = 48;
    /**
     * loadElement starts new nodes with active set to the opposite of this flag.
     */
    public boolean paused;
    public CacheSlot[] slots = null;
    public ResourcePack resources;

    public static CacheSlot obtainElement(int id)
    {
        short kind = SettingsSerializer.getLanguage();
        // The language comes from the settings and level is 0 here. The returned slot has been
        // acquired and must later be passed to releaseElement.
        CacheSlot slot = HoldemGame.getInstance2().getElementCache().loadElement(id, kind, 0);
        return slot;
    }

    public static void releaseElement(CacheSlot slot)
    {
        HoldemGame.getInstance2().getElementCache().releaseChildren(slot);
    }

    public static boolean isActive(CacheSlot slot)
    {
        // A missing slot counts as inactive rather than failing.
        return slot != null && slot.isReady();
    }

    public final boolean setPaused(boolean flag)
    {
        // Returns the previous value so a caller can restore it later.
        boolean oldValue = paused;
        paused = flag;
        return oldValue;
    }

    public static boolean isHighBitSet(int id)
    {
        return BitUtil.hasFlag(id, 0x80000000);
    }

    public ElementCache()
    {
        slots = new CacheSlot[SLOT_COUNT];
        resources = new ResourcePack(ResourceNames.idOf("gamelib"));
        // init runs after slots and the resource pack exist. It registers the ResourceIds for the
        // current language with the game.
        init();
    }

    private void init()
    {
        short kind = SettingsSerializer.getLanguage();
        HoldemGame.getInstance2().setResourceIds(createSprite(kind));
    }

    private static ResourceIds createSprite(short kind)
    {
        ResourceIds sprite = null;
        short c12 = 12;
        short c15 = 15;
        short c10 = 10;
        short c20 = 20;
        short c4126 = 4126;
        short c13 = 13;

        // Only the six listed language codes get a ResourceIds instance. Any other code returns
        // null, which init passes on unchanged.
        if (c12 == kind)
        {
            sprite = new ResourceIds();
        }
        else if (c15 == kind)
        {
            sprite = new ResourceIds();
        }
        else if (c10 == kind)
        {
            sprite = new ResourceIds();
        }
        else if (c20 == kind)
        {
            sprite = new ResourceIds();
        }
        else if (c4126 == kind)
        {
            sprite = new ResourceIds();
        }
        else if (c13 == kind)
        {
            sprite = new ResourceIds();
        }
        return sprite;
    }

    // Writes the ids the given element depends on into targetArray and returns how many there are.
    private int fillChildIds(int id, int[] targetArray, short kind)
    {
        // Ids that are not listed have no dependencies and return 0. The longest list has 11
        // entries, which fits the 12-element arrays that callers pass. Lists chain: 1114146 needs
        // 1048608, which needs 688149, which needs 1540143, which needs the root id.
        int childCount = 0;

        switch (id)
        {
        default:
            break;
        case -2145484757:
            childCount = 1;
            targetArray[0] = -2145681366;
            break;
        case -2145288148:
            childCount = 1;
            targetArray[0] = -2145681366;
            break;
        case -2144894930:
            childCount = 1;
            targetArray[0] = -2145484757;
            break;
        case 98307:
            childCount = 3;
            targetArray[0] = 688149;
            targetArray[1] = 1114146;
            targetArray[2] = 557073;
            break;
        case 524304:
            childCount = 1;
            targetArray[0] = -2144894930;
            break;
        case 557073:
            childCount = 3;
            targetArray[0] = 1540143;
            targetArray[1] = -2145484757;
            targetArray[2] = -2145681366;
            break;
        case 589842:
        case 622611:
        case 786456:
        case 819225:
        case 851994:
        case 884763:
            childCount = 4;
            targetArray[0] = 688149;
            targetArray[1] = -2145681366;
            targetArray[2] = -2145484757;
            targetArray[3] = 98307;
            break;
        case 655380:
            childCount = 1;
            targetArray[0] = 1540143;
            break;
        case 688149:
            childCount = 11;
            targetArray[0] = 1540143;
            targetArray[1] = -2145681366;
            targetArray[2] = 229383;
            targetArray[3] = 262152;
            targetArray[4] = 294921;
            targetArray[5] = 327690;
            targetArray[6] = 360459;
            targetArray[7] = 393228;
            targetArray[8] = 425997;
            targetArray[9] = 458766;
            targetArray[10] = 491535;
            break;
        case 720918:
            childCount = 5;
            targetArray[0] = 688149;
            targetArray[1] = -2145681366;
            targetArray[2] = -2145484757;
            targetArray[3] = 98307;
            targetArray[4] = 557073;
            break;
        case 753687:
            childCount = 5;
            targetArray[0] = 688149;
            targetArray[1] = -2145681366;
            targetArray[2] = -2145484757;
            targetArray[3] = 98307;
            targetArray[4] = -2145877975;
            break;
        case 950301:
        case 1146915:
            childCount = 3;
            targetArray[0] = 1114146;
            targetArray[1] = 688149;
            targetArray[2] = -2145484757;
            break;
        case 983070:
            childCount = 4;
            targetArray[0] = 1114146;
            targetArray[1] = 688149;
            targetArray[2] = -2145484757;
            targetArray[3] = -2145681366;
            break;
        case 1015839:
            childCount = 5;
            targetArray[0] = 688149;
            targetArray[1] = -2145288148;
            targetArray[2] = 1212453;
            targetArray[3] = 1245222;
            targetArray[4] = 1277991;
            break;
        case 1048608:
            childCount = 1;
            targetArray[0] = 688149;
            break;
        case 1081377:
            childCount = 4;
            targetArray[0] = 1048608;
            targetArray[1] = 688149;
            targetArray[2] = -2145288148;
            targetArray[3] = -2145681366;
            break;
        case 1114146:
            childCount = 1;
            targetArray[0] = 1048608;
            break;
        case 1179684:
            childCount = 4;
            targetArray[0] = 1114146;
            targetArray[1] = 688149;
            targetArray[2] = -2145484757;
            targetArray[3] = 524304;
            break;
        case 1212453:
            childCount = 3;
            targetArray[0] = 1048608;
            targetArray[1] = 688149;
            targetArray[2] = -2145288148;
            break;
        case 1245222:
            childCount = 4;
            targetArray[0] = 1048608;
            targetArray[1] = 688149;
            targetArray[2] = -2145288148;
            targetArray[3] = -2145091539;
            break;
        case 1277991:
            childCount = 4;
            targetArray[0] = 1048608;
            targetArray[1] = 688149;
            targetArray[2] = -2145288148;
            targetArray[3] = -2145877975;
            break;
        case 1310760:
            childCount = 5;
            targetArray[0] = 688149;
            targetArray[1] = -2145681366;
            targetArray[2] = -2145484757;
            targetArray[3] = 98307;
            targetArray[4] = 163845;
            break;
        case 1540143:
            childCount = 1;
            targetArray[0] = getRootId();
            break;
        }

        return childCount;
    }

    private void releaseChildren(CacheSlot slot)
    {
        short kind = slot.kind;
        // If refCount reads zero after release, the slot is reset. Its dependencies are released
        // either way.
        slot.release();
        int releasedCount = slot.refCount;
        int elemId = slot.elementId;

        if (releasedCount == 0)
        {
            slot.reset();
        }

        // The dependency list is rebuilt from the element id in the same order loadElement used.
        // This way each acquire made while loading a dependency is undone here, recursively.
        int[] childIds = new int[12];
        int count = fillChildIds(elemId, childIds, kind);
        byte index = 0;

        while (index < count)
        {
            releaseElement(getSlotAt(childIds[index]));
            // The index is widened and narrowed back to byte; with at most 11 dependencies it
            // never wraps.
            short incIndex = (short)(index + 1);
            int intIncIndex = (int)incIndex;
            index = (byte)intIncIndex;
        }
    }

    private static int getRootId()
    {
        return 0x00030006;
    }

    private CacheSlot loadElement(int id, short kind, int level)
    {
        int[] childIds = new int[12];
        // Dependencies are resolved even when this element is already loaded. Every load therefore
        // acquires each dependency again, which matches the recursive releases in releaseChildren.
        int childCount = fillChildIds(id, childIds, kind);
        CacheSlot slot = getSlotAt(id);
        boolean flag = false;
        if (slot != null)
        {
            flag = slot.hasNode();
        }

        Deserializer node = null;
        if (!flag)
        {
            // A fresh reader is made only when the slot is missing or has no node. Its child count
            // is set before the loop below links the children in.
            int key = computeKey(id, kind);
            node = resources.newReader(key);
            node.setChildCount(childCount);
        }
        else
        {
            node = slot.node;
        }

        byte childIndex = 0;
        byte dirtyChildCount = 0;

        while (childIndex < childCount)
        {
            int childId = childIds[childIndex];
            CacheSlot childSlot = loadElement(childId, kind, level);

            if (!flag)
            {
                node.setChild(childIndex, childSlot.node);
            }

            // Counts the dependencies flagged for redraw; any nonzero count marks this slot dirty
            // after it is acquired.
            if (childSlot.needsRedraw)
            {
                short incDirtyChildCount = (short)(dirtyChildCount + 1);
                int intIncDirtyChildCount = (int)incDirtyChildCount;
                dirtyChildCount = (byte)intIncDirtyChildCount;
            }

            short incIndex = (short)(childIndex + 1);
            int intIncIndex = (int)incIndex;
            childIndex = (byte)intIncIndex;
        }

        // A node that is already running or finished is left alone. Otherwise it starts, inactive
        // while the cache is paused.
        if (!node.isDone() && !node.isActive())
        {
            boolean active = !paused;
            node.start(active);
        }

        if (!flag)
        {
            // storeElement reuses the slot at this id's index, or creates it, and then binds the
            // new node to it.
            slot = storeElement(node, id, kind, level);
        }

        slot.acquire();
        if (dirtyChildCount > 0)
        {
            slot.markDirty();
        }

        return slot;
    }

    private int computeKey(int id, short kind)
    {
        // Ids with the high bit set add the language's position in the language table, so one id
        // resolves to a different resource per language.
        int baseKey = BitUtil.extractBits(id, 0x3FFF8000, 15);
        int modifier = 0;
        boolean hasHighFlag = isHighBitSet(id);

        if (hasHighFlag)
        {
            int modifierValue = HoldemGame.getInstance2().getLanguageTable().indexOf(kind);
            modifier = modifierValue;
        }

        return baseKey + modifier;
    }

    private CacheSlot storeElement(Deserializer node, int id, short kind, int level)
    {
        int slotIndex = slotIndex(id);
        CacheSlot slot = slots[slotIndex];

        if (slot == null)
        {
            slot = new CacheSlot();
            slots[slotIndex] = slot;
        }

        slot.bind(node, id, kind);
        return slot;
    }

    private CacheSlot getSlotAt(int id)
    {
        int index = slotIndex(id);
        CacheSlot slot = slots[index];
        return slot;
    }

    private static int slotIndex(int id)
    {
        // Ids that differ only outside mask 0x7FFF share a slot index.
        return BitUtil.extractBits(id, 0x7FFF, 0);
    }
}
