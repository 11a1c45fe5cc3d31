/*
 * Keeps a fixed array of media tracks plus a per-slot counter stamp recording when each slot was
 * filled, so the oldest track can be evicted. A caller asks findPlayerSlot for an index, which may
 * close or release the track there, and then stores its new track with addPlayer; removePlayer
 * clears a slot by identity. As a PlayerListener, the pool releases the track whose player reached
 * end of media or stopped, checking the first sound channel before the pool. Reads and writes of
 * the arrays happen under ThreadLock, and the suspend flag lives on the shared ViewScale.
 */
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MediaPlayerPool implements PlayerListener
{
    /**
     * Set once by the static initializer; every pool's arrays have this length.
     */
    public static short maxPlayers;
    public MediaTrack[] players;
    /**
     * Smaller stamps are older. Stamps come from counter, which only grows.
     */
    public int[] addedOrder;
    public int counter;

    public static void setSuspended(boolean enabled)
    {
        ViewScale.getInstance().suspended = enabled;
        if (enabled)
        {
            // Turning suspension on stops the channels; turning it off restarts nothing.
            ViewScale.getInstance().stopChannels();
        }
    }

    public static boolean isSuspended()
    {
        return ViewScale.getInstance().suspended;
    }

    public final void addPlayer(MediaTrack player, int index)
    {
        ThreadLock.lock();
        players[index] = player;
        int c = counter;
        // The slot is stamped first and the counter advanced after, so the first track added gets
        // stamp 0.
        addedOrder[index] = c;
        counter++;
        ThreadLock.unlock();
        return;
    }

    public final void removePlayer(MediaTrack value)
    {
        short playerCount = maxPlayers;
        ThreadLock.lock();
        int index = 0;
        while (index < playerCount)
        {
            MediaTrack currentPlayer = players[index];
            // Tracks are compared by identity and only the first match is cleared. Its stamp is
            // left in place.
            if (currentPlayer == value)
            {
                players[index] = null;
                break;
            }
            index++;
        }
        ThreadLock.unlock();
    }

    // Returns a free slot, or frees the oldest track (of the same type once that type's limit is reached).
    public final int findPlayerSlot(boolean searchFlag, String mimeType)
    {
        int result = -1;
        int minOrder = Integer.MAX_VALUE;
        boolean found = false;
        int mimeMinOrder = Integer.MAX_VALUE;
        int resultOrder = -1;
        MediaTrack[] mediaPlayers = players;
        short mimeCount = 0;
        short loopLimit = maxPlayers;
        int i = 0;

        ThreadLock.lock();

        while (true)
        {
            int b = i;
            int l = loopLimit;
            if (b >= l)
            {
                break;
            }
            MediaTrack player = mediaPlayers[i];
            if (player == null)
            {
                // An empty slot is returned at once only when searchFlag is set and the type limit
                // has not already been reached earlier in the scan. With searchFlag false, empty
                // slots are never returned.
                if (searchFlag)
                {
                    if (!found)
                    {
                        ThreadLock.unlock();
                        return i;
                    }
                }
            }
            else
            {
                String playerMime = player.mimeType;
                // Types match only when both strings are the same object, because == is used.
                if (playerMime == mimeType)
                {
                    mimeCount++;
                }
            }

            // found latches true as soon as the running count of the requested type equals its
            // limit. Types other than these three never set it.
            if (mimeType.equals("audio/midi"))
            {
                short midiLimit = Keys.maxMidiPlayers();
                if (mimeCount == midiLimit)
                {
                    found = true;
                }
            }
            else if (mimeType.equals("audio/x-wav"))
            {
                short wavLimit = Keys.maxWavPlayers();
                if (mimeCount == wavLimit)
                {
                    found = true;
                }
            }
            else if (mimeType.equals("audio/amr"))
            {
                short amrLimit = Keys.maxAmrPlayers();
                if (mimeCount == amrLimit)
                {
                    found = true;
                }
            }

            if (player != null)
            {
                String playerMime = player.mimeType;
                if (playerMime == mimeType)
                {
                    int order = addedOrder[i];
                    if (order < mimeMinOrder)
                    {
                        mimeMinOrder = order;
                        resultOrder = i;
                    }
                }
            }

            // Tracks the oldest occupied slot of any type, but only while found is still false.
            int order = addedOrder[i];
            if (order < minOrder)
            {
                if (!found)
                {
                    if (player != null)
                    {
                        minOrder = order;
                        result = i;
                    }
                }
            }

            i++;
        }

        // Example: with a wav limit of 2 and slots holding a wav stamped 3, a wav stamped 1 and
        // nothing, a wav request reaches the limit at slot 1 and skips the empty slot 2. It then
        // evicts slot 1, the oldest wav.
        if (found)
        {
            result = resultOrder;
        }

        if (result != -1)
        {
            MediaTrack player = mediaPlayers[result];
            SoundChannel[] panels = ViewScale.getInstance().channels;

            int j = 0;
            // Only the first sound channel is checked. A track it is playing is released rather
            // than closed, and the method returns at once.
            while (j < 1)
            {
                SoundChannel panel = panels[j];
                SoundPlayer info = panel.store;
                MediaTrack channelTrack = info.track;
                if (channelTrack == player)
                {
                    player.release();
                    ThreadLock.unlock();
                    return result;
                }
                j++;
            }

            // Any other evicted track is closed; the slot itself is not cleared here.
            player.close();
        }

        ThreadLock.unlock();

        // -1 means nothing was free or evictable, for example when searchFlag is false and every
        // slot is empty.
        return result;
    }

    public final void playerUpdate(Player player, String eventType, Object eventData)
    {
        boolean eventMatch = false;
        if (eventType == "endOfMedia")
        {
            eventMatch = true;
        }

        if (!eventMatch)
        {
            boolean stoppedEvent = false;
            if (eventType == "stopped")
            {
                stoppedEvent = true;
            }
            eventMatch = stoppedEvent;
        }

        if (eventMatch)
        {
            MediaTrack[] playerPool = players;
            // The scan runs in two passes: pass 0 looks at one sound channel's track, and pass 1
            // at the maxPlayers pool slots.
            int[] playerSlots = new int[2];
            playerSlots[0] = 1;
            playerSlots[1] = maxPlayers;
            int playerSlotCount = playerSlots.length;

            ThreadLock.lock();

            int playerState = player.getState();
            // 300 is Player.PREFETCHED; events that arrive in any other state release nothing.
            if (playerState == 300)
            {
                int slotIndex = 0;
                while (true)
                {
                    if (slotIndex >= playerSlotCount)
                    {
                        break;
                    }

                    int slotValue = playerSlots[slotIndex];
                    int itemIndex = 0;
                    while (true)
                    {
                        if (itemIndex >= slotValue)
                        {
                            break;
                        }

                        MediaTrack target = null;
                        if (slotIndex == 0)
                        {
                            ViewScale compositeView = ViewScale.getInstance();
                            SoundChannel[] panels = compositeView.channels;
                            SoundChannel panel = panels[itemIndex];
                            SoundPlayer info = panel.store;
                            target = info.track;
                        }
                        else
                        {
                            target = playerPool[itemIndex];
                        }

                        if (target != null)
                        {
                            Player trackPlayer = target.player;
                            if (trackPlayer == player)
                            {
                                target.release();
                                ViewScale compositeView = ViewScale.getInstance();
                                SoundChannel[] panels = compositeView.channels;
                                SoundChannel panel = panels[itemIndex];
                                // After the matching track is released, the sound channel at the
                                // same index is released too when its isFlag reports true. The
                                // method then returns, so one event releases at most one track.
                                boolean isPlaying = panel.isFlag();
                                if (isPlaying)
                                {
                                    ViewScale compositeView2 = ViewScale.getInstance();
                                    SoundChannel[] panels2 = compositeView2.channels;
                                    SoundChannel panel2 = panels2[itemIndex];
                                    panel2.release();
                                }
                                ThreadLock.unlock();
                                return;
                            }
                        }

                        itemIndex++;
                    }

                    slotIndex++;
                }
            }

            ThreadLock.unlock();
        }

        // Every event ends with this lock and unlock pair, which guards nothing.
        ThreadLock.lock();
        ThreadLock.unlock();
    }

    public MediaPlayerPool()
    {
        short maxPlayersValue = maxPlayers;
        MediaTrack[] tracks = new MediaTrack[maxPlayersValue];
        players = tracks;

        int length = maxPlayersValue;
        addedOrder = new int[length];
    }

    static
    {
        // Runs once before any pool is built, so the constructor's arrays use the final size.
        short maxPlayersValue = computeMaxPlayers();
        short maxFullyLoadedMedia = maxPlayersValue;
        maxPlayers = maxFullyLoadedMedia;
    }

    private static short computeMaxPlayers()
    {
        short midiLimit = Keys.maxMidiPlayers();
        short wavLimit = Keys.maxWavPlayers();
        int pairMax = Math.max(midiLimit, wavLimit);
        short amrLimit = Keys.maxAmrPlayers();
        int tripleMax = Math.max(pairMax, amrLimit);
        short minimum = (short)(1);
        // The result is at least 1, even if all three type limits are 0.
        short result = (short) Math.max(tripleMax, minimum);
        return result;
    }
}
