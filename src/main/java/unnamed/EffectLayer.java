package unnamed;

/**
 * Particles drifting down through a box: each {kind, life, x, y}; life -1 hides one until it is
 * born again at a random place in the box.
 */
public final class EffectLayer
{
    public int[][] particles;
    private int kinds;
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * kind runs 0..kinds.
     */
    public void init(int kinds, int count, int x, int y, int width, int height)
    {
        this.kinds = kinds;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        particles = new int[count][4];
        for (int i = 0; i < count; i++)
        {
            particles[i][1] = -1;
        }
    }

    /**
     * One step: each live particle falls a pixel and ages; a spent one is born again. The argument
     * is not read.
     */
    public void update(int i)
    {
        for (int k = 0; k < particles.length; k++)
        {
            int[] p = particles[k];
            if (p[1] < 0)
            {
                p[0] = Device.random(0, kinds);
                p[1] = Device.random(10, 40);
                p[2] = Device.random(x, x + width);
                p[3] = Device.random(y, y + height);
            } else
            {
                p[1]--;
                p[3]++;
            }
        }
    }

    public int get(int i, int field)
    {
        return particles[i][field];
    }

    public void dispose()
    {
        particles = null;
    }
}
