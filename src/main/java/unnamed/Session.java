package unnamed;

/**
 * The challenge run: its total score and the round being played. Not saved.
 */
public final class Session
{
    public static int score;
    public static int round;

    public static void init()
    {
        reset();
    }

    public static void setScore(int value)
    {
        score = value;
    }

    public static void setRound(int value)
    {
        round = value;
    }

    public static void reset()
    {
        score = 0;
        round = 0;
    }
}
