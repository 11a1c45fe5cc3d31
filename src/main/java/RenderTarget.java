/**
 * Holds the renderer that the whole screen is drawn into.
 */
public final class RenderTarget
{
    public static Renderer current;

    /** Disposes the renderer. */
    public static void clear()
    {
        // Requires a renderer to have been set; current is not cleared afterwards.
        current.destroy();
    }

    /** Gets current scene. */
    public static Renderer getCurrent()
    {
        return current;
    }

    /** Gets scene bounds data. */
    public static short[] getBounds()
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
        Renderer temp = Renderer.create(args);

        // The previous renderer is replaced without destroy being called on it.
        current = null;
        current = temp;

        if(null != current) return true;

        return false;
    }
}
