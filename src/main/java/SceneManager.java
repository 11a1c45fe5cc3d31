public final class SceneManager
{
	public ChainList manager = new ChainList ();
	
	public final Session getSession()
	{
		return manager.tail;
	}
	
	public final void submit(Session s)
	{
		manager.append(s);
	}
	
	public final void pop()
	{
		manager.removeHead();
	}
	
	// Removes the head while there is a last session and its kind is not type.
	private void drainUntil(int type)
	{
		// The do-while removes at least one session, even when the last one already has the wanted
		// kind.
		do
		{
			manager.removeHead();
		}
		while (getSession() != null && getSession().kind != type);
	}
	
	public final void drain()
	{
		drainUntil(0);
	}
}
