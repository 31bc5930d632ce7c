package unnamed;

/**
 * Moves the key that Device queued into Device.keyPressed at the end of each frame, so every press
 * is seen on exactly one frame: a press during frame 5 is keyPressed on frame 6 only.
 */
public final class InputHandler
{
    /**
     * The canvas is not read: the keys live in Device.
     */
    public InputHandler(MainCanvas canvas)
    {
    }

    public void update()
    {
        Device.keyPressed = Device.takeKey();
    }

    /**
     * Drops the queued key, the press that changed the screen.
     */
    public void clear()
    {
        Device.takeKey();
    }

    /**
     * Drops what was pressed while the new screen was set up.
     */
    public void prepare()
    {
        Device.takeKey();
    }
}
