package unnamed;

import static org.junit.Assert.assertTrue;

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
                return STA.instance != null && STA.instance.canvas != null && MainCanvas.currentScreen == 0;
            }
        });
        canvas = STA.instance.canvas;
        device = (Device) javax.microedition.lcdui.Display.getDisplay(STA.instance).getCurrent();
    }

    interface Check
    {
        boolean done();
    }

    static void waitFor(String what, Check check)
            throws InterruptedException
    {
        for (int i = 0; i < 600 && !check.done(); i++)
        {
            Thread.sleep(50);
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
                return MainCanvas.currentScreen == screen;
            }
        });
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
     * A press and release, then three frames for the screen to act on it.
     */
    static void press(int key)
            throws InterruptedException
    {
        device.keyPressed(key);
        device.keyReleased(key);
        frames(3);
    }

    /**
     * A private int field of the canvas, such as its animation step.
     */
    static int field(String name)
            throws Exception
    {
        java.lang.reflect.Field f = MainCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(canvas);
    }

    /**
     * Opens a screen through the program's own request, as its screens do.
     */
    static void open(int screen)
            throws InterruptedException
    {
        canvas.requestScreen(screen);
        waitScreen(screen);
        frames(2);
    }
}
