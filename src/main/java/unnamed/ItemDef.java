package unnamed;

/**
 * Two tables kept as given; their values are not read.
 */
public final class ItemDef
{
    private int[] a;
    private int[] b;

    public ItemDef(int[] a, int[] b)
    {
        this.a = a;
        this.b = b;
    }
}
