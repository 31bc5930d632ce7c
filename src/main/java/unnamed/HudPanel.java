package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * The hint lines of raw/2, one hint a line.
 */
public final class HudPanel
{
    private String[] hints;

    /**
     * canvas is not read.
     */
    public HudPanel(byte[] data, MainCanvas canvas)
            throws UnsupportedEncodingException
    {
        hints = TextBlock.wrapLines(new String(data, "UTF-8"), '\n', Integer.MAX_VALUE);
    }

    public void show(int i)
    {
        Dialog.show(hints[i], -1);
    }
}
