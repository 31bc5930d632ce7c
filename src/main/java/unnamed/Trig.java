package unnamed;

/**
 * Sine and cosine of whole degrees, scaled by 65536. Example: sin(90) is 65536, cos(180) -65536.
 */
public final class Trig
{
    public static int sin(int deg)
    {
        return (int) Math.floor(Math.sin(Math.toRadians(deg)) * 65536 + 0.5);
    }

    public static int cos(int deg)
    {
        return sin(deg + 90);
    }
}
