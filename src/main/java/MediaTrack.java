/*
 * Wraps a block of encoded media bytes and its MIME type in a javax.microedition.media Player, and
 * handles creating, prefetching, releasing and closing that player. Player work is done between
 * ThreadLock.lock and unlock. The player pool held by ViewScale is the player's listener and is
 * asked for a free slot before each prefetch; a prefetched track is entered in the pool, and
 * release and close take it out again. getState reports 0, the value of Player.CLOSED, while no
 * player exists.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Media playback container with track and MIME type information.
 * Manages lifecycle of a MediaPlayer instance.
 */
public final class MediaTrack
{
    public DataBlock data;
    public String mimeType;
    public Player player;

    public MediaTrack() {data = new DataBlock(); mimeType = new String();}

    /**
     * Reads media track data from node.
     */
    public void load(final Deserializer node)
    {
        // read returns the block to keep, and the field is replaced by it.
        this.data = this.data.read(node);
    }

    /** Prefetches media data. */
    public void prefetch()
    {
        if(null == this.player)
        {
            // Without a player, prefetch first creates one and gives up if that fails.
            if(!createPlayer()) return;
        }

        ViewScale vs = ViewScale.getInstance();

        // sleep starts true and turns false after any throw, so later calls to findPlayerSlot get
        // false.
        boolean sleep = true;
        boolean handled = false;

        // Loops until the player reports PREFETCHED or the pool returns -1 for no slot; a throw
        // leaves handled false, so the loop tries again.
        while(false == handled)
        {
            ThreadLock.lock();

            try
            {
                if(this.player.getState() != Player.PREFETCHED)
                {
                    final int request = vs.playerPool.findPlayerSlot(sleep, this.mimeType);

                    if(-1 != request)
                    {
                        this.player.prefetch();
                        // Only after prefetch succeeds is the track recorded in the pool, at the
                        // slot index the pool returned.
                        vs.playerPool.addPlayer(this, request);
                    }
                    else
                        handled = true;
                }
                else
                {
                    handled = true;
                }
            }
            catch(Throwable e)
            {
                sleep = false;
            }

            // Unlock comes after the catch, so the lock is released even when prefetch throws.
            ThreadLock.unlock();
        }
    }

    /** Releases media player. */
    public void release()
    {
        ThreadLock.lock();

        try
        {
            // Leaves the player object in place, unlike close; any error from the pool or
            // deallocate is ignored.
            ViewScale.getInstance().playerPool.removePlayer(this);
            this.player.deallocate();
        }
        catch(Throwable e) {}

        ThreadLock.unlock();
    }

    /** Closes media player. */
    public void close()
    {
        if(null == this.player) return;

        ThreadLock.lock();

        ViewScale.getInstance().playerPool.removePlayer(this);

        try
        {
            this.player.close();
        }
        catch(Exception e) {}

        // Cleared even if close threw, so the next prefetch creates a new player.
        this.player = null;

        ThreadLock.unlock();
    }

    /** Gets playback state. */
    public int getState()
    {
        ThreadLock.lock();

        int ret = 0;

        if(null != player) ret = this.player.getState();

        ThreadLock.unlock();

        return ret;
    }

    /** Resets player. */
    public void reset()
    {
        ThreadLock.lock();

        close();
        createPlayer();

        ThreadLock.unlock();
    }

    /** Creates media player. */
    public boolean createPlayer()
    {
        ThreadLock.lock();

        try
        {
            // The player reads the whole data block through a stream with the stored MIME type;
            // the pool then listens to it, and realize is called before returning.
            this.player = Manager.createPlayer(
                new ByteArrayInputStream(this.data.block),
                this.mimeType
            );

            this.player.addPlayerListener(ViewScale.getInstance().playerPool);
            this.player.realize();
        }
        catch(Throwable _t)
        {
            // On any failure a partly built player is closed and the field is nulled, so the
            // return value reflects whether creation succeeded.
            if(null != this.player)
                this.player.close();
            this.player = null;
        }

        ThreadLock.unlock();

        if(null != this.player) return true;

        return false;
    }

    /**
     * Checks if MIME type matches.
     */
    public boolean checkMimeType(final byte index)
    {
        // Returns true for index 0 and false for every other index, whatever the MIME type.
        if(index == 1)
        {
            this.mimeType.equals("audio/x-wav");
            this.mimeType.equals("audio/midi");
            if(this.mimeType.equals("audio/amr")) {}
        }
        else if(index == 0)
        {
            this.mimeType.equals("audio/x-wav");
            this.mimeType.equals("audio/midi");
            this.mimeType.equals("audio/amr");

            return true;
        }

        return false;
    }
}
