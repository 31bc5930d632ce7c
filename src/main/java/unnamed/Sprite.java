package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A sprite set: the resource folder /name/ of entries named 0, 1, ... Each entry is PNG bytes (or
 * text, for raw). Entries are read by load() and decoded into images on first use by frame(i).
 */
public final class Sprite
{
    /**
     * The image set by the last frame, shade or frameAlpha call.
     */
    public Image image;
    private String name;
    private byte[][] data;
    private Image[] frames;
    private Image[] shades;

    /**
     * capacity is not read: every entry has a slot.
     */
    public Sprite(String name, int count, int capacity)
    {
        this.name = name;
        data = new byte[count][];
        frames = new Image[count];
        shades = new Image[count];
    }

    /**
     * Reads every entry not in memory.
     */
    public void load()
    {
        try
        {
            for (int i = 0; i < data.length; i++)
            {
                if (data[i] == null)
                {
                    data[i] = read("/" + name + "/" + i);
                }
            }
        }
        catch (IOException exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * All the bytes of a resource.
     */
    static byte[] read(String path)
            throws IOException
    {
        InputStream in = Sprite.class.getResourceAsStream(path);
        if (in == null)
        {
            throw new IOException(path);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) > 0;)
        {
            bytes.write(chunk, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    /**
     * Returns entry i and lets it go; the next load() reads it again.
     */
    public byte[] getData(int i)
    {
        byte[] bytes = data[i];
        data[i] = null;
        return bytes;
    }

    /**
     * Decodes entry i once and returns it, also in image.
     */
    public Image frame(int i)
    {
        if (frames[i] == null)
        {
            load();
            frames[i] = Image.createImage(data[i], 0, data[i].length);
        }
        image = frames[i];
        return image;
    }

    /**
     * A grey copy of frame i, made once. Example: red 255, green 0, blue 0 becomes grey 85. percent
     * is not read.
     */
    public Image shade(int i, byte percent)
    {
        if (shades[i] == null)
        {
            int[] rgb = pixels(frame(i));
            for (int k = 0; k < rgb.length; k++)
            {
                int grey = (((rgb[k] >> 16) & 255) + ((rgb[k] >> 8) & 255) + (rgb[k] & 255)) / 3;
                rgb[k] = (rgb[k] & 0xff000000) | grey << 16 | grey << 8 | grey;
            }
            shades[i] = Image.createRGBImage(rgb, frames[i].getWidth(), frames[i].getHeight(), true);
        }
        image = shades[i];
        return image;
    }

    /**
     * A copy of frame i at percent opacity. b is not read.
     */
    public Image frameAlpha(int i, byte b, int percent)
    {
        int[] rgb = pixels(frame(i));
        for (int k = 0; k < rgb.length; k++)
        {
            rgb[k] = (((rgb[k] >>> 24) * percent / 100) << 24) | (rgb[k] & 0xffffff);
        }
        image = Image.createRGBImage(rgb, frames[i].getWidth(), frames[i].getHeight(), true);
        return image;
    }

    /**
     * Drops the decoded images; the entries stay.
     */
    public void clearFrames()
    {
        frames = new Image[data.length];
        shades = new Image[data.length];
    }

    public void dispose()
    {
        clearFrames();
        data = new byte[data.length][];
        image = null;
    }

    /**
     * A dark silhouette of the PNG: every pixel keeps its alpha and turns near black.
     */
    public static Image decodeMask(byte[] png)
    {
        Image source = Image.createImage(png, 0, png.length);
        int[] rgb = pixels(source);
        for (int k = 0; k < rgb.length; k++)
        {
            rgb[k] = (rgb[k] & 0xff000000) | 2105376;
        }
        return Image.createRGBImage(rgb, source.getWidth(), source.getHeight(), true);
    }

    private static int[] pixels(Image source)
    {
        int[] rgb = new int[source.getWidth() * source.getHeight()];
        source.getRGB(rgb, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return rgb;
    }
}
