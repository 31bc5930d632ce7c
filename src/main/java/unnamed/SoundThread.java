package unnamed;

/**
 * Plays the sound effects off the frame thread, one at a time. Only the latest queued name is kept.
 */
public final class SoundThread implements Runnable
{
    private String next;

    public synchronized void queue(String name)
    {
        next = name;
    }

    /**
     * flag is not read.
     */
    public synchronized void wake(boolean flag)
    {
        notify();
    }

    public void run()
    {
        while (true)
        {
            String name;
            synchronized (this)
            {
                while (next == null)
                {
                    try
                    {
                        wait();
                    }
                    catch (InterruptedException exception)
                    {
                        return;
                    }
                }
                name = next;
                next = null;
            }
            MainCanvas.playSfx(name, true);
        }
    }
}
