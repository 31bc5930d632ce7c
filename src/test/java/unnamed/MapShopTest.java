/*
 * Drives the map screen and the shop with key presses and frame steps against the shared game
 * statics. It then checks fields read by reflection, dialog text and the values written to the
 * device store. Each test first resets hints, dialog, mode, books and hooks in quiet. It then
 * reaches a screen through openMap or openShop, which set the selection fields before requesting
 * the screen and wait in arrive for the loading screen and the first frames. walk, shows and back
 * bundle the usual press-then-check steps, so most tests read as a key script with the values
 * expected after each key.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Scanner;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The map (screen 13: scene carousel, then level buttons) and the shop (screen 14: books in row 0,
 * hooks in rows 1 and 2), driven by keys, and the state they save.
 */
public class MapShopTest extends Harness
{
    private static final String CLOSED = "\u5c1a\u672a\u89e3\u9501\uff01";
    /**
     * Walked as {levelIndex, levelScroll}, where levelScroll is the first of the five level
     * buttons shown.
     */
    private static final String[] LEVEL = { "levelIndex", "levelScroll" };

    @BeforeClass
    public static void start()
            throws Exception
    {
        boot();
    }

    /** No hints, no dialog, classic mode, no books, only hook 0. */
    @Before
    public void quiet()
    {
        // A value of 1 marks every hint as already shown, so no hint dialog covers the screens
        // under test; the first test sets two of them back to 0.
        Arrays.fill(GameData.savedValues, 1);
        Dialog.init();
        GameData.setMode(0);
        // Five books, none owned; seven hooks with only hook 0 unlocked, and hook 0 equipped.
        Save.owned = new boolean[5];
        Save.unlocked = new boolean[] { true, false, false, false, false, false, false };
        Save.equipped = 0;
    }

    @Test
    public void mapHintsOneAndFourShowOnceOneAfterTheOther()
            throws Exception
    {
        // Clearing entries 1 and 4 makes both map hints due; they are compared with entries 1 and
        // 4 of the raw resource split on newlines.
        GameData.savedValues[1] = 0;
        GameData.savedValues[4] = 0;
        openMap(0);
        String[] hints = new Scanner(getClass().getResourceAsStream("/raw/2"), "UTF-8").useDelimiter("\\A").next().split("\n");
        assertEquals(hints[1], dialog("message"));
        shows(-5, "message", hints[4]);
        press(-5);
        frames(5);
        // Hint 1 opens on arrival, the first key closes it and opens hint 4, and the second key
        // closes that with nothing following.
        assertNull("each hint shows once", dialog("message"));
        assertTrue("the keys only closed the hints", flag("atSelectMenu"));
        Device.init();
        // Each shown hint writes 1 back to the store, so a fresh read gives 1 + 1 = 2.
        assertEquals("both flags in the store", 2, Device.readValue(14225, 1) + Device.readValue(14225, 4));
    }

    @Test
    public void carouselTurnsOverFiveScenesAndEntersOnlyOpenOnes()
            throws Exception
    {
        openMap(10);
        // Progress 10 is the first level of scene 1 (levels 10..19), so the carousel opens on
        // scene 1.
        assertEquals("starts on the scene of the progress", 1, field("levelGroup"));
        // Key 54 turns to scene 2, whose first level 20 is above progress 10, so confirming it
        // brings the closed message.
        press(54);
        press(53);
        frames(10);
        assertEquals("scene 2 is closed; the message stays until a key", "\u8be5\u573a\u666f\u8fd8\u672a\u89e3\u9501\uff01",
                dialog("message"));
        press(54);
        assertNull(dialog("message"));
        assertEquals("the closing key does not turn", 2, field("levelGroup"));
        // Trace from scene 2: 52 back to 1; 54 on to 2, 3 and 4; 54 from 4 wraps to 0; 52 from 0
        // wraps to 4; 54 wraps again to 0.
        walk(new String[] { "levelGroup" }, new int[][] { { 52, 1 }, { 54, 2 }, { 54, 3 }, { 54, 4 }, { 54, 0 }, { 52, 4 }, { 54, 0 } });
        press(53);
        assertFalse("scene 0 is open: its levels show", flag("atSelectMenu"));
        assertNull(dialog("message"));
    }

    @Test
    public void levelButtonsScrollFiveAtATimeAndBackLeadsToScenesThenMenu()
            throws Exception
    {
        openMap(10);
        // Scene 1 at progress 10 opens on index 0 with scroll 0. In the walk, 52 from 0 wraps to 9
        // and shows buttons 5..9, and 54 wraps back to 0 and 0. Indexes 1..4 fit in buttons 0..4,
        // while index 5 shifts the window by one to 1..5. Stepping back to 4 and 3 leaves the
        // window there, because both are still shown.
        enterLevels();
        // {key, level index, first of the five buttons shown}; scene 1 holds levels 10..19, 10 open
        walk(LEVEL, new int[][] { { 52, 9, 5 }, { 54, 0, 0 }, { 54, 1, 0 }, { 54, 2, 0 }, { 54, 3, 0 }, { 54, 4, 0 }, { 54, 5, 1 },
            { 52, 4, 1 }, { 52, 3, 1 } });
        // Index 3 is level 13, above progress 10, so it is refused.
        shows(53, "message", CLOSED); // level 13
        press(-5);
        assertNull(dialog("message"));
        press(-7);
        assertTrue("back to the scenes", flag("atSelectMenu"));
        // Leaving the buttons resets the selection to the progress level, index 0 of scene 1.
        assertArrayEquals("back on the progress level", new int[] { 0, 0 }, ints(LEVEL));
        back(2);
    }

    @Test
    public void bookIsBoughtWhenGoldCoversPriceThenRefusedAsOwnedAndStaysPaid()
            throws Exception
    {
        GameData.gold = 30;
        // The book at row 0, column 1 costs 30, so exactly 30 gold is enough and leaves 0.
        openShop(0, 1);
        shows(53, "question", "\u8d2d\u4e70\u91d1\u77ff\u9274\u5b9a\u4e66\u9700\u8981\u82b1\u8d3930\u5143\u5b9d,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?");
        shows(53, "message", "\u8d2d\u4e70\u91d1\u77ff\u9274\u5b9a\u4e66\u6210\u529f\uff01");
        assertEquals(0, GameData.gold);
        assertArrayEquals(new boolean[] { false, true, false, false, false }, Save.owned);
        press(-5);
        // Confirming an owned book skips the question and refuses at once.
        shows(53, "message", "\u8d2d\u4e70\u5931\u8d25,\u91d1\u77ff\u9274\u5b9a\u4e66\u4e0d\u80fd\u91cd\u590d\u8d2d\u4e70\uff01");
        press(-5);
        back(13);
        assertEquals("leaving the shop does not give the price back", 0, GameData.gold);
        assertEquals("saved gold and book", "0,1", Device.readValue(14101, 0) + "," + Device.readValue(14104, 0));
    }

    @Test
    public void challengeShopRefusesBooksAndBackGoesToMenu()
            throws Exception
    {
        // In challenge mode any book is refused whatever the gold, and gold and books stay
        // unchanged.
        GameData.setMode(1);
        GameData.gold = 500;
        openShop(0, 0);
        shows(53, "message", "\u8d2d\u4e70\u5931\u8d25,\u6311\u6218\u6a21\u5f0f\u4e0d\u80fd\u8d2d\u4e70\u9274\u5b9a\u4e66\uff01");
        assertEquals(500, GameData.gold);
        assertArrayEquals(new boolean[5], Save.owned);
        press(-5);
        // Back from the challenge shop leads to the main menu rather than the map.
        back(2);
    }

    @Test
    public void unlockedHookIsEquippedAndLockedHookNamesItsScene()
            throws Exception
    {
        // With hook 3 unlocked, one question and confirm equips it, and the choice is written to
        // the store at once.
        Save.unlocked[3] = true;
        openShop(1, 3);
        shows(53, "question", "\u8981\u88c5\u5907\u70b9\u77f3\u6210\u91d1\u94a9\u5417\uff1f");
        shows(53, "message", "\u60a8\u5df2\u6210\u529f\u88c5\u5907\u70b9\u77f3\u6210\u91d1\u94a9");
        assertEquals(3, Save.equipped);
        assertEquals("saved", 3, Device.readValue(14115, 0));
        press(-5);
        // Key -3 moves left to hook 2, which is still locked, so confirming only tells where it is
        // earned and hook 3 stays equipped.
        press(-3);
        // hook 2 comes with scene 0
        shows(53, "message", "\u7a7f\u5c71\u788e\u7532\u94a9" + CLOSED + "\n\u6c89\u7761\u7684\u9057\u8ff9\u573a\u666f\u901a\u5173\u540e\u83b7\u5f97\u3002");
        assertEquals(3, Save.equipped);
    }

    @Test
    public void movingSkipsTheEmptyCellOfRowTwo()
            throws Exception
    {
        // Row 0 holds books in columns 0..4, row 1 hooks in 0..3, and row 2 hooks in 1..3. From
        // (0,4), -1 wraps up to row 2 and clamps to column 3. Then -4 wraps from 3 to 1 past the
        // empty cell, and -3 wraps from 1 back to 3. Two more -3 reach 1, then -1 gives (1,1) and
        // -3 gives (1,0). From (1,0), -2 would land on the empty cell, so it goes on to (0,0), and
        // -1 from there skips it the same way and stops on (1,0).
        openShop(0, 4);
        // {key, row, column}; row 2 column 0 is the empty cell
        walk(new String[] { "rowSel", "columnSel" }, new int[][] { { -1, 2, 3 }, { -4, 2, 1 }, { -3, 2, 3 }, { -3, 2, 2 },
            { -3, 2, 1 }, { -1, 1, 1 }, { -3, 1, 0 }, { -2, 0, 0 }, { -1, 1, 0 } });
    }

    @Test
    public void progressGoldFirstRunBooksAndHooksComeBackFromTheStore()
            throws Exception
    {
        // A screen that touches none of this state, so nothing changes it while it is saved and
        // cleared.
        open(15); // the about screen reads none of this state
        Progress.current = 22;
        // Passing level 22 with 315 moves progress to 23 and records 315 as its best.
        Progress.pass(22, 315);
        Progress.save();
        GameData.gold = 777;
        GameData.firstRun = false;
        Save.owned = new boolean[] { false, true, false, false, true };
        Save.unlocked = new boolean[] { true, true, true, false, false, false, false };
        Save.equipped = 2;
        // Everything is saved and then cleared in memory, so the checks after loadScreen(0) pass
        // only if the values come back from the store.
        GameData.saveState();
        Progress.reset();
        GameData.gold = 0;
        GameData.firstRun = true;
        quiet();
        canvas.loadScreen(0);
        assertEquals(23, Progress.current);
        assertEquals(315, Progress.getBestScore(22));
        // 315 is 105 above the target 210, two quarters of 210 at 52.5 each, so 6 + 2 = 8 half
        // stars.
        assertEquals("8 half stars: 6 at target 210, one per quarter above", 8, Progress.getStars(22));
        assertEquals(777, GameData.gold);
        assertFalse(GameData.firstRun);
        assertArrayEquals(new boolean[] { false, true, false, false, true }, Save.owned);
        assertArrayEquals(new boolean[] { true, true, true, false, false, false, false }, Save.unlocked);
        assertEquals(2, Save.equipped);
    }

    // rules
    @Test
    public void levelsUpToCurrentAndScenesWithTheirFirstLevelAreOpen()
    {
        Progress.current = 23;
        // A level is open when its index is at most the progress, and a scene when its first level
        // is (10 per scene), so progress 23 opens scenes 0..2.
        assertTrue("levels 0..23 and scenes 0..2", Progress.isUnlocked(0) && Progress.isUnlocked(20) && Progress.isUnlocked(23));
        assertFalse("level 24 and scene 3", Progress.isUnlocked(24) || Progress.isUnlocked(30));
        Progress.current = 0;
        assertFalse("only level 0 and scene 0", Progress.isUnlocked(1) || Progress.isUnlocked(10) || !Progress.isUnlocked(0));
        Progress.current = 49;
        assertTrue("every level and scene", Progress.isUnlocked(40) && Progress.isUnlocked(49));
    }

    @Test
    public void purchaseRefusedForTooLittleGoldChangesNothing()
            throws Exception
    {
        GameData.gold = 29;
        openShop(0, 1);
        // Read before the attempt, so the check below shows the store was not written.
        String saved = Device.readValue(14101, 0) + "," + Device.readValue(14104, 0);
        // The first press asks; the second confirms, and 29 gold is one short of 30.
        press(53);
        shows(53, "message", "\u8d2d\u4e70\u5931\u8d25,\u60a8\u7684\u5143\u5b9d\u4e0d\u8db3\uff01");
        assertEquals(29, GameData.gold);
        assertArrayEquals(new boolean[5], Save.owned);
        assertEquals("saved gold and book", saved, Device.readValue(14101, 0) + "," + Device.readValue(14104, 0));
    }

    /** Whatever level was picked, the map comes back from the shop with the progress level shown. */
    @Test
    public void openLevelOpensShopAndProgressLevelIsAmongTheButtonsOnReturn()
            throws Exception
    {
        // Progress 12 starts on scene 1, and key 52 turns to scene 0 before its levels are
        // entered.
        openMap(12);
        press(52);
        enterLevels();
        // From index 0, 52 wraps to index 9 with buttons 5..9; level 9 is below progress 12, so
        // confirming opens the shop.
        press(52);
        assertArrayEquals("level 1-10", new int[] { 9, 5 }, ints(LEVEL));
        press(53);
        arrive(14);
        back(13);
        frames(2);
        // Back from the shop, the map shows the scene of progress 12 and its index 12 - 10 = 2,
        // inside buttons 0..4.
        assertEquals(1, field("levelGroup"));
        assertArrayEquals("level 2-3 among buttons 1-5", new int[] { 2, 0 }, ints(LEVEL));
    }

    /** The map on scene selection with the given progress. */
    private static void openMap(int current)
            throws Exception
    {
        // Setting atSelectMenu before the request makes the map open on the scene carousel rather
        // than on level buttons.
        Progress.current = current;
        set(MainCanvas.class, "atSelectMenu", Boolean.TRUE);
        canvas.requestScreen(13);
        arrive(13);
    }

    /** A fresh shop visit with the cursor on row, column. */
    private static void openShop(int row, int column)
            throws Exception
    {
        set(MainCanvas.class, "rowSel", Integer.valueOf(row));
        set(MainCanvas.class, "columnSel", Integer.valueOf(column));
        canvas.requestScreen(14);
        arrive(14);
    }

    /** Waits for the loading screen, then for the map or shop to draw (a first visit sets up slowly). */
    private static void arrive(int screen)
            throws Exception
    {
        // Every change passes through loading screen 9, so waiting for the target alone could
        // match the state before the change.
        waitScreen(9);
        waitScreen(screen);
        frames(2);
        // Waits up to 100 more frames for the new screen's frame counter to reach 2, so it has
        // drawn before keys arrive.
        for (int i = 0; i < 100 && MainCanvas.frameCounter < 2; i++)
        {
            frames(1);
        }
    }

    /** The right soft key, then the loading screen and the given one. */
    private static void back(int screen)
            throws Exception
    {
        // Callers pass 13 after a classic shop, and 2 after the map's scene carousel or the
        // challenge shop.
        press(-7);
        waitScreen(9);
        waitScreen(screen);
    }

    /** Confirms the selected scene and waits out the level buttons' unlock animation. */
    private static void enterLevels()
            throws Exception
    {
        // Confirming must leave the carousel; waitingUnlock then stays set during the button
        // animation, waited out for at most 100 frames.
        press(53);
        assertFalse(flag("atSelectMenu"));
        for (int i = 0; i < 100 && flag("waitingUnlock"); i++)
        {
            frames(1);
        }
    }

    /** Presses each row's key, then checks the named int fields against the rest of the row. */
    private static void walk(String[] names, int[][] moves)
            throws Exception
    {
        // Each row is {key, expected values...}, checked after every key so a failure names its
        // move index.
        for (int i = 0; i < moves.length; i++)
        {
            press(moves[i][0]);
            assertArrayEquals("after move " + i, Arrays.copyOfRange(moves[i], 1, moves[i].length), ints(names));
        }
    }

    private static int[] ints(String... names)
            throws Exception
    {
        int[] values = new int[names.length];
        for (int i = 0; i < names.length; i++)
        {
            values[i] = field(names[i]);
        }
        return values;
    }

    /** Presses the key, then checks the dialog's open message or question. */
    private static void shows(int key, String kind, String text)
            throws Exception
    {
        press(key);
        assertEquals(text, dialog(kind));
    }

    /** Dialog's open message or question, null when none. */
    private static String dialog(String name)
            throws Exception
    {
        return (String) get(Dialog.class, name);
    }

    private static boolean flag(String name)
            throws Exception
    {
        return ((Boolean) get(MainCanvas.class, name)).booleanValue();
    }
}
