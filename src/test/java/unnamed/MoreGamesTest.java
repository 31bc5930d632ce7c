package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * More games: the menu entry opens screen 125 at once, which hands the more-games address
 * to the host and ends the MIDlet.
 */
public class MoreGamesTest extends Harness
{
    @BeforeClass
    public static void start()
            throws Exception
    {
        boot();
    }

    @Test
    public void moreGamesOpensTheAddressAndEnds()
            throws Exception
    {
        menu();
        choose(3);
        waitFor("the MIDlet to end", new Check()
        {
            public boolean done()
            {
                try
                {
                    return ((Boolean) get(Device.class, "stopped")).booleanValue();
                }
                catch (Exception exception)
                {
                    return false;
                }
            }
        });
        assertTrue("the platform request was made first", ((Boolean) get(MainCanvas.class, "exiting")).booleanValue());
    }
}
