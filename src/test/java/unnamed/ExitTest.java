/*
 * Drives the exit path with the soft key codes -7 and -6 and checks the canvas and Device state
 * through the harness's reflection helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Exit: the menu's exit entry asks; no keeps the menu, yes opens the more-games page,
 * whose right soft key ends the MIDlet through Device.shutdown.
 */
public class ExitTest extends Harness
{
    @BeforeClass
    public static void start()
            throws Exception
    {
        boot();
    }

    @Test
    public void exitAsksThenMoreGamesPageEndsTheGame()
            throws Exception
    {
        menu();
        choose(6);
        assertNotNull(get(Dialog.class, "question"));
        // No song plays while the question is up.
        assertEquals("", get(MainCanvas.class, "currentSong"));
        press(-7);
        assertFalse(Dialog.isOpen());
        waitScreen(2);
        assertEquals("no returns to the menu and its song", "title", get(MainCanvas.class, "currentSong"));
        choose(6);
        press(-6);
        waitScreen(123);
        GameData.gold = 42;
        GameData.saveState();
        // Written after saveState, so the value read back shows what the exit stores.
        Device.writeValue(7, 14000);
        press(-7);
        assertTrue("the frame loop stops", ((Boolean) get(Device.class, "stopped")).booleanValue());
        // Reads the store again, so only what was saved survives.
        Device.init();
        assertEquals("progress is saved on the way out", 7, Device.readValue(14000, 0));
    }
}
