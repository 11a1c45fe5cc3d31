/**
 * Scene container for managing game scenes.
 */
public final class SceneHolder
{
    public static Sprite current;

    /** Disposes current scene. */
    public static void clear()
    {
        current.destroy();
    }

    /** Gets current scene. */
    public static Sprite getCurrent()
    {
        return current;
    }

    /** Gets scene bounds data. */
    public static short[] getColors()
    {
        return current.boundsData;
    }

    /**
     * Sets scene from image data.
     */
    public static boolean set(final int[] args)
    {
        return setCurrent(args);
    }

    private static boolean setCurrent(final int[] args)
    {
        Sprite temp = Sprite.create(args);

        current = null;
        current = temp;

        if(null != current) return true;

        return false;
    }
}
