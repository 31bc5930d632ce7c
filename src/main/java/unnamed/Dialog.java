package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The one question and the one message drawn over every screen. A question answers through
 * confirmed() (keys -6, -5 and 5) or cancelled() (-7) until clearResult() or close(); a message
 * closes at the next key. The key that answers or closes is used up, so the screen below does not
 * see it, and the key of the frame that opened the dialog is ignored.
 */
public final class Dialog
{
    private static String question;
    private static String yes;
    private static String no;
    private static String message;
    private static boolean confirmed;
    private static boolean cancelled;
    private static boolean opening;

    public static void init()
    {
        question = null;
        message = null;
        clearResult();
    }

    public static void ask(String text, String yesLabel, String noLabel)
    {
        question = text;
        yes = yesLabel;
        no = noLabel;
        clearResult();
        opening = true;
    }

    /**
     * frames is not read: the message stays until a key.
     */
    public static void show(String text, int frames)
    {
        message = text;
        opening = true;
    }

    public static boolean isOpen()
    {
        return question != null || message != null;
    }

    public static boolean confirmed()
    {
        return confirmed;
    }

    public static boolean cancelled()
    {
        return cancelled;
    }

    public static void clearResult()
    {
        confirmed = false;
        cancelled = false;
    }

    /**
     * Closes the question; a message stays open.
     */
    public static void close()
    {
        question = null;
        clearResult();
    }

    /**
     * Draws the open dialog, the message over the question, and reads this frame's key.
     */
    public static void paint(Graphics g)
    {
        String text = message != null ? message : question;
        if (text == null)
        {
            return;
        }
        String[] lines = TextBlock.wrapLines(text, '\n', 200);
        int top = 160 - (lines.length * 20 + 20) / 2;
        Painter.fillTranslucent(10, top, 220, lines.length * 20 + 20, 0, 75);
        g.setColor(16777215);
        for (int i = 0; i < lines.length; i++)
        {
            g.drawString(lines[i], 120, top + 10 + i * 20, 17);
        }
        if (message == null)
        {
            MainCanvas.drawLeftLabel(yes, 16777215);
            MainCanvas.drawRightLabel(no, 16777215);
        }
        int key = Device.keyPressed;
        if (opening || key == 268435455)
        {
            opening = false;
            return;
        }
        if (message != null)
        {
            message = null;
        } else if (key == -6 || key == -5 || key == 53)
        {
            confirmed = true;
        } else if (key == -7)
        {
            cancelled = true;
        } else
        {
            return;
        }
        Device.keyPressed = 268435455;
    }
}
