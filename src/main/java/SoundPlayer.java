/*
 * Drives one MediaTrack at a time for a SoundClip. setTrack swaps in the clip's track and creates
 * its player, resume prefetches and starts it, and update decides near the end of playback whether
 * to replay, release or rewind. Volume and looping are kept in fields and applied again to each
 * new player, since setTrack and replay build or reset players. Each method takes ThreadLock, and
 * the methods call one another while holding it.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound player wrapper class.
 * Manages playback of music/sound clips.
 */
public final class SoundPlayer
{
    public SoundClip nextTrack;
    public MediaTrack track;
    public int retryCount;
    /**
     * Passed through ViewScale.scaleFor before it reaches the player's VolumeControl.
     */
    public short volume = 255;
    public boolean looping;
    public boolean paused;
    public boolean started;

    /**
     * Returns current volume level.
     * @return Volume
     */
    public short getVolume()
    {
        ThreadLock.lock();

        final short res = volume;

        ThreadLock.unlock();

        return res;
    }

    /**
     * Sets looping mode.
     */
    public void setLooping(final boolean loop)
    {
        ThreadLock.lock();

        looping = loop;

        if (null != track && null != track.player)
        {
            try {
                // In JSR-135, a loop count of -1 repeats without end and 1 plays once; a player
                // that rejects the value is left unchanged.
                track.player.setLoopCount(looping? -1 : 1);
            }
            catch(Exception e) {}
        }

        ThreadLock.unlock();

    }

    /** Returns true if looping. */
    public boolean isLooping()
    {
        ThreadLock.lock();

        final boolean result = looping;

        ThreadLock.unlock();

        return result;
    }

    /** Applies volume immediately to current track. */
    public void applyVolume()
    {
        ThreadLock.lock();

        try
        {
            if (null != track)
            {
                // If the player has no VolumeControl, or there is no player at all, the volume is
                // simply not applied.
                final VolumeControl vc = (VolumeControl)((Controllable)track.player).getControl("VolumeControl");

                if (null != vc)
                {
                    vc.setLevel(ViewScale.getInstance().scaleFor(volume));
                }
            }
        }
        catch(Exception e){}

        ThreadLock.unlock();
    }

    /**
     * Updates playback state.
     */
    public void update()
    {
        // The track is read once into t so that every check below uses the same object.
        final MediaTrack t = track;

        if (null == t || null == t.player) return;

        ThreadLock.lock();

        // Within 240 of the duration (getMediaTime counts microseconds), the thread sleeps for
        // Keys.getSleepTime before deciding.
        if ((t.player.getMediaTime() > t.player.getDuration() - 240))
        {
            try
            {
                Thread.sleep(Keys.getSleepTime());
            }
            catch(Exception e)
            {}
        }
        if(t.checkMimeType((byte) 0))
        {
            // A track that is neither started nor paused is left alone; otherwise it is either
            // replayed or released with paused cleared.
            if(!isPlaying() && !isPausedFlag())
            {
                // The lock is released before this early return, because unlock is not in a
                // finally block.
                ThreadLock.unlock();
                return;
            }

            if(t.checkMimeType((byte) 1))
                replay(true);
            else
            {
                t.release();
                paused = false;
            }
        }
        else
        {
            // Stops playback, then rewinds to the start with paused cleared.
            pause();

            try
            {
                paused = false;
                t.player.setMediaTime(0);
            }
            catch(Throwable e){}
        }

        ThreadLock.unlock();
    }

    /**
     * The finally block releases the lock after the value is read.
     */
    private boolean isPausedFlag() {ThreadLock.lock();try{return paused;}finally{ThreadLock.unlock();}}

    private boolean isPlaying()
    {
        final MediaTrack t = track;

        if (null == t || null == t.player) return false;

        ThreadLock.lock();

        boolean result = false;

        result = null != t && t.getState() == Player.STARTED;

        ThreadLock.unlock();

        return result;
    }

    public void resume()
    {
        // A pending clip is installed first, which also resets retryCount.
        if(null != nextTrack) setTrack(nextTrack);

        // A realized player is prefetched before the PREFETCHED check below.
        if(track.getState() == Player.REALIZED) track.prefetch();

        ThreadLock.lock();

        try
        {
            if(track.getState() == Player.PREFETCHED)
            {
                if(!started)
                {
                    final ViewScale vs = ViewScale.getInstance();

                    // Starts only when the player is prefetched, started is false and audio is not
                    // suspended; the volume is applied first.
                    if(!vs.isAudioSuspended())
                    {
                        applyVolume();

                        if(paused) paused = false;

                        track.player.start();
                    }
                }
            }
        }
        catch(Throwable e)
        {
            // retry starting the player up to 20 times
            if(retryCount < 20)
            {
                retryCount++;

                resume();
            }
        }

        ThreadLock.unlock();
    }

    private void pause()
    {
        ThreadLock.lock();

        try
        {
            // Only a started player is stopped, and paused is then set so that update and setTrack
            // can treat it as paused.
            if(!isPlaying())
            {
                ThreadLock.unlock();
                return;
            }

            (track.player).stop();
            paused = true;
        }
        catch(Throwable e){}

        ThreadLock.unlock();
    }

    private void replay(final boolean paused)
    {
        ThreadLock.lock();

        if(paused) this.paused = false;

        // reset closes and recreates the player, so the volume and loop count are set again on the
        // new one.
        track.reset();
        applyVolume();
        setLooping(looping);

        ThreadLock.unlock();
    }

    public void setTrack(final SoundClip nextTrack)
    {
        ThreadLock.lock();

        if (null != track)
        {
            // A playing clip, or a paused one while root.standState is false, goes through update
            // before its player is closed.
            if (    (isPlaying())
                 || (isPausedFlag() && !(GameContext.getInstance().root.standState))
            ) update();

            if(null != track.player) track.close();
        }

        this.nextTrack = nextTrack;
        retryCount = 0;

        if (null != nextTrack)
        {
            // The clip's MediaTrack is used directly, and a player is created only if it has none.
            track = nextTrack.info;
            if (null == track.player) track.createPlayer();

            setLooping(looping);
        }
        else track = null;

        ThreadLock.unlock();
    }
}
