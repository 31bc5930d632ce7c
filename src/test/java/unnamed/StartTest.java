/*
 * Plays the start-up sequence as one story over a single boot. The tests are named a_, b_ and c_
 * so JUnit's ascending name order runs them the way a new user meets the screens. Each test starts
 * from the screen and saved hint flags the previous one leaves, so renaming or reordering them
 * changes what they see.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The start, the title intro and the main menu, in the order a new user meets them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends Harness
{
    @BeforeClass
    public static void start()
            throws Exception
    {
        boot();
    }

    @Test
    public void a_introThenKeyOpensMenu()
            throws Exception
    {
        // The loader fills 32 saved values before the intro starts.
        assertEquals("the loader ran its stages", 32, GameData.savedValues.length);
        press(-5);
        frames(10);
        assertEquals("a key during the intro does not skip it", 0, MainCanvas.currentScreen);
        // Keys are ignored until the intro reaches step 76; a key after that only starts the
        // logo's exit, and the menu follows when the exit ends.
        while (field("animStep") < 76)
        {
            frames(1);
        }
        press(-5);
        assertEquals("the logo rises away first", 0, MainCanvas.currentScreen);
        waitScreen(2);
    }

    @Test
    public void b_firstMenuVisitShowsHintZeroOnce()
            throws Exception
    {
        waitFor("hint 0", new Check()
        {
            public boolean done()
            {
                return Dialog.isOpen();
            }
        });
        frames(2);
        assertEquals("\u6b22\u8fce\u6765\u5230\u4e3b\u83dc\u5355\uff0c\u7528\u4e0a\u4e0b\u952e\u9009\u62e9\uff0c\u63095\u952e\u786e\u8ba4\u3002",
                get(Dialog.class, "message"));
        press(-2);
        assertFalse("a key closes the hint", Dialog.isOpen());
        assertEquals("the key that closed it does not move the cursor", 0, field("cursorIndex"));
        // Closing hint 0 stores 1 for it, so leaving for help and coming back does not reopen it.
        assertEquals(1, Device.readValue(14225, 0));
        open(3);
        open(2);
        assertFalse("the hint does not come back", Dialog.isOpen());
    }

    @Test
    public void c_menuMovesWrapAndClick()
            throws Exception
    {
        int[] downs = { -2, 56 };
        // -2 and 56 both move down, so k from 0 to 6 visits indexes 1..6 and then (6 + 1) % 7 = 0,
        // wrapping past the last of seven entries. Each move must play sound clip 2, which is why
        // the current effect is cleared before every key.
        for (int k = 0; k < 7; k++)
        {
            set(MainCanvas.class, "currentSfx", null);
            press(downs[k % 2]);
            assertEquals((k + 1) % 7, field("cursorIndex"));
            waitFor("the button sound", new Check()
            {
                public boolean done()
                {
                    try
                    {
                        return get(MainCanvas.class, "currentSfx") == ((Object[]) get(MainCanvas.class, "soundClips"))[2];
                    }
                    catch (Exception exception)
                    {
                        return false;
                    }
                }
            });
        }
        // From index 0, -1 wraps up to 6, and 50 then moves up to 5.
        press(-1);
        assertEquals("up from the first entry wraps to the last", 6, field("cursorIndex"));
        press(50);
        assertEquals(5, field("cursorIndex"));
        assertTrue(MainCanvas.currentScreen == 2);
        assertEquals("title", get(MainCanvas.class, "currentSong"));
    }
}
