package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends Harness
{
    @BeforeClass
    public static void start()
            throws Exception
    {
        boot();
    }

    @Test
    public void introThenKeyOpensMenu()
            throws Exception
    {
        press(-5);
        frames(10);
        assertEquals("a key during the intro does not skip it", 0, MainCanvas.currentScreen);
        while (field("animStep") < 76)
        {
            frames(1);
        }
        press(-5);
        waitScreen(2);
        assertEquals(2, MainCanvas.currentScreen);
    }
}
