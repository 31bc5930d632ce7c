package unnamed;

/**
 * The classic progress: the highest open level (level = scene * 10 + index, 0..49) and each level's
 * best score and stars, counted in halves 0..10. Saved under keys 14000 (current), 14001 + level
 * (best score) and 14051 + level (stars).
 */
public final class Progress
{
    public static int current;
    private static int[] bestScores = new int[50];
    private static int[] stars = new int[50];

    public static void load()
    {
        current = Device.readValue(14000, 0);
        for (int l = 0; l < 50; l++)
        {
            bestScores[l] = Device.readValue(14001, l);
            stars[l] = Device.readValue(14051, l);
        }
    }

    public static void save()
    {
        store();
        Device.save();
    }

    /**
     * Only level 0 open and no scores. The values are handed to Device but not saved.
     */
    public static void reset()
    {
        current = 0;
        bestScores = new int[50];
        stars = new int[50];
        store();
    }

    private static void store()
    {
        Device.writeValue(current, 14000);
        for (int l = 0; l < 50; l++)
        {
            Device.writeValue(bestScores[l], 14001 + l);
            Device.writeValue(stars[l], 14051 + l);
        }
    }

    public static int getBestScore(int l)
    {
        return bestScores[l];
    }

    public static int getStars(int l)
    {
        return stars[l];
    }

    /**
     * 100 + 5 per level: level 0 needs 100, level 49 needs 345. Every level's layout is worth at
     * least twice its target (see GameData).
     */
    public static int getTargetScore(int l)
    {
        return 100 + 5 * l;
    }

    public static boolean isUnlocked(int l)
    {
        return l <= current;
    }

    /**
     * Keeps a passed level's better score and stars (6 halves at the target, one more half per
     * quarter of the target above it, up to 10) and opens the next level. Returns true when a level
     * was opened. Example: target 100 and score 150 give 8 halves.
     */
    static boolean pass(int level, int score)
    {
        int target = getTargetScore(level);
        int half = 6 + 4 * (score - target) / target;
        bestScores[level] = Math.max(bestScores[level], score);
        stars[level] = Math.max(stars[level], Math.min(half, 10));
        if (level + 1 > current && level < 49)
        {
            current = level + 1;
            return true;
        }
        return false;
    }
}
