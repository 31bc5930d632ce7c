package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A blinking shop cursor: interface frame base plus the offset of the current step of the shared
 * sequence. Example: base 18 with offsets {0, 1} shows frames 18 and 19 in turn.
 */
public final class ItemCursor
{
    private static int[] frames;
    private static int[] times;
    private boolean visible;
    private int base;
    private int step;
    private int ticks;

    /**
     * The offsets of the blink and the animate() calls each one lasts.
     */
    public static void setup(int[] frameOffsets, int[] frameTimes)
    {
        frames = frameOffsets;
        times = frameTimes;
    }

    /**
     * Not read: every cursor is one frame.
     */
    public void setSize(int size)
    {
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    public void setFrame(int base)
    {
        this.base = base;
    }

    /**
     * Not read: draw is given the position.
     */
    public void setPosition(int x, int y)
    {
    }

    public void animate()
    {
        if (++ticks >= times[step])
        {
            ticks = 0;
            step = (step + 1) % frames.length;
        }
    }

    /**
     * t is not read.
     */
    public void draw(Graphics g, int x, int y, int anchor, int t)
    {
        if (visible)
        {
            g.drawImage(GameData.interfaceSprites.frame(base + frames[step]), x, y, anchor);
        }
    }
}
