package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Drawing helpers on Device.graphics.
 */
public final class Painter
{
    private static int[] row;

    /**
     * Makes the row buffer for fillTranslucent, one screen wide.
     */
    public static void init()
    {
        row = new int[240];
    }

    /**
     * Fills the box with rgb at percent opacity, cut to the screen. Example: percent 50 gives
     * alpha 127.
     */
    public static void fillTranslucent(int x, int y, int w, int h, int rgb, int percent)
    {
        int left = Math.max(x, 0);
        int top = Math.max(y, 0);
        w = Math.min(x + w, 240) - left;
        h = Math.min(y + h, 320) - top;
        if (w <= 0 || h <= 0 || percent <= 0)
        {
            return;
        }
        int pixel = (percent * 255 / 100) << 24 | (rgb & 0xffffff);
        for (int i = 0; i < w; i++)
        {
            row[i] = pixel;
        }
        for (int j = 0; j < h; j++)
        {
            Device.graphics.drawRGB(row, 0, w, left, top + j, w, 1, true);
        }
    }

    public static void drawTransformed(Image image, int x, int y, int transform)
    {
        Device.drawTransformed(image, x, y, 20, transform);
    }

    public static void drawRegion(Image image, int x, int y, int sx, int sy, int w, int h, int anchor)
    {
        MainCanvas.drawFramedImage(Device.graphics, image, x, y, w, h, sx, sy, anchor);
    }

    /**
     * The w by h window from (sx, sy), drawn with its top left at (x, y) and turned by the
     * transform: 2 mirrors it, 1 flips it, 3 does both.
     */
    public static void drawRegionMirrored(Image image, int x, int y, int sx, int sy, int w, int h, int transform)
    {
        int left = transform == 2 || transform == 3 ? image.getWidth() - sx - w : sx;
        int top = transform == 1 || transform == 3 ? image.getHeight() - sy - h : sy;
        Device.graphics.setClip(x, y, w, h);
        Device.drawTransformed(image, x - left, y - top, 20, transform);
        Device.graphics.setClip(0, 0, 240, 320);
    }
}
