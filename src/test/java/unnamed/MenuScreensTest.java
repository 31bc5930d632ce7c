/*
 * Walks from the main menu into help, about, settings, the story movie and the loading screen, and
 * checks which music plays. It drives these by keys and frame steps and reads MainCanvas and
 * Dialog statics by reflection. All tests share one boot from start, and the screen tests return
 * to the menu so the next can begin there. The last two call TextBlock and Dialog directly without
 * any screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help, about, settings, the story movie, the loading screen and the music, reached from the
 * main menu.
 */
public class MenuScreensTest extends Harness
{
    @BeforeClass
    public static void start()
            throws Exception
    {
        boot();
    }

    /**
     * Joins without separators, so wrapped lines can be compared with their source once newlines
     * are removed.
     */
    private static String joined(String[] lines)
    {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < lines.length; i++)
        {
            buffer.append(lines[i]);
        }
        return buffer.toString();
    }

    @Test
    public void helpScrollsWhileHeldAndAboutFitsOnePage()
            throws Exception
    {
        menu();
        choose(4);
        waitScreen(3);
        int lines = field("lineCount");
        TextBlock text = (TextBlock) get(MainCanvas.class, "helpText");
        // A page holds 13 lines, so pageTop reaches at most lineCount - 13.
        assertTrue("the help text is longer than a page", lines > 13);
        assertTrue(text.line(0).startsWith("\u6e38\u620f\u76ee\u6807"));
        // Holding the key for lineCount + 5 frames gives more steps than lines, and the test
        // expects scrolling to stop at the last page.
        device.keyPressed(-2);
        frames(lines + 5);
        device.keyReleased(-2);
        assertEquals("scrolled down to the last page", lines - 13, field("pageTop"));
        device.keyPressed(50);
        frames(lines + 5);
        device.keyReleased(50);
        assertEquals(0, field("pageTop"));
        press(-7);
        waitScreen(2);
        choose(5);
        waitScreen(15);
        // About fits on one page, so holding the same key leaves pageTop at 0.
        assertTrue(field("lineCount") <= 12);
        assertEquals("\u672c\u6e38\u620f\u662f\u4e00\u6b3e\u6293\u5b9d\u6e38\u620f\u3002",
                ((TextBlock) get(MainCanvas.class, "helpText")).line(0));
        device.keyPressed(-2);
        frames(4);
        device.keyReleased(-2);
        assertEquals("one page does not scroll", 0, field("pageTop"));
        press(-7);
        waitScreen(2);
    }

    @Test
    public void settingsMuteAndReset()
            throws Exception
    {
        menu();
        choose(2);
        waitScreen(8);
        // -5 turns sound off, setting volume 0 and dropping the player; 53 restores volume 50 and
        // the title song.
        press(-5);
        assertEquals(0, Device.volume);
        assertNull("the music stops at once", get(MainCanvas.class, "musicPlayer"));
        press(53);
        assertEquals(50, Device.volume);
        assertEquals("title", get(MainCanvas.class, "currentSong"));
        press(-2);
        // Changed in memory so the reset has something to clear.
        Progress.current = 12;
        GameData.gold = 77;
        Save.owned[1] = true;
        press(-5);
        assertNotNull("reset asks first", get(Dialog.class, "question"));
        press(-7);
        assertFalse(Dialog.isOpen());
        assertEquals("no changes nothing", 12, Progress.current);
        press(-5);
        // -5 reopens the reset question and -6 confirms it; everything returns to zero and is
        // stored, as the reload after Device.init shows.
        press(-6);
        assertEquals("\u6e38\u620f\u5df2\u6210\u529f\u590d\u4f4d\uff01", get(Dialog.class, "message"));
        assertEquals(0, Progress.current);
        assertEquals(0, GameData.gold);
        assertFalse(Save.owned[1]);
        Device.init();
        Progress.load();
        assertEquals("the reset is saved", 0, Progress.current);
        press(-5);
        assertFalse("a key closes the message", Dialog.isOpen());
        assertEquals(8, MainCanvas.currentScreen);
        press(-7);
        waitScreen(2);
    }

    @Test
    public void storyMovieOnceThenLoadingScreen()
            throws Exception
    {
        menu();
        // With firstRun set, a classic start plays the movie on screen 16 up to movieLine 5. It
        // then shows the loading screen with one of the loading tips, and then the map.
        GameData.firstRun = true;
        choose(0);
        waitScreen(16);
        assertEquals("movie", get(MainCanvas.class, "currentSong"));
        assertEquals(Texts.movieTexts[0], joined((String[]) get(MainCanvas.class, "storyLines")));
        waitFor("the last story line", new Check()
        {
            public boolean done()
            {
                try
                {
                    return field("movieLine") == 5;
                }
                catch (Exception exception)
                {
                    return false;
                }
            }
        });
        waitScreen(9);
        String tip = joined((String[]) get(MainCanvas.class, "storyLines"));
        boolean known = false;
        for (int i = 0; i < Texts.loadingTips.length; i++)
        {
            known |= Texts.loadingTips[i].equals(tip);
        }
        assertTrue("the loading screen shows a tip", known);
        // That start cleared firstRun, so the next one goes straight to loading; the third sets it
        // again, and -7 skips the movie.
        waitScreen(13);
        assertEquals("map", get(MainCanvas.class, "currentSong"));
        menu();
        choose(0);
        frames(2);
        assertEquals("later classic starts skip the movie", 9, MainCanvas.currentScreen);
        waitScreen(13);
        menu();
        GameData.firstRun = true;
        choose(0);
        waitScreen(16);
        press(-7);
        waitScreen(13);
    }

    @Test
    public void musicFollowsScreensMuteAndVisibility()
            throws Exception
    {
        menu();
        assertEquals("title", get(MainCanvas.class, "currentSong"));
        device.hideNotify();
        // Hiding the canvas stops the music and clears the song name; showing it restarts the song
        // of the current screen.
        assertEquals("", get(MainCanvas.class, "currentSong"));
        device.showNotify();
        assertEquals("title", get(MainCanvas.class, "currentSong"));
        GameData.setMode(0);
        open(14);
        assertEquals("map", get(MainCanvas.class, "currentSong"));
        menu();
        MainCanvas.stopMusic();
        Device.volume = 0;
        open(13);
        assertEquals("muted, nothing plays", "", get(MainCanvas.class, "currentSong"));
        Device.volume = 50;
        MainCanvas.playSfx("good", true);
        SoundPlayer good = (SoundPlayer) get(MainCanvas.class, "currentSfx");
        MainCanvas.playSfx("bad", true);
        // Starting a second effect drops the first one's player.
        assertNull("one effect at a time", good.player);
        assertTrue(good != get(MainCanvas.class, "currentSfx"));
    }

    @Test
    public void textWrapsToWidthAndLineTableFollowsText()
    {
        String text = "\u6e38\u620f\u76ee\u6807\uff1a\u5728\u65f6\u95f4\u7ed3\u675f\u524d\u6293\u53d6\u8db3\u591f\u7684\u5b9d\u7269\nab";
        // Lines break at the newline and wherever the next character would pass 60 pixels of the
        // device font.
        String[] lines = TextBlock.wrapLines(text, '\n', 60);
        assertEquals("ab", lines[lines.length - 1]);
        assertTrue(lines.length > 2);
        for (int i = 0; i < lines.length; i++)
        {
            assertTrue(Device.font.stringWidth(lines[i]) <= 60);
        }
        assertEquals(text.replace("\n", ""), joined(lines));
        // The test expects 2 in the first byte, followed by each wrapped line's length in
        // characters.
        byte[] table = TextBlock.toBytes(text, 60, 2);
        assertEquals(2, table[0]);
        assertEquals(lines[0].length(), table[1]);
        assertEquals(lines[1].length(), table[2]);
        TextBlock block = new TextBlock();
        block.setText(text);
        block.setPosition(60, 100);
        assertEquals(lines.length, block.count);
    }

    @Test
    public void messageOutlivesCloseOfQuestion()
            throws Exception
    {
        // Closing drops only the question; the message shown after it stays open until Dialog.init
        // clears both.
        Dialog.ask("?", "y", "n");
        Dialog.show("!", -1);
        Dialog.close();
        assertTrue(Dialog.isOpen());
        assertEquals("!", get(Dialog.class, "message"));
        Dialog.init();
        assertFalse(Dialog.isOpen());
    }
}
