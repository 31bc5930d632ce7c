package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text wrapped into lines that fit a width in pixels of Device.font.
 */
public final class TextBlock
{
    /**
     * The line count after setPosition.
     */
    public int count;
    private String text = "";
    private String[] lines = new String[0];

    public TextBlock()
    {
    }

    /**
     * The text from UTF-8 bytes.
     */
    public TextBlock(byte[] utf8)
            throws UnsupportedEncodingException
    {
        text = new String(utf8, "UTF-8");
    }

    public void setText(String text)
    {
        this.text = text;
    }

    /**
     * Not read: the caller draws the lines in its own colour and spacing.
     */
    public void setColor(int color)
    {
    }

    public void setSpacing(int spacing)
    {
    }

    /**
     * Wraps the text at its newlines and to width pixels. height is not read.
     */
    public void setPosition(int width, int height)
    {
        lines = wrapLines(text, '\n', width);
        count = lines.length;
    }

    public String line(int i)
    {
        return lines[i];
    }

    /**
     * Splits the text at each separator and wraps each piece to width pixels. Example: "ab\ncd"
     * with separator '\n' and a wide width gives "ab" and "cd".
     */
    public static String[] wrapLines(String text, char separator, int width)
    {
        Vector out = new Vector();
        int start = 0;
        int used = 0;
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == separator)
            {
                out.addElement(text.substring(start, i));
                start = i + 1;
                used = 0;
                continue;
            }
            int w = Device.font.charWidth(c);
            if (used + w > width && i > start)
            {
                out.addElement(text.substring(start, i));
                start = i;
                used = 0;
            }
            used += w;
        }
        out.addElement(text.substring(start));
        String[] result = new String[out.size()];
        out.copyInto(result);
        return result;
    }

    /**
     * The line table of the text wrapped to width: {count, length of line 0, length of line 1, ...}
     * with at most maxLines lines. Lines follow each other in the text, so line k starts where line
     * k - 1 ends.
     */
    public static byte[] toBytes(String text, int width, int maxLines)
    {
        String[] wrapped = wrapLines(text, '\0', width);
        int n = wrapped.length < maxLines ? wrapped.length : maxLines;
        byte[] table = new byte[n + 1];
        table[0] = (byte) n;
        for (int i = 0; i < n; i++)
        {
            table[i + 1] = (byte) wrapped[i].length();
        }
        return table;
    }

    /**
     * A track height pixels tall from y, width wide, its right edge margin pixels from the screen's
     * right, and a thumb for the visible lines from top out of total.
     */
    public static void drawScrollBar(int margin, int y, int top, int visible, int total, int width, int height)
    {
        Graphics g = Device.graphics;
        int x = 240 - margin - width;
        g.setColor(4789249);
        g.fillRect(x, y, width, height);
        g.setColor(16776957);
        g.fillRect(x, y + height * top / total, width, height * visible / total);
    }
}
