/**
 * Sound configuration data wrapper.
 * Stores two byte settings for sound playback.
 */
public final class SoundSettings
{
    public byte volumeLevel;
    public byte panLevel;

    /**
     * Reads sound configuration from packet buffer.
     */
    public void read(final PacketBuffer pb)
    {
        if(pb.flagged)
        {
            volumeLevel = pb.readByte();
            panLevel = pb.readByte();
        }
    }

    /**
     * Creates sound configuration with default values.
     */
    public SoundSettings()
    {
        reset();
    }

    /**
     * Resets sound state to default values.
     */
    public void reset()
    {
        volumeLevel = 0;
        panLevel = -1;
    }

    /**
     * Writes sound configuration to packet buffer.
     */
    public void write(final PacketBuffer pb)
    {
        pb.putByte(volumeLevel);
        pb.putByte(panLevel);
        pb.setFlag(true);
    }
}
