package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import st.STA;

/**
 * The phone screen: one 240 by 320 off-screen image that every frame is drawn into, the frame loop,
 * the keys and the saved values. 268435455 in keyPressed or keyHeld means no key.
 */
public final class Device extends Canvas implements Runnable
{
    public static Graphics graphics;
    public static Font font;
    public static int fontHeight;
    public static int keyPressed = 268435455;
    public static int keyHeld = 268435455;
    /**
     * 50 plays sound, 0 is mute.
     */
    public static int volume = 50;
    /**
     * The level clock runs while this is true.
     */
    public static boolean running;
    private static int queuedKey = 268435455;
    private static Hashtable values = new Hashtable();
    private static Random random = new Random();
    private static boolean stopped;
    private static Image screen;
    private MainCanvas canvas;

    static
    {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontHeight = font.getHeight();
    }

    public Device()
    {
        setFullScreenMode(true);
        screen = Image.createImage(240, 320);
        graphics = screen.getGraphics();
        graphics.setFont(font);
    }

    /**
     * Keeps the canvas and starts the frame loop on its own thread.
     */
    public void start(MainCanvas canvas)
    {
        this.canvas = canvas;
        stopped = false;
        new Thread(this).start();
    }

    /**
     * Runs the loader stages 0, 10, ..., 90 once each, opens screen 0, then draws a frame about
     * every 60 ms until shutdown.
     */
    public void run()
    {
        try
        {
            for (int i = 0; i < 100; i += 10)
            {
                canvas.loadScreen(i);
            }
            canvas.requestScreen(0);
            while (!stopped)
            {
                long start = System.currentTimeMillis();
                canvas.changeScreen();
                canvas.paintScreen(graphics);
                repaint();
                serviceRepaints();
                long rest = 60 - (System.currentTimeMillis() - start);
                if (rest > 0)
                {
                    Thread.sleep(rest);
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    protected void paint(Graphics g)
    {
        g.drawImage(screen, 0, 0, 20);
    }

    protected synchronized void keyPressed(int code)
    {
        queuedKey = code;
        keyHeld = code;
    }

    protected void keyReleased(int code)
    {
        keyHeld = 268435455;
    }

    protected void hideNotify()
    {
        canvas.saveSong();
    }

    protected void showNotify()
    {
        MainCanvas.replaySong();
    }

    /**
     * Returns the queued key and empties the queue.
     */
    static synchronized int takeKey()
    {
        int key = queuedKey;
        queuedKey = 268435455;
        return key;
    }

    public static void clearKeys()
    {
        keyPressed = 268435455;
        keyHeld = 268435455;
    }

    public static void setRunning(boolean flag)
    {
        running = flag;
    }

    /**
     * Stops the frame loop, saves and ends the MIDlet.
     */
    public static void shutdown()
    {
        stopped = true;
        save();
        STA.instance.notifyDestroyed();
    }

    /**
     * Reads the saved values: one record of int pairs, key then value.
     */
    public static void init()
    {
        values = new Hashtable();
        try
        {
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() > 0)
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = in.readInt(); i > 0; i--)
                {
                    values.put(new Integer(in.readInt()), new Integer(in.readInt()));
                }
            }
            store.closeRecordStore();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * The value saved under key + index, 0 when none. Example: readValue(14225, 3) reads 14228.
     */
    public static int readValue(int key, int index)
    {
        Integer value = (Integer) values.get(new Integer(key + index));
        return value == null ? 0 : value.intValue();
    }

    public static void writeValue(int value, int key)
    {
        values.put(new Integer(key), new Integer(value));
    }

    /**
     * Writes every value to the record store.
     */
    public static void save()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(values.size());
            for (Enumeration keys = values.keys(); keys.hasMoreElements();)
            {
                Integer key = (Integer) keys.nextElement();
                out.writeInt(key.intValue());
                out.writeInt(((Integer) values.get(key)).intValue());
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() == 0)
            {
                store.addRecord(data, 0, data.length);
            } else
            {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * A random int from lo to hi, both included.
     */
    public static int random(int lo, int hi)
    {
        return lo + random.nextInt(hi - lo + 1);
    }

    /**
     * i + 1; past n - 1 it wraps to 0 or stays at n - 1. Example: nextIndex(6, 7, true) is 0.
     */
    public static int nextIndex(int i, int n, boolean wrap)
    {
        if (++i > n - 1)
        {
            i = wrap ? 0 : n - 1;
        }
        return i;
    }

    /**
     * i - 1; below 0 it wraps to n - 1 or stays at 0.
     */
    public static int previousIndex(int i, int n, boolean wrap)
    {
        if (--i < 0)
        {
            i = wrap ? n - 1 : 0;
        }
        return i;
    }

    public static void clearScreen(int rgb)
    {
        graphics.setColor(rgb);
        graphics.fillRect(0, 0, 240, 320);
    }

    public static void drawMirrored(Image image, int x, int y, int anchor)
    {
        drawTransformed(image, x, y, anchor, 2);
    }

    public static void drawFlipped(Image image, int x, int y, int anchor)
    {
        drawTransformed(image, x, y, anchor, 1);
    }

    /**
     * Transforms as numbers: 0 none, 2 mirror, 1 vertical flip, 3 rot180, 5 rot90, 6 rot270, 7
     * mirror and rot90.
     */
    public static void drawTransformed(Image image, int x, int y, int anchor, int transform)
    {
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    /**
     * A w by h window of the image from (sx, sy), its top left at (x, y).
     */
    public static void drawRegion(Image image, int x, int y, int sx, int sy, int w, int h)
    {
        MainCanvas.drawFramedImage(graphics, image, x, y, w, h, sx, sy, 20);
    }
}
