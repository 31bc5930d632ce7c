/*
 * Keeps one MIDI resource in memory and plays it through a MIDP Player. The constructor reads the
 * whole file and wraps the bytes in a stream. load() turns that stream into a realized, prefetched
 * player, play() starts it, and release() closes it and sets the field back to null.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One MIDI sound, /name.mid, read into memory when made.
 */
public final class SoundPlayer
{
    public Player player;
    public InputStream source;
    public byte[] data;

    public SoundPlayer(String name)
            throws IOException
    {
        data = Sprite.read("/" + name + ".mid");
        source = new ByteArrayInputStream(data);
    }

    /**
     * Makes the player once, realized and prefetched; false when it cannot.
     */
    public boolean load()
    {
        try
        {
            if (player == null)
            {
                player = Manager.createPlayer(source, "audio/midi");
                player.realize();
                player.prefetch();
            }
            return true;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
    }

    public void play()
            throws Exception
    {
        // Needs a load() that returned true first: player is null before that and after release().
        player.start();
    }

    public void release()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
    }
}
