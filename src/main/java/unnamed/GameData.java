package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's sprite sets and saved state, and the level itself (screen 6): a hook swings from the
 * top of the screen and the player fires it to catch the items before the clock runs out.
 * Saved under keys 14101 (gold), 14102 (1 once the story movie was shown), 14103 + column (books),
 * 14108 + id (hooks) and 14115 (the equipped hook).
 */
public final class GameData
{
    public static Sprite minerSprites;
    public static Sprite hookSprites;
    public static Sprite interfaceSprites;
    public static Sprite miscSprites;
    public static Sprite mapSprites;
    public static Sprite catchSprites;
    /**
     * One flag a hint: 1 once it was shown.
     */
    public static int[] savedValues;
    public static boolean firstRun = true;
    public static int gold;
    /**
     * 0 classic, 1 challenge.
     */
    public static int mode;
    /**
     * Per kind (0 rock, 1 gold, 2 diamond, 3 colour soul, 4 treasure, 5 bomb): value, radius and
     * weight. A catch comes back at 8 - weight pixels a frame.
     */
    private static final int[] VALUES = { 50, 100, 300, 200, 500, 0 };
    private static final int[] RADII = { 14, 12, 6, 8, 10, 10 };
    private static final int[] WEIGHTS = { 5, 3, 1, 2, 4, 0 };
    private static final int PIVOT_X = 120;
    private static final int PIVOT_Y = 48;
    private MainCanvas canvas;
    private int level;
    private boolean held;
    /**
     * Per item: kind, x, y, and 1 while it is on the field.
     */
    int[][] items;
    int target;
    int score;
    /**
     * Milliseconds left; a frame takes 60.
     */
    int timeLeft;
    int angle;
    private int swing;
    private int length;
    /**
     * 0 swinging, 1 going out, 2 coming back.
     */
    private int state;
    /**
     * The item on the hook, -1 when none.
     */
    private int carried;
    private boolean lastValuable;
    private boolean[] books;
    boolean ended;
    private boolean passed;
    /**
     * True when the passed level opened the next one.
     */
    private boolean opened;

    public GameData(MainCanvas canvas)
    {
        this.canvas = canvas;
    }

    /**
     * Loads the level's sprite set and the saved state.
     */
    public void initialize()
    {
        minerSprites = new Sprite("miner", 1, 1);
        minerSprites.load();
        gold = Device.readValue(14101, 0);
        firstRun = Device.readValue(14102, 0) == 0;
        for (int k = 0; k < 5; k++)
        {
            Save.owned[k] = Device.readValue(14103, k) == 1;
        }
        for (int k = 1; k < 7; k++)
        {
            Save.unlocked[k] = Device.readValue(14108, k) == 1;
        }
        Save.equipped = (byte) Device.readValue(14115, 0);
    }

    public static void saveState()
    {
        Device.writeValue(gold, 14101);
        Device.writeValue(firstRun ? 0 : 1, 14102);
        for (int k = 0; k < 5; k++)
        {
            Device.writeValue(Save.owned[k] ? 1 : 0, 14103 + k);
        }
        for (int k = 1; k < 7; k++)
        {
            Device.writeValue(Save.unlocked[k] ? 1 : 0, 14108 + k);
        }
        Device.writeValue(Save.equipped, 14115);
        Device.save();
    }

    /**
     * No gold, the movie to be shown again, no books, only hook 0.
     */
    public static void reset()
    {
        gold = 0;
        firstRun = true;
        Save.owned = new boolean[5];
        Save.unlocked = new boolean[] { true, false, false, false, false, false, false };
        Save.equipped = 0;
        saveState();
    }

    public static void setMode(int value)
    {
        mode = value;
    }

    public static boolean isChallengeMode()
    {
        return mode == 1;
    }

    public static void drawGold(Image image, int value, int columns, int row, int x, int y, int anchor)
    {
        NumberPainter.drawNumber(image, value, columns, 1, row, x, y, anchor);
    }

    public static void drawPrice(Image image, int value, int columns, int row, int x, int y, int anchor)
    {
        drawGold(image, value, columns, row, x, y, anchor);
    }

    /**
     * Shows hint i once ever (0 menu, 1 map scenes, 2 challenge shop, 3 shop, 4 map levels), when
     * no dialog is open.
     */
    public static void showHint(int i)
    {
        if (savedValues[i] == 0 && !Dialog.isOpen())
        {
            savedValues[i] = 1;
            Device.writeValue(1, 14225 + i);
            Device.save();
            MainCanvas.hudPanel.show(i);
        }
    }

    /**
     * Drops the decoded frames of the level's sets.
     */
    public static void unload()
    {
        minerSprites.clearFrames();
        catchSprites.clearFrames();
    }

    /**
     * Decodes again the frames the level draws.
     */
    public static void prepare()
    {
        minerSprites.frame(0);
        for (int k = 0; k < 6; k++)
        {
            catchSprites.frame(k);
        }
    }

    /**
     * Starts a classic level. From level 5 on the level is held until the game is activated.
     */
    public void startLevel(int l)
    {
        level = l;
        begin(l, Progress.getTargetScore(l));
        resume(0);
    }

    public void retryLevel()
    {
        startLevel(level);
    }

    /**
     * Checks the activation again after screen 120. state is not read.
     */
    public void resume(int state)
    {
        held = level >= 5 && Device.readValue(14209, 0) != 1;
    }

    /**
     * The next challenge round: a random level's layout and a target that rises with the round.
     */
    public void startChallenge()
    {
        Session.setRound(Session.round + 1);
        held = false;
        begin(Device.random(0, 49), Progress.getTargetScore((Session.round - 1) * 5));
    }

    /**
     * Lays out 6 + l / 5 items from a Random seeded with l, with at most one bomb, so a level looks
     * the same every time and holds at least 5 + l / 5 items worth 50 or more.
     */
    private void begin(int l, int goal)
    {
        Random random = new Random(l);
        items = new int[6 + l / 5][];
        boolean bomb = false;
        for (int i = 0; i < items.length; i++)
        {
            int kind = random.nextInt(bomb ? 5 : 6);
            bomb |= kind == 5;
            items[i] = new int[] { kind, 20 + random.nextInt(200), 100 + random.nextInt(200), 1 };
        }
        target = goal;
        score = 0;
        timeLeft = 60000;
        angle = 0;
        swing = 2;
        length = 16;
        state = 0;
        carried = -1;
        lastValuable = false;
        ended = false;
        books = mode == 0 ? Save.owned : new boolean[5];
        Device.setRunning(true);
    }

    /**
     * The value of a catch: hooks 3 and 6 count a rock as gold, an owned book doubles its kind and
     * hooks 4 and 6 add a fifth. Example: a diamond with its book and hook 4 is 300 * 2 * 6 / 5 = 720.
     */
    static int catchValue(int kind, int hook, boolean[] books)
    {
        if (kind == 0 && (hook == 3 || hook == 6))
        {
            kind = 1;
        }
        int value = books[kind] ? VALUES[kind] * 2 : VALUES[kind];
        return hook == 4 || hook == 6 ? value * 6 / 5 : value;
    }

    /**
     * Fire (-5, 5, down, 8) sends the hook; the right soft key asks to quit. Once the level has
     * ended, fire or the left soft key goes on.
     */
    public void processInput()
    {
        int key = Device.keyPressed;
        if (key == -7)
        {
            canvas.requestScreen(124);
        } else if (ended)
        {
            if (key == -5 || key == 53 || key == -6)
            {
                leave();
            }
        } else if (state == 0 && (key == -5 || key == 53 || key == -2 || key == 56))
        {
            state = 1;
        }
    }

    /**
     * One frame of play: the hook swings, goes out or comes back, and the clock runs while
     * Device.running.
     */
    public void update()
    {
        if (held)
        {
            canvas.requestScreen(126);
            return;
        }
        if (ended)
        {
            return;
        }
        int hook = Save.equipped;
        if (state == 0)
        {
            angle += hook == 1 || hook == 6 ? swing * 2 : swing;
            if (angle >= 70 || angle <= -70)
            {
                angle = angle < 0 ? -70 : 70;
                swing = -swing;
            }
        } else if (state == 1)
        {
            length += 8;
            grab(hook);
        } else
        {
            boolean swift = carried < 0 || hook == 5 || hook == 6;
            length -= swift ? 8 : Math.max(1, 8 - WEIGHTS[items[carried][0]]);
            if (length <= 16)
            {
                length = 16;
                state = 0;
                if (carried >= 0)
                {
                    collect(carried, hook);
                }
                carried = -1;
            }
        }
        if (carried >= 0)
        {
            items[carried][1] = tipX();
            items[carried][2] = tipY();
        }
        if (Device.running)
        {
            timeLeft -= 60;
        }
        boolean left = false;
        for (int i = 0; i < items.length; i++)
        {
            left |= items[i][3] == 1 && items[i][0] != 5;
        }
        if (timeLeft <= 0 || !left)
        {
            finish();
        }
    }

    /**
     * The tip going out takes the first item it touches. A bomb clears the items within 48 pixels
     * of it, and hook 2 breaks a rock at once; the hook then comes back empty.
     */
    private void grab(int hook)
    {
        int x = tipX();
        int y = tipY();
        for (int i = 0; i < items.length; i++)
        {
            int[] item = items[i];
            int r = RADII[item[0]] + 4;
            if (item[3] == 1 && (item[1] - x) * (item[1] - x) + (item[2] - y) * (item[2] - y) <= r * r)
            {
                state = 2;
                if (item[0] == 5)
                {
                    for (int k = 0; k < items.length; k++)
                    {
                        int dx = items[k][1] - item[1];
                        int dy = items[k][2] - item[2];
                        if (dx * dx + dy * dy <= 48 * 48)
                        {
                            items[k][3] = 0;
                        }
                    }
                    lastValuable = false;
                    MainCanvas.queueSound("bomb");
                } else if (item[0] == 0 && hook == 2)
                {
                    collect(i, hook);
                } else
                {
                    carried = i;
                }
                return;
            }
        }
        if (x < 0 || x > 240 || y > 320)
        {
            state = 2;
            lastValuable = false;
            MainCanvas.queueSound("miss");
        }
    }

    /**
     * Adds a catch's value and takes it off the field. A valuable catch right after another plays
     * the combo sound.
     */
    private void collect(int i, int hook)
    {
        int kind = items[i][0] == 0 && (hook == 3 || hook == 6) ? 1 : items[i][0];
        score += catchValue(items[i][0], hook, books);
        items[i][3] = 0;
        boolean valuable = kind != 0;
        MainCanvas.queueSound(valuable && lastValuable ? "combo" : kind == 0 ? "bad" : kind == 3 ? "colorsoul" : "good");
        lastValuable = valuable;
    }

    /**
     * Ends the level. A passed classic level keeps its score and stars, opens the next level, pays
     * score / 20 gold and, after the last level of scenes 0, 1 and 2, unlocks hooks 1-2, 3-4 and
     * 5-6. Classic books are used up either way. A passed challenge round adds to the run.
     */
    private void finish()
    {
        ended = true;
        passed = score >= target;
        if (mode == 1)
        {
            if (passed)
            {
                Session.setScore(Session.score + score);
            }
            return;
        }
        if (passed)
        {
            opened = Progress.pass(level, score);
            gold += score / 20;
            if (level % 10 == 9 && level < 30)
            {
                Save.unlocked[level / 10 * 2 + 1] = true;
                Save.unlocked[level / 10 * 2 + 2] = true;
            }
            Progress.save();
        }
        Save.owned = new boolean[5];
        saveState();
    }

    /**
     * After the result: back to the map (passed), the shop to retry (failed), the next challenge
     * round, or the shop after a failed run.
     */
    private void leave()
    {
        if (mode == 1)
        {
            if (passed)
            {
                startChallenge();
                return;
            }
            canvas.setAwaitingPurchase(false);
            return;
        }
        if (!passed)
        {
            canvas.setAwaitingPurchase(true);
            return;
        }
        canvas.refreshLevelSelection();
        canvas.queueSceneMessage(opened && Progress.current % 10 == 0, opened ? Progress.current % 10 : -1);
    }

    private int tipX()
    {
        return PIVOT_X + length * Trig.sin(angle) / 65536;
    }

    private int tipY()
    {
        return PIVOT_Y + length * Trig.cos(angle) / 65536;
    }

    /**
     * Plain ground, the miner, the items, the rope and the hook, the laser of hooks 1 and 6, and
     * score, target, time and level as text; the result over it once the level has ended.
     */
    public void paint(Graphics g)
    {
        Device.clearScreen(9127187);
        g.setColor(8900331);
        g.fillRect(0, 0, 240, PIVOT_Y);
        g.drawImage(minerSprites.frame(0), PIVOT_X, PIVOT_Y, 33);
        for (int i = 0; i < items.length; i++)
        {
            if (items[i][3] == 1)
            {
                g.drawImage(catchSprites.frame(items[i][0]), items[i][1], items[i][2], 3);
            }
        }
        int hook = Save.equipped;
        if ((hook == 1 || hook == 6) && state == 0)
        {
            g.setColor(16711680);
            g.drawLine(tipX(), tipY(), PIVOT_X + 400 * Trig.sin(angle) / 65536, PIVOT_Y + 400 * Trig.cos(angle) / 65536);
        }
        g.setColor(0);
        g.drawLine(PIVOT_X, PIVOT_Y, tipX(), tipY());
        g.drawImage(hookSprites.frame(MainCanvas.spriteOrder[hook] * 6), tipX(), tipY(), 17);
        MainCanvas.drawOutlinedText(g, "\u5206\u6570 " + score, 4, 4, 20, 16776960, 0);
        MainCanvas.drawOutlinedText(g, "\u76ee\u6807 " + target, 4, 24, 20, 16776960, 0);
        MainCanvas.drawOutlinedText(g, "\u65f6\u95f4 " + (timeLeft + 999) / 1000, 236, 4, 24, 16776960, 0);
        MainCanvas.drawOutlinedText(g, mode == 1 ? "\u7b2c" + Session.round + "\u8f6e"
                : "\u5173\u5361 " + (level / 10 + 1) + "-" + (level % 10 + 1), 236, 24, 24, 16776960, 0);
        if (ended)
        {
            Painter.fillTranslucent(20, 120, 200, 80, 0, 75);
            g.setColor(16777215);
            g.drawString(passed ? "\u8fc7\u5173\uff01" : "\u5931\u8d25\uff01", 120, 130, 17);
            if (mode == 1)
            {
                g.drawString("\u603b\u5206 " + Session.score, 120, 152, 17);
            }
            g.drawString("\u63095\u952e\u7ee7\u7eed", 120, 174, 17);
        }
    }
}
