package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import st.STA;

/**
 * Boots st.STA in-process in MicroEmulator's headless host and drives it with key events on the
 * Device, as a player would.
 */
public abstract class Harness
{
    static Device device;
    static MainCanvas canvas;
    static Thread frameLoop;

    /**
     * Starts the MIDlet once per test class (each class runs in its own JVM) and waits for the
     * title intro.
     */
    static void boot()
            throws Exception
    {
        if (canvas != null)
        {
            return;
        }
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320",
            "st.STA" });
        waitFor("the title intro", new Check()
        {
            public boolean done()
            {
                return STA.instance != null && MainCanvas.currentScreen == 0
                        && Display.getDisplay(STA.instance).getCurrent() != null;
            }
        });
        canvas = STA.instance.canvas;
        device = (Device) Display.getDisplay(STA.instance).getCurrent();
        Thread[] threads = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
        for (int i = 0; i < threads.length; i++)
        {
            if (Arrays.toString(threads[i].getStackTrace()).indexOf("unnamed.Device.run(") >= 0)
            {
                frameLoop = threads[i];
            }
        }
    }

    interface Check
    {
        boolean done();
    }

    static void waitFor(String what, Check check)
            throws InterruptedException
    {
        for (int i = 0; i < 6000 && !check.done(); i++)
        {
            Thread.sleep(5);
        }
        assertTrue("waited for " + what, check.done());
    }

    static void waitScreen(final int screen)
            throws InterruptedException
    {
        waitFor("screen " + screen, new Check()
        {
            public boolean done()
            {
                // A key pressed while the screen is still being set up is dropped, so the
                // switch has to be over.
                return MainCanvas.currentScreen == screen
                        && Arrays.toString(frameLoop.getStackTrace()).indexOf("MainCanvas.changeScreen(") < 0;
            }
        });
        frames(2);
    }

    /**
     * Waits n frames.
     */
    static void frames(int n)
            throws InterruptedException
    {
        Thread.sleep(n * 70L);
    }

    /**
     * A press and release, then waits until a frame has seen the key (or a dialog took it) and
     * two more frames have passed.
     */
    static void press(final int key)
            throws Exception
    {
        device.keyPressed(key);
        device.keyReleased(key);
        waitFor("key " + key + " to be seen", new Check()
        {
            public boolean done()
            {
                try
                {
                    return ((Integer) get(Device.class, "queuedKey")).intValue() == 268435455 && Device.keyPressed != key;
                }
                catch (Exception exception)
                {
                    return false;
                }
            }
        });
        frames(2);
    }

    /**
     * A private int field of the canvas, such as its animation step.
     */
    static int field(String name)
            throws Exception
    {
        return ((Integer) get(MainCanvas.class, name)).intValue();
    }

    /**
     * A private field of the canvas (or a static one of the class).
     */
    static Object get(Class owner, String name)
            throws Exception
    {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner == MainCanvas.class ? canvas : null);
    }

    static void set(Class owner, String name, Object value)
            throws Exception
    {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner == MainCanvas.class ? canvas : null, value);
    }

    /**
     * Opens a screen through the program's own request, as its screens do.
     */
    static void open(int screen)
            throws InterruptedException
    {
        canvas.requestScreen(screen);
        waitScreen(screen);
    }

    /**
     * The main menu with every hint already seen.
     */
    static void menu()
            throws Exception
    {
        for (int i = 0; i < GameData.savedValues.length; i++)
        {
            GameData.savedValues[i] = 1;
        }
        open(2);
    }

    /**
     * Moves the menu cursor down to an entry and confirms it: 0 classic, 1 challenge, 2 settings,
     * 3 more games, 4 help, 5 about, 6 exit. The menu shows more games before settings.
     */
    static void choose(int entry)
            throws Exception
    {
        int slot = entry == 2 ? 3 : entry == 3 ? 2 : entry;
        while (field("cursorIndex") != slot)
        {
            press(-2);
        }
        press(-5);
    }
}
