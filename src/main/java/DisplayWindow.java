public final class DisplayWindow extends ScrollList
{
	public final void render(Sprite g)
	{
		super.render(g);
	}
}
