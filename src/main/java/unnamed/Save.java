package unnamed;

/**
 * What the shop gives: books owned by shop column (rock, gold, diamond, colour soul, treasure) and
 * hooks unlocked by id. GameData saves them.
 */
public final class Save
{
    public static boolean[] owned = new boolean[5];
    public static boolean[] unlocked = { true, false, false, false, false, false, false };
    public static byte equipped;
    public static int activeItem;
}
