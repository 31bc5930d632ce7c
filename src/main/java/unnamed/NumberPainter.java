package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Draws numbers from a digit image: a grid of columns by rows glyphs, digits 0..9 across, one row a
 * colour.
 */
public final class NumberPainter
{
    /**
     * Anchor 20 puts the first digit's top left at (x, y); 24 puts the last digit's right edge at x.
     * Example: 305 in a 100 pixel wide, 10 column image is three 10 pixel glyphs.
     */
    public static void drawNumber(Image image, int value, int columns, int rows, int row, int x, int y, int anchor)
    {
        draw(image, value, columns, rows, row, x, y, anchor, 0);
    }

    /**
     * As drawNumber, the digits one pixel closer together.
     */
    public static void drawSmallNumber(Image image, int value, int columns, int rows, int row, int x, int y, int anchor)
    {
        draw(image, value, columns, rows, row, x, y, anchor, 1);
    }

    private static void draw(Image image, int value, int columns, int rows, int row, int x, int y, int anchor, int tighter)
    {
        String digits = String.valueOf(value);
        int w = image.getWidth() / columns;
        int h = image.getHeight() / rows;
        int step = w - tighter;
        if ((anchor & 8) != 0)
        {
            x -= step * (digits.length() - 1) + w;
        }
        for (int i = 0; i < digits.length(); i++)
        {
            int digit = digits.charAt(i) - '0';
            MainCanvas.drawFramedImage(Device.graphics, image, x + i * step, y, w, h, digit * w, row * h, 20);
        }
    }
}
