package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play a level. After boot the test stops Device's frame loop and runs each frame itself, as
 * Device.run does (changeScreen, then paintScreen), so the hook and the clock move only when a test
 * steps and every count below is exact.
 */
public class LevelTest extends Harness
{
    static GameData game;

    @BeforeClass
    public static void start()
            throws Exception
    {
        boot();
        set(Device.class, "stopped", Boolean.TRUE);
        frameLoop.join(5000);
        assertFalse("the frame loop has stopped", frameLoop.isAlive());
        Arrays.fill(GameData.savedValues, 1);
        game = canvas.gameData;
    }

    static void step(int n)
    {
        for (int i = 0; i < n; i++)
        {
            canvas.changeScreen();
            canvas.paintScreen(Device.graphics);
        }
    }

    /**
     * Presses the key (none when 0), then steps until the screen shows. A press takes two frames:
     * the first hands it on, the screen acts on it in the second; on the level screen the hook is
     * aimed straight down (angle 0) for that second frame.
     */
    static void key(int code, int screen)
    {
        if (code != 0)
        {
            device.keyPressed(code);
            device.keyReleased(code);
            step(1);
            game.angle = MainCanvas.currentScreen == 6 ? 0 : game.angle;
            step(1);
        }
        for (int i = 0; i < 300 && MainCanvas.currentScreen != screen; i++)
        {
            step(1);
        }
        assertEquals(screen, MainCanvas.currentScreen);
    }

    /** Starts a classic level with the shop's left soft key, selected on the map as the highest open one. */
    static void play(int level)
    {
        GameData.setMode(0);
        Progress.current = level;
        canvas.refreshLevelSelection();
        canvas.setAwaitingPurchase(false);
        key(0, 14);
        key(-6, 6);
    }

    /**
     * Fires straight down with the key and steps until the hook swings again. Returns how far item
     * i rose in its last frame on the hook (0 when it never moved) and the degrees of that swing.
     */
    static int[] cast(int code, int i)
    {
        key(code, 6);
        int rise = 0;
        for (int n = 0; n < 200 && game.angle == 0; n++)
        {
            int y = game.items[i][2];
            step(1);
            rise = game.items[i][3] == 1 && game.items[i][2] != y ? y - game.items[i][2] : rise;
        }
        return new int[] { rise, Math.abs(game.angle) };
    }

    /** Gives the level the score and lets its clock run out in one update. */
    static void end(GameData level, int score)
    {
        level.score = score;
        level.timeLeft = 60;
        level.update();
        assertTrue("the level has ended", level.ended);
    }

    @Test
    public void classicLevelCatchesWhatTheHookTouchesFor60Seconds()
    {
        Save.equipped = 0;
        Save.owned = new boolean[5];
        play(1);
        assertEquals("a frame of the 60 s clock has gone", 60000 - 60, game.timeLeft);
        // Straight down a diamond, a gold and a rock; a treasure above the hook stays out of reach.
        game.items = new int[][] { { 2, 120, 100, 1 }, { 1, 120, 160, 1 }, { 0, 120, 220, 1 }, { 4, 30, 20, 1 } };
        int[][] fire = { { -5, 7, 300 }, { 53, 5, 400 }, { -2, 3, 450 } }; // key, rise a frame, score
        for (int i = 0; i < 3; i++)
        {
            assertArrayEquals("the heavier, the slower it comes up; then it swings", new int[] { fire[i][1], 2 }, cast(fire[i][0], i));
            assertEquals("the catch's value is added", fire[i][2], game.score);
        }
        assertArrayEquals("empty, back from the edge", new int[] { 0, 2 }, cast(56, 3));
        assertEquals(450, game.score);
        step(game.timeLeft / 60 - 1);
        assertFalse(game.ended);
        step(1);
        assertTrue("time is up", game.ended);
    }

    @Test
    public void hooksBooksAndBombsActAsTheShopSays()
    {
        Save.equipped = 0;
        Save.owned = new boolean[] { true, false, false, false, false };
        play(0);
        // A rock with the rock book owned, per hook 0..6: pixels it rises a frame (0: smashed at the
        // touch), degrees the hook then swings a frame, its value (3 and 6 count it as gold, unbooked).
        int[][] expected = { { 3, 2, 100 }, { 3, 4, 100 }, { 0, 2, 100 }, { 3, 2, 100 }, { 3, 2, 120 }, { 8, 2, 100 }, { 8, 4, 120 } };
        for (int h = 0; h < 7; h++)
        {
            Save.equipped = (byte) h;
            game.items = new int[][] { { 0, 120, 150, 1 }, { 4, 30, 20, 1 } };
            int before = game.score;
            int[] got = cast(-5, 0);
            assertArrayEquals("hook " + h, expected[h], new int[] { got[0], got[1], game.score - before });
        }
        Save.equipped = 0;
        // The bomb clears the rock 36 px away, not the diamond 50 px away, and the hook comes back empty.
        game.items = new int[][] { { 5, 120, 150, 1 }, { 0, 150, 170, 1 }, { 2, 120, 200, 1 }, { 4, 30, 20, 1 } };
        int before = game.score;
        cast(-5, 0);
        int[][] left = game.items;
        assertEquals("on the field: bomb, rock, diamond, treasure", "0011", "" + left[0][3] + left[1][3] + left[2][3] + left[3][3]);
        assertEquals(before, game.score);
        end(game, 0);
        assertFalse("the book is used up", Save.owned[0]);
    }

    @Test
    public void passingSavesTheResultAndReturnsToTheMapFailingRetriesFromTheShop()
            throws Exception
    {
        Device.writeValue(1, 14209);
        GameData.gold = 0;
        Save.owned = new boolean[] { true, false, false, false, false };
        Save.unlocked = new boolean[] { true, false, false, false, false, false, false };
        play(9);
        end(game, game.target);
        // What the store holds, read again by the game.
        Progress.reset();
        Device.init();
        Progress.load();
        game.initialize();
        assertEquals("passed at the target", 145, Progress.getBestScore(9));
        assertEquals("6 half stars at the target", 6, Progress.getStars(9));
        assertEquals("the next level is open", 10, Progress.current);
        assertEquals("gold += score / 20", 7, GameData.gold);
        assertEquals("books used up", "[false, false, false, false, false]", Arrays.toString(Save.owned));
        assertEquals("hooks 1-2 unlocked", "[true, true, true, false, false, false, false]", Arrays.toString(Save.unlocked));
        key(-5, 13);
        assertEquals("scene 1, level 0 selected", "1 0", field("levelGroup") + " " + field("levelIndex"));
        Save.owned = new boolean[] { false, true, false, false, false };
        play(2);
        int best = Progress.getBestScore(2);
        end(game, game.target - 1);
        assertEquals("failed one short: no level opened", 2, Progress.current);
        assertEquals("best score kept", best, Progress.getBestScore(2));
        assertFalse("the book is used up", Save.owned[1]);
        key(-6, 14);
        Progress.current = 0;
        canvas.refreshLevelSelection();
        key(-6, 6);
        assertEquals("level 2 again, not the selected level 0", Progress.getTargetScore(2), game.target);
    }

    @Test
    public void rightSoftKeyAsksWhetherToQuit()
    {
        play(0);
        key(-7, 124);
        key(-6, 123);
        play(0);
        key(-7, 124);
        key(-7, 2);
    }

    @Test
    public void challengeRoundsRiseUntilOneFailsThenTheShopStartsANewRun()
    {
        GameData.setMode(1);
        canvas.setAwaitingPurchase(false);
        key(0, 14);
        key(-6, 6);
        assertEquals(1, Session.round);
        int target = game.target;
        end(game, target + 20);
        assertEquals("a passed round adds to the run", target + 20, Session.score);
        key(-5, 6);
        assertEquals(2, Session.round);
        assertTrue("a higher target", game.target > target);
        end(game, 0);
        assertEquals("a failed round ends the run", target + 20, Session.score);
        key(-5, 14);
        assertEquals("a new run", "0 0", Session.round + " " + Session.score);
        key(-6, 6);
        assertEquals(1, Session.round);
    }

    @Test
    public void catchValueUnderEachHookAndBook()
    {
        boolean[] all = { true, true, true, true, true };
        // Hooks 0..6 by rock, gold, diamond, colour soul, treasure: 3 and 6 count a rock as gold,
        // 4 and 6 add a fifth; an owned book doubles its kind.
        int[][] plain = { { 50, 100, 300, 200, 500 }, { 50, 100, 300, 200, 500 }, { 50, 100, 300, 200, 500 },
            { 100, 100, 300, 200, 500 }, { 60, 120, 360, 240, 600 }, { 50, 100, 300, 200, 500 }, { 120, 120, 360, 240, 600 } };
        for (int h = 0; h < 7; h++)
        {
            for (int k = 0; k < 5; k++)
            {
                assertEquals("hook " + h + " kind " + k, plain[h][k], GameData.catchValue(k, h, new boolean[5]));
                assertEquals("hook " + h + " kind " + k + " book", 2 * plain[h][k], GameData.catchValue(k, h, all));
            }
        }
        boolean[] rockBook = { true, false, false, false, false };
        boolean[] goldBook = { false, true, false, false, false };
        assertEquals("a rock turned gold takes the gold book", "200 100", GameData.catchValue(0, 3, goldBook) + " " + GameData.catchValue(0, 3, rockBook));
    }

    @Test
    public void theLastLevelOfScenes0To2UnlocksTwoHooks()
    {
        Device.writeValue(1, 14209);
        GameData.setMode(0);
        GameData level = new GameData(canvas);
        // Level 9 (hooks 1 and 2) is played to its end in passingSaves...
        int[] levels = { 8, 19, 29, 39, 49 };
        String[] unlocked = { "[1, 0, 0, 0, 0, 0, 0]", "[1, 0, 0, 1, 1, 0, 0]", "[1, 0, 0, 0, 0, 1, 1]", "[1, 0, 0, 0, 0, 0, 0]",
            "[1, 0, 0, 0, 0, 0, 0]" };
        for (int i = 0; i < levels.length; i++)
        {
            Save.unlocked = new boolean[] { true, false, false, false, false, false, false };
            level.startLevel(levels[i]);
            end(level, level.target);
            String hooks = Arrays.toString(Save.unlocked).replace("true", "1").replace("false", "0");
            assertEquals("hooks unlocked by level " + levels[i], unlocked[i], hooks);
        }
    }

    @Test
    public void everyLevelIsLaidOutTheSameEachTimeWithItemsWorthTwiceItsTarget()
    {
        GameData level = new GameData(canvas);
        GameData again = new GameData(canvas);
        for (int l = 0; l < 50; l++)
        {
            level.startLevel(l);
            again.startLevel(l);
            assertTrue("level " + l + " laid out again", Arrays.deepEquals(again.items, level.items));
            int sum = 0;
            for (int i = 0; i < level.items.length; i++)
            {
                sum += level.items[i][0] == 5 ? 0 : GameData.catchValue(level.items[i][0], 0, new boolean[5]);
            }
            assertTrue("level " + l + " holds " + sum, sum >= 2 * Progress.getTargetScore(l));
        }
    }
}
