/**
 * Scroll list whose draw just hands off to the inherited drawing.
 */
public final class DisplayWindow extends ScrollList
{
	public final void draw(Renderer g)
	{
		super.draw(g);
	}
}
