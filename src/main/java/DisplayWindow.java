public final class DisplayWindow extends ScrollList
{
	public final void draw(Sprite g)
	{
		super.draw(g);
	}
}
