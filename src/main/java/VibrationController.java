import javax.microedition.lcdui.Display;

/**
 * Vibration wrapper over the MIDP Display that can be switched off, stopping any running vibration
 * first.
 */
public final class VibrationController
{
	public boolean enabled;

	public final void stop()
	{
		vibrate(0);
	}
	
	public final void setEnabled(boolean v)
	{
		if (enabled != v)
		{
			// stop must run before the flag is cleared, because vibrate does nothing once enabled
			// is false.
			if (!v) { stop(); }
			enabled = v;
		}
	}
	
	
	public final void vibrate(int msLen)
	{
		// The requested length is divided by Keys.getTimeScale(); stop passes 0, which
		// Display.vibrate treats as a request to stop.
		int frameLenMs = msLen / Keys.getTimeScale();

		if (enabled)
		{
			Display.getDisplay(GameContext.getInstance().app).vibrate(frameLenMs);
			GameMidlet.currentTimeMillis();
		}
	}
}
