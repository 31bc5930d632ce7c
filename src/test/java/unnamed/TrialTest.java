package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Trial and activation: from level 5 on a classic level is held behind the activation pages 126
 * (offer), 122 (confirm), 121 (sending) and 120 (the answer) until the game is activated.
 */
public class TrialTest extends Harness
{
    @BeforeClass
    public static void start()
            throws Exception
    {
        boot();
        Arrays.fill(GameData.savedValues, 1);
    }

    /**
     * Starts a classic level with the shop's left soft key, the level selected on the map.
     */
    static void startFromShop(int level)
            throws Exception
    {
        GameData.setMode(0);
        Progress.current = level;
        canvas.refreshLevelSelection();
        canvas.setAwaitingPurchase(false);
        waitScreen(14);
        press(-6);
    }

    /**
     * Presses the key and waits for the screen it leads to.
     */
    static void pressTo(int key, int screen)
            throws Exception
    {
        press(key);
        waitScreen(screen);
    }

    static void assertPlays()
            throws InterruptedException
    {
        waitScreen(6);
        frames(10);
        assertEquals("the level plays", 6, MainCanvas.currentScreen);
    }

    @Test
    public void withoutActivationLevel5AndLaterAreHeldAndTheStandInRefuses()
            throws Exception
    {
        Device.writeValue(0, 14209);
        Device.save();
        startFromShop(5);
        waitScreen(126);
        frames(2);
        pressTo(-6, 122);
        pressTo(-6, 120);
        assertEquals("121 sent the request", 121, MainCanvas.previousScreen);
        assertTrue("the stand-in's refusal text", Purchase.status().length() > 0);
        pressTo(-6, 126);
        pressTo(-6, 122);
        pressTo(-6, 120);
        pressTo(-7, 2);
        assertTrue("not activated", Device.readValue(14209, 0) != 1);
        canvas.requestScreen(6);
        waitScreen(126);
        startFromShop(4);
        assertPlays();
    }

    @Test
    public void aPaidAnswerActivatesForGoodAndResumesTheHeldLevel()
            throws Exception
    {
        Device.writeValue(0, 14209);
        Device.save();
        Purchase.active = true;
        Purchase.ok = true;
        try
        {
            startFromShop(6);
            waitScreen(126);
            frames(2);
            pressTo(-6, 122);
            pressTo(-6, 120);
            assertEquals("activated", 1, Device.readValue(14209, 0));
            press(-6);
            assertPlays();
        } finally
        {
            Purchase.active = false;
            Purchase.ok = false;
        }
        Device.init();
        startFromShop(7);
        assertPlays();
    }
}
