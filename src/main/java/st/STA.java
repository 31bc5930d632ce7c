package st;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Device;
import unnamed.MainCanvas;

/**
 * The MIDlet. The first startApp builds the Device and the MainCanvas and starts the frame loop;
 * later calls, after a pause, change nothing.
 */
public final class STA extends MIDlet
{
    public static STA instance;
    public MainCanvas canvas;

    public STA()
    {
        instance = this;
    }

    protected void startApp()
    {
        if (canvas != null)
        {
            return;
        }
        Device device = new Device();
        canvas = new MainCanvas(device);
        device.start(canvas);
        Display.getDisplay(this).setCurrent(device);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
    }
}
