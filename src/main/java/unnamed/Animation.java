package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Frames built of parts read from the binary resource /name: per frame a byte part count, then per
 * part a byte set, a short frame, a short dx, a short dy and a byte transform. A part draws frame
 * `frame` of the scene's set 3/`set`, looked up when drawn, at (x + dx, y + dy).
 */
public final class Animation
{
    private Scene scene;
    private short[][][] parts;
    private int current;

    public Animation(Scene scene, String name, int count)
    {
        this.scene = scene;
        parts = new short[count][][];
        try
        {
            DataInputStream in = new DataInputStream(Animation.class.getResourceAsStream("/" + name));
            for (int i = 0; i < count; i++)
            {
                parts[i] = new short[in.readByte()][];
                for (int k = 0; k < parts[i].length; k++)
                {
                    parts[i][k] = new short[] { in.readByte(), in.readShort(), in.readShort(), in.readShort(), in.readByte() };
                }
            }
            in.close();
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }
    }

    public void setFrame(int i)
    {
        current = i;
    }

    /**
     * Draws the parts of the current frame around the origin (x, y). t is not read.
     */
    public void draw(int x, int y, int t)
    {
        for (int k = 0; k < parts[current].length; k++)
        {
            short[] part = parts[current][k];
            Sprite set = scene.getImageSet(3, part[0]);
            if (set != null)
            {
                Image image = set.frame(part[1]);
                Device.drawTransformed(image, x + part[2], y + part[3], 20, part[4]);
            }
        }
    }

    /**
     * With anchor 20 the frame's top left is put at (x, y). Other anchors draw at the origin.
     */
    public void draw(int x, int y, int anchor, int t)
    {
        if (anchor == 20)
        {
            x += getOffsetX();
            y += getOffsetY();
        }
        draw(x, y, t);
    }

    /**
     * The origin measured from the frame's top left: the smallest dx, negated.
     */
    public int getOffsetX()
    {
        return -smallest(2);
    }

    public int getOffsetY()
    {
        return -smallest(3);
    }

    private int smallest(int field)
    {
        int min = 0;
        for (int k = 0; k < parts[current].length; k++)
        {
            if (k == 0 || parts[current][k][field] < min)
            {
                min = parts[current][k][field];
            }
        }
        return min;
    }

    public void dispose()
    {
        parts = new short[parts.length][0][];
    }
}
