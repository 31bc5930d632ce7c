/*
 * Runs the game's front end as a state machine keyed by integer screen ids. requestScreen or
 * queueScreen records a pending id. changeScreen later commits it, frees what the screen being
 * left built, and builds what the new screen needs. paintScreen then draws the current screen and
 * reads its keys in the same pass each frame. Screens 13 and 14, and screen 2 when it is left from
 * them, first pass through loading screen 9, which feeds a rising loadProgress into staged loaders
 * before queueing the real target. Static helpers keep one music player at a time and a lazily
 * built pool of effect clips.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import st.STA;

/**
 * Sprite sets are reached through getImageSet, and every Animation built here is handed this
 * instance, so the sets a screen needs must be loaded before its animation draws.
 */
public final class MainCanvas implements Scene
{
    /**
     * Built in the constructor with this canvas. changeScreen clears it before tearing the old
     * screen down and prepares it after the new one is set up, and paintScreen updates it once at
     * the end of every frame.
     */
    private InputHandler inputHandler;
    private Device gameCanvas;
    /**
     * Created in loadScreen stage 0. Screen 6 hands each frame's input, update and paint to it,
     * and the shop and purchase screens call it to start, retry or resume play.
     */
    public GameData gameData;
    /**
     * Text resource set. Data block 2 feeds hudPanel, block 0 the help text of screen 15, and
     * block 1 that of screen 3.
     */
    private static Sprite rawTexts;
    /**
     * Read by both switches in paintScreen. It stays -1 from construction until the first
     * changeScreen commits a pending id.
     */
    public static int currentScreen;
    /**
     * -1 means nothing is queued. A later request made before changeScreen runs overwrites an
     * earlier one, so the last request wins, and changeScreen resets it to -1 when it commits.
     */
    private static int pendingScreen = -1;
    /**
     * Set by changeScreen to the id being left. The back key of screens 3, 8 and 15 returns to it.
     */
    public static int previousScreen = -1;
    /**
     * Shared tick used for blinking, pacing and staged animation. A full changeScreen sets it to
     * 0, screen 9 sets it to -2, and each screen advances it itself. Screen 0 keeps it in 0..7.
     */
    public static int frameCounter;
    /**
     * Song name remembered by saveSong so that replaySong can restart it. While it is "",
     * replaySong does nothing, because playSong ignores empty names.
     */
    private static String savedSong = "";
    private static SoundPlayer musicPlayer;
    /**
     * Name of the song playSong started and left looping, or "" when there is none. playSong
     * compares against it so it does not restart a song that is already playing.
     */
    private static String currentSong = "";
    /**
     * Built on the first playSfx call, with one player per soundNames entry at the same index. An
     * entry whose player is missing is built again on demand.
     */
    private static SoundPlayer[] soundClips;
    /**
     * The only names playSfx accepts. Any other name plays nothing.
     */
    private static String[] soundNames = { "bad", "bomb", "button", "colorsoul", "combo", "good", "miss" };
    /**
     * Clip picked by the last playSfx call. It is released before the next lookup.
     */
    private static SoundPlayer currentSfx;
    /**
     * Created and started on its own thread by the first queueSound call, then reused by every
     * later call.
     */
    private static SoundThread soundThread = null;
    /**
     * queueScreen sets it true with every request. changeScreen runs its teardown and set-up
     * passes only while it is true. Otherwise it just commits the id and sets the flag again.
     */
    private static boolean updatePending = true;
    /**
     * Menu animation with 79 frames, shared by intro screen 0 and menu screen 2. Screen 2 and
     * loadMenuAssets stage 9 rebuild it only when it is null.
     */
    private Animation menuAnim;
    /**
     * The 54-frame menu sprite set. Its frames are freed when screen 0 is left and by stage 2 of
     * the map and shop loaders. loadMenuAssets recreates the set only if it is null.
     */
    public static Sprite mainMenuImages;
    /**
     * Current menuAnim frame on screens 0 and 2. Once it reaches 78 it is set back to 76, so the
     * idle loop alternates 76 and 77 (screen 2 draws these as 77 and 78).
     */
    private int animStep = 0;
    /**
     * Counts even frames while animStep holds at 25. The thirteenth count moves the intro on. It
     * is never reset, so a later intro on the same canvas passes step 25 after one even frame.
     */
    private int blinkCounter = 0;
    /**
     * Added to alpha 40 for menu frame 8 during the hold at step 25. It moves by wobbleSpeed and
     * reverses once its size reaches 40, giving 0, -20, -40, -20, 0, 20, 40 and so on, so the
     * alpha stays within 0..80.
     */
    private int wobbleOffset = 0;
    private int wobbleSpeed = -20;
    /**
     * Top of the logo, starting at 320 below the screen. It rises 24 per step while above 246
     * (320, 296, 272, 248) and settles at 224. After logoDone it rises 48 per step until it has
     * passed -48.
     */
    private int logoY = 320;
    /**
     * Top of the button column, also starting at 320. After logoDone it rises 24 per step while
     * above 210: 320, 296, 272, 248, 224, then 200, where it stays and from which screen 2 lays
     * out its buttons.
     */
    private int buttonY = 320;
    /**
     * Pixels per slide step for buttonY and for the logo on its way in. The logo leaves at twice
     * this rate.
     */
    private int slideStep = 24;
    /**
     * Set once a key is pressed after animStep has reached 76. It starts the button slide-in and
     * the logo exit, which end with a request for screen 2.
     */
    private boolean logoDone = false;
    /**
     * helpImages frames for the two settings rows: row 0 toggles the volume and row 1 resets
     * progress.
     */
    private static final int[] iconIndices = { 3, 2 };
    /**
     * Row on screen 8, either 0 or 1. It is set to 0 each time screen 8 is entered, and the up and
     * down keys wrap it over the two rows.
     */
    private int settingsSelection;
    /**
     * Wrapped help text for screens 3 and 15. Lines are fetched by index while drawing.
     */
    private TextBlock helpText;
    /**
     * The 7-frame help sprite set used by screens 3, 8 and 15. It is disposed and set to null when
     * any of them is left.
     */
    private Sprite helpImages;
    /**
     * Number of 12-line pages, rounded up. For example, 25 lines give 25 / 12 = 2, plus 1 for the
     * remainder, so 3 pages.
     */
    private int pageCount;
    /**
     * Index of the first of the 12 visible lines. The scroll keys keep it within the limit
     * lineCount - 12.
     */
    private int pageTop;
    /**
     * Lines on the current scrolling screen. The scroll keys, arrows and scroll bar act only above
     * 12.
     */
    private int lineCount;
    /**
     * Selected menu slot, 0..6, on screen 2. It is set to 0 on entering screens 13 and 14.
     */
    private int cursorIndex;
    /**
     * Drawn centred at the top of screen 2 each frame.
     */
    private String message = "";
    /**
     * Added to cursorIndex before a slot's action is looked up. It is set back to 0 whenever the
     * cursor wraps around.
     */
    private int cursorBase = 0;
    /**
     * changeScreen sets it false while screen 2 is set up. The first painted menu frame turns it
     * on, and from then on the keys and the button column are live.
     */
    private boolean menuActive = true;
    /**
     * Frame of the selected menu button, picked by cursorIndex % 3.
     */
    private static final int[] selectIconsA;
    /**
     * Frames of the two neighbouring buttons above and below, picked by (cursorIndex + 1) % 3 and
     * (cursorIndex + 2) % 3.
     */
    private static final int[] selectIconsB;
    /**
     * Set to 4 by a menu move and reduced by 2 per frame. The neighbouring buttons jump 4 pixels
     * apart and close up again over two frames.
     */
    private int highlightOffset = 0;
    /**
     * Set to 4 when a list scrolls up and reduced by 2 per frame. The up arrow is drawn this far
     * above its rest position.
     */
    private int upArrowOffset = 0;
    /**
     * Same as upArrowOffset, for the down arrow.
     */
    private int downArrowOffset = 0;
    /**
     * True while the exit dialog opened by menu action 6 is showing, so screen 2 knows the
     * dialog's answer is about exiting.
     */
    private boolean confirmExit = false;
    /**
     * Shared by every drawShakingImage call. Each call moves it by shakeDirection, and the pair
     * swings over offsets -1..4.
     */
    private static int shakeOffset;
    private static int shakeDirection;
    /**
     * True while the popup spark of a level button plays. drawMap ignores keys until the spark has
     * run through its four frames.
     */
    private boolean popupShown = false;
    /**
     * Group sparkle flag. drawMap plays sparkEffect frames 96..99 over the selected group, then
     * clears the flag.
     */
    private boolean sparkleOn = false;
    /**
     * Effects animation with 244 frames, built by loadMapAssets stage 3. Frames from 96 and from
     * 100 form the group and level sparks.
     */
    private Animation sparkEffect;
    /**
     * Advances every third frame while the level spark plays. Reaching 4 ends popupShown.
     */
    private int levelSparkFrame = 0;
    /**
     * Advances every third frame while the group sparkle plays. Reaching 4 ends sparkleOn.
     */
    private int groupSparkFrame = 0;
    /**
     * Backdrop animation with 30 frames, used by the help, settings, map, shop and the two
     * purchase text screens. It is rebuilt on each entry to those screens and disposed when the
     * map or shop is left.
     */
    private Animation backgroundAnim;
    /**
     * True while the map shows the group carousel, false once a group has been entered to choose a
     * level. The map's back and select keys switch between the two.
     */
    private boolean atSelectMenu = true;
    /**
     * Selected group, 0..4, on the map. A level id is levelGroup * 10 + levelIndex, so group 2
     * with index 7 is level 27.
     */
    private static int levelGroup;
    /**
     * Level within the group, 0..9. The left and right keys wrap it at the ends.
     */
    private static int levelIndex;
    /**
     * First level shown among the five buttons. 0 shows levels 1–5 and 5 shows 6–10, since it
     * grows only while levelIndex >= levelScroll + 5.
     */
    private int levelScroll;
    /**
     * Carousel angle offset in degrees. A group change sets it to ±72, and each map frame moves it
     * 24 toward 0, so the turn takes three frames.
     */
    private int slideOffset = 0;
    private int slideDirection = 1;
    /**
     * backgroundAnim frame drawn over the group scene. It changes by slideSpeed on each frame
     * while slideFrames counts down.
     */
    private int scrollPos = 1;
    private int slideSpeed = 0;
    private int slideFrames = 0;
    /**
     * Offset within the selected group's run of background frames. It wraps at the run's length.
     */
    private int bgFrame = 0;
    /**
     * Vertical bob of the selected group while at the carousel. bobDirection reverses once the
     * offset passes ±3.
     */
    private int bobOffset = 0;
    private int bobDirection = 1;
    /**
     * One {first frame, frame count} pair per group in backgroundAnim. Group 2 plays frames
     * 10..13, and groups 1 and 3 show a single frame.
     */
    private int[][] groupFrames = { { 5, 4 }, { 14, 1 }, { 10, 4 }, { 15, 1 }, { 16, 4 } };
    /**
     * While waitingUnlock is set, level buttons are drawn in order only up to the first one whose
     * entry exceeds waitFrames. waitFrames stops at 8, so during the wait only button 0 appears
     * (from frame 6), and the rest appear when the wait ends.
     */
    private int[] unlockThresholds = { 6, 13, 19, 26, 34 };
    /**
     * Counts frames of the unlock animation, 0..8, then ends it.
     */
    private int waitFrames = 0;
    /**
     * Set when a group is entered from the carousel. The select key cuts it short.
     */
    private boolean waitingUnlock = false;
    /**
     * Particle layer drawn over the map only while group 3 is selected.
     */
    private EffectLayer mapEffects;
    /**
     * Shop column. Together with rowSel it is kept between visits, so the shop reopens on the last
     * chosen cell.
     */
    private int columnSel = 0;
    private int rowSel = 0;
    /**
     * Shop grid of item ids, where -1 marks an empty cell that navigation and drawing skip. Row 0
     * holds five buy-once items tracked in Save.owned by column. Rows 1 and 2 hold hooks tracked
     * in Save.unlocked by id.
     */
    private final int[][] itemIds;
    /**
     * Prices laid out like itemIds, with -1 for no price. drawShop charges and displays only row
     * 0's prices.
     */
    private final int[][] itemPrices;
    /**
     * Maps an item id to the first of its six hook frames. Id 3 gives 1 * 6, frame 6, and id 6
     * gives 5 * 6, frame 30.
     */
    public static final int[] spriteOrder;
    /**
     * Position of the shop's moving sprite, anchored at its bottom-right corner. x falls 8 per
     * frame and wraps from below 24 back to 240.
     */
    private int fallX = 240;
    private int fallY = 314;
    /**
     * Laid out like itemIds. The text up to and including the first ':' is redrawn in a highlight
     * colour. The empty strings fill the -1 cell.
     */
    private String[][] itemDescriptions;
    private String[][] itemNames;
    /**
     * Description of the selected cell. It is wrapped again on entry and on every move.
     */
    private String[] descriptionLines = null;
    /**
     * Vertical offset of the description. For more than two lines it starts at 20 * (lines - 1)
     * and scrolls up every second frame.
     */
    private int descScroll;
    /**
     * Cursor drawn around the selected hook cell.
     */
    private ItemCursor itemCursor;
    /**
     * Cursor drawn around the selected item in row 0.
     */
    private ItemCursor shopCursor;
    /**
     * Extra downward offset of the description panel and the buttons. It is 100 on entry and after
     * each move, then 20 less per frame until 0, so the panel slides up over five frames.
     */
    private int panelSlide = 100;
    /**
     * Sum of the prices bought during this shop visit. It is zeroed when the shop is left with the
     * back key.
     */
    private int pendingSpend = 0;
    /**
     * When true, the shop's start key in mode 0 retries the level instead of starting the selected
     * one. It is cleared on entering the map and on leaving the shop.
     */
    private boolean awaitingPurchase = false;
    /**
     * Screen that loading screen 9 opens once it finishes. It also picks which loader runs.
     */
    private int loadingTarget;
    /**
     * Rises by 5 per loading frame from -1. The loaders run only on even values.
     */
    private static int loadProgress;
    /**
     * Holds zero to three dots. One dot is added on each counted frame, and the fourth resets it
     * to "".
     */
    private String tickerText = "";
    /**
     * Loading picture, revealed from the bottom up over loadingMask as loadProgress grows.
     */
    private Image loadingImage;
    /**
     * Mask decoded from the same PNG bytes as loadingImage and drawn under it.
     */
    private Image loadingMask;
    /**
     * Wrapped lines of the current loading tip or film caption. A single line is drawn centred,
     * and several lines are drawn left-aligned, 20 pixels apart.
     */
    private String[] storyLines;
    /**
     * Built in loadScreen stage 1 from text block 2.
     */
    public static HudPanel hudPanel;
    /**
     * The 26-frame film sprite set. It is loaded only if its construction succeeded.
     */
    private Sprite movieImages;
    /**
     * Film animation with 108 frames. The film ends once movieFrame passes 107.
     */
    private Animation movieAnim;
    /**
     * Current film frame. It advances every third frame while no fade or hold is running.
     */
    private int movieFrame = 0;
    /**
     * Percentage of black laid over the film, from 0 to 100. Captions and frame advances happen
     * only while it is 0.
     */
    private int movieFade = 0;
    /**
     * Counts down a hold on the chapter frames. While it is above 0, the film frame does not
     * advance.
     */
    private int movieWait = 0;
    /**
     * Left x, top y, right x and bottom y of the window left clear from film frame 87. Everything
     * outside x 25..212 and y 96..223 is filled black.
     */
    private static final int[] fadeRects;
    /**
     * Position in the film's fade and caption script. Steps 0, 3, 6, 9, 12 and 15 are plain
     * playback, and the steps between them fade out and back in.
     */
    private int movieStep = 0;
    /**
     * Index into Texts.movieTexts of the caption being shown.
     */
    private int movieLine = 0;
    public static int resumeFlag;
    public static ItemDef[] unlockTiers;
    /**
     * Text paginated on screen 126. It is built once in the constructor.
     */
    private String unlockText;
    /**
     * Text paginated on screen 122. It is built once in the constructor.
     */
    private String purchaseText;
    /**
     * Picture for screen 123. It is loaded on first entry and set to null when screen 2 is
     * entered, so it loads again next time.
     */
    private Image exitImage;
    /**
     * On screen 120, a value of 2 makes the continue key return to the menu. Any other value
     * resumes play on screen 6.
     */
    private static byte promptType;
    private static byte resetFlag;
    /**
     * Line layout for screen 120. Entry 0 is the line count, and entry k (for k ≥ 1) is the length
     * of line k - 1. The last line runs to the end of the text.
     */
    private byte[] lineLengths;
    /**
     * Cycles over 0..29 on screen 121. pulseCount / 5 dots are drawn, so the row grows from 0 to 5
     * dots and restarts.
     */
    private int pulseCount = 0;
    /**
     * Pagination of the two purchase texts on screens 122 and 126. Its count gives lineCount.
     */
    private TextBlock paginator;
    private boolean exitPrompt;
    private boolean exiting;

    /**
     * Starting values of the static state when the class is loaded. They survive later canvases
     * because they are static.
     */
    static
    {
        selectIconsA = new int[] { 41, 44, 46 };
        selectIconsB = new int[] { 45, 43, 42 };
        shakeOffset = 0;
        shakeDirection = 1;
        levelGroup = 0;
        levelIndex = 0;
        spriteOrder = new int[] { 0, 2, 4, 1, 3, 6, 5 };
        loadProgress = 0;
        fadeRects = new int[] { 25, 96, 212, 223 };
        resumeFlag = 0;
        unlockTiers = new ItemDef[] {
            new ItemDef(new int[] { 10812, 4892 }, new int[] { 4194424, 1900854 }),
            new ItemDef(new int[] { 10812, 4892 }, new int[] { 7209472, 2098176 }),
            new ItemDef(new int[] { 10812, 4892 }, new int[] { 5719296, 2233344 }),
            new ItemDef(new int[] { 10812, 4892 }, new int[] { 10812, 4892 })
        };
        promptType = -1;
        resetFlag = 0;
        Device.font.stringWidth("\u6b63");
    }

    /**
     * Stores the device and builds the fixed shop tables and purchase texts. inputHandler is built
     * last because it receives this canvas.
     */
    public MainCanvas(Device device)
    {
        // Row 0 has five cells and rows 1 and 2 have four each. The -1 at row 2, column 0 leaves
        // that cell empty.
        itemIds = new int[][] { { 8, 9, 7, 10, 11 }, { 0, 1, 2, 3 }, { -1, 4, 5, 6 } };
        itemPrices = new int[][] { { 10, 30, 50, 70, 100 }, { -1, 20, 30, 50 }, { -1, 80, 100, -1 } };
        itemDescriptions = new String[][] {
            {
                "\u5ca9\u77f3\u9274\u5b9a\u4e66:\u4f7f\u4e0b\u4e00\u5173\u6293\u5230\u7684\u5ca9\u77f3\u4ef7\u503c\u7ffb\u500d\u3002",
                "\u91d1\u77ff\u9274\u5b9a\u4e66:\u4f7f\u4e0b\u4e00\u5173\u6293\u5230\u7684\u91d1\u77ff\u4ef7\u503c\u7ffb\u500d\u3002",
                "\u94bb\u77f3\u9274\u5b9a\u4e66:\u4f7f\u4e0b\u4e00\u5173\u6293\u5230\u7684\u94bb\u77f3\u4ef7\u503c\u7ffb\u500d\u3002",
                "\u5f69\u9b42\u9274\u5b9a\u4e66:\u4f7f\u4e0b\u4e00\u5173\u6293\u5230\u7684\u5f69\u9b42\u4ef7\u503c\u7ffb\u500d\u3002",
                "\u5b9d\u7269\u9274\u5b9a\u4e66:\u4f7f\u4e0b\u4e00\u5173\u6293\u5230\u7684\u573a\u666f\u5b9d\u7269\u4ef7\u503c\u7ffb\u500d\u3002"
            }, {
                "\u521d\u59cb\u666e\u901a\u94a9:\u521d\u59cb\u914d\u5907\u7684\u6700\u666e\u901a\u94a9\u5b50\u3002",
                "\u6fc0\u5149\u7784\u51c6\u94a9:\u4f1a\u6709\u4e00\u6761\u6fc0\u5149\u7ea2\u7ebf\u8d2f\u7a7f\u5230\u5e95\uff0c\u5e76\u4e14\u94a9\u5b50\u6446\u52a8\u901f\u5ea6\u52a0\u5feb",
                "\u7a7f\u5c71\u788e\u7532\u94a9:\u53ef\u4ee5\u51fb\u788e\u5ca9\u77f3\u5e76\u83b7\u5f97\u91d1\u5e01",
                "\u70b9\u77f3\u6210\u91d1\u94a9:\u5c06\u6293\u5230\u7684\u77f3\u5934\u53d8\u4e3a\u91d1\u77ff"
            }, {
                "",
                "\u606d\u559c\u53d1\u8d22\u94a9:\u6293\u5230\u7684\u4e1c\u897f\u53ef\u4ee5\u5151\u63621.2\u500d\u91d1\u5e01",
                "\u75be\u98ce\u706b\u5f71\u94a9:\u94a9\u5b50\u53ef\u4ee5\u5feb\u901f\u7684\u4f38\u51fa\u4e0e\u62c9\u56de\uff0c\u65e0\u89c6\u7269\u4f53\u7684\u91cd\u91cf",
                "\u8d85\u7ea7\u8d5b\u4e9a\u94a9:\u62e5\u6709\u9664\u7a7f\u5c71\u788e\u7532\u94a9\u4ee5\u5916\u6240\u6709\u94a9\u5b50\u7684\u80fd\u529b\uff0c\u6700\u5f3a\u5927\u7684\u94a9\u5b50"
            }
        };
        itemNames = new String[][] {
            {
                "\u5ca9\u77f3\u9274\u5b9a\u4e66", "\u91d1\u77ff\u9274\u5b9a\u4e66", "\u94bb\u77f3\u9274\u5b9a\u4e66",
                "\u5f69\u9b42\u9274\u5b9a\u4e66", "\u5b9d\u7269\u9274\u5b9a\u4e66"
            }, {
                "\u521d\u59cb\u666e\u901a\u94a9", "\u6fc0\u5149\u7784\u51c6\u94a9", "\u7a7f\u5c71\u788e\u7532\u94a9",
                "\u70b9\u77f3\u6210\u91d1\u94a9"
            }, {
                "", "\u606d\u559c\u53d1\u8d22\u94a9", "\u75be\u98ce\u706b\u5f71\u94a9", "\u8d85\u7ea7\u8d5b\u4e9a\u94a9"
            }
        };
        unlockText = new StringBuffer()
                .append("\u60f3\u6210\u4e3a\u4ebf\u4e07\u5bcc\u8c6a\u5417\uff1f\u90a3\u5c31\u5feb\u6765\u4f53\u9a8c\u5168\u65b0\u7684\u9ec4\u91d1\u77ff\u5de5\u5427\uff01\u83b7\u5f97\u300a\u65b0\u9ec4\u91d1\u77ff\u5de5\u300b\u5b8c\u6574\u7248\uff0c\u53ea\u987b\u6fc0\u6d3b\u8d39\u7528")
                .append(12)
                .append("\u5143\uff0c\u4e00\u6b21\u6fc0\u6d3b\u7ec8\u8eab\u4f7f\u7528\uff08\u9700\u8981\u4f7f\u7528CMWAP\u8054\u7f51\uff0c\u5982\u679c\u60a8\u4ee5\u524d\u6210\u529f\u6fc0\u6d3b\u4e86\u672c\u6e38\u620f\uff0c\u5219\u672c\u6b21\u6fc0\u6d3b\u4e0d\u4f1a\u6536\u8d39\uff09\uff01")
                .toString();
        purchaseText = new StringBuffer()
                .append("\u5c0a\u656c\u7684\u7528\u6237\uff0c\u60a8\u5373\u5c06\u8d2d\u4e70\uff1a\n\u6e38\u620f\u540d\u79f0\uff1a\u65b0\u9ec4\u91d1\u77ff\u5de5\n\u670d\u52a1\u63d0\u4f9b\u5546\uff1a\u661f\u6cb3\u5de5\u4f5c\u5ba4\n\u8d44\u8d39\u8bf4\u660e\uff1a")
                .append(12)
                .append("\u5143\n\n\u70b9\u51fb\u201c\u786e\u8ba4\u201d\u6309\u94ae\u786e\u8ba4\u8d2d\u4e70\u3002\n\u4e2d\u56fd\u79fb\u52a8\u3002")
                .toString();
        paginator = new TextBlock();
        gameCanvas = device;
        currentScreen = -1;
        inputHandler = new InputHandler(this);
    }

    /**
     * Only group 3 returns sprite sets. Within it, set 9 gives null and any unlisted set,
     * including 0 and 8, falls back to catchSprites.
     */
    public final Sprite getImageSet(int group, int set)
    {
        switch (group)
        {
            case 3:
                switch (set)
                {
                    case 1:
                        return GameData.minerSprites;

                    case 2:
                        return GameData.hookSprites;

                    case 3:
                        return GameData.interfaceSprites;

                    case 4:
                        return GameData.miscSprites;

                    case 5:
                        return GameData.mapSprites;

                    case 6:
                        return mainMenuImages;

                    case 7:
                        return movieImages;

                    case 9:
                        return null;

                    default:
                        return GameData.catchSprites;
                }

            default:
                return null;
        }
    }

    /**
     * The stage is chosen by progress / 10, so every progress value in one block of ten loads the
     * same stage. Stage 0 reads the 32 saved values only if none are loaded yet.
     */
    public final void loadScreen(int progress)
            throws IOException
    {
        // Only the tens digit picks a stage. For example, progress 0..9 runs stage 0 and 40..49
        // runs stage 4. Stages 2, 7 and 8 do nothing.
        switch (progress / 10)
        {
            case 0:
                // GameData is built first and the device, progress and session set-up follow in
                // this order, before any sprite set used by later stages exists.
                gameData = new GameData(this);
                Device.init();
                gameData.initialize();
                Progress.load();
                Session.init();
                // The 32 saved values are read only while the array is null, so running stage 0
                // again keeps the values already loaded.
                if (GameData.savedValues == null)
                {
                    GameData.savedValues = new int[32];
                    for (int j = 0; j < 32; j++)
                    {
                        GameData.savedValues[j] = Device.readValue(14225, j);
                    }
                }
                break;

            case 1:
                // Text set whose block 2 becomes the HUD panel. The help screens read blocks 0 and
                // 1 later.
                rawTexts = new Sprite("raw", 3, 3);
                rawTexts.load();
                hudPanel = new HudPanel(rawTexts.getData(2), this);
                rawTexts.load();
                break;

            case 2:
                break;

            case 3:
                // Stage 3 sets up the painter and the dialog layer that every later screen draws
                // through.
                Painter.init();
                Dialog.init();
                break;

            case 4:
                // Stages 4 to 6 each build and load one shared sprite set: misc with 112 frames,
                // catch with 96 and map with 43.
                GameData.miscSprites = new Sprite("misc", 112, 112);
                GameData.miscSprites.load();
                break;

            case 5:
                GameData.catchSprites = new Sprite("catchthing", 96, 96);
                GameData.catchSprites.load();
                break;

            case 6:
                GameData.mapSprites = new Sprite("zbigmap", 43, 43);
                GameData.mapSprites.load();
                break;

            case 9:
                // Stage 9 hands ItemCursor its frame and timing tables before any shop cursor is
                // built.
                ItemCursor.setup(Texts.cursorFrames, Texts.cursorTimes);
                break;

            default:
                break;
        }
    }

    /**
     * Starts the named song looping unless sound is off, the name is null or empty, or that song
     * is already playing. Earlier music is stopped first. currentSong is set only after a
     * successful load, so after a failed load the next call with the same name tries again.
     */
    public static void playSong(String name)
    {
        if (Device.volume == 0) return;
        if (name == null || name.equals("")) return;
        if (currentSong.equals(name)) return;
        stopMusic();
        try
        {
            musicPlayer = new SoundPlayer(name);
            if (musicPlayer.load())
            {
                musicPlayer.player.setLoopCount(10000);
                musicPlayer.player.start();
                currentSong = name;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Plays a track once. currentSong stays "" after the stopMusic call, so a following playSong
     * starts any name, even the one just played.
     */
    public static void playMusicOnce(String name)
    {
        if (Device.volume == 0) return;
        stopMusic();
        try
        {
            musicPlayer = new SoundPlayer(name);
            if (musicPlayer.load())
            {
                musicPlayer.play();
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * With volume 0 it returns at once, leaving musicPlayer and currentSong unchanged. Otherwise
     * it drops the player's source and data, then stops, deallocates and closes the player in that
     * order. An exception is printed and the player reference is dropped anyway.
     */
    public static void stopMusic()
    {
        if (Device.volume == 0) return;
        if (musicPlayer != null)
        {
            try
            {
                musicPlayer.source = null;
                musicPlayer.data = null;
                if (musicPlayer.player != null)
                {
                    musicPlayer.player.stop();
                    musicPlayer.player.deallocate();
                    musicPlayer.player.close();
                    musicPlayer.player = null;
                }
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
            musicPlayer = null;
        }
        // Clearing the name lets playSong start the same song again.
        currentSong = "";
    }

    /**
     * Queues the "button" clip through the sound thread.
     */
    public static void playButtonSound()
    {
        queueSound("button");
    }

    /**
     * Effects go through SoundThread instead of calling playSfx here. The thread is created and
     * started on the first call, and each call queues the name and then wakes the thread.
     */
    public static void queueSound(String name)
    {
        if (soundThread == null)
        {
            soundThread = new SoundThread();
            new Thread(soundThread).start();
        }
        soundThread.queue(name);
        soundThread.wake(true);
    }

    /**
     * Synchronized on the class, so two callers cannot build the clip pool or switch currentSfx at
     * the same time. The pool is built once, the previous clip is released, and the named clip is
     * found, rebuilt if needed, loaded and played.
     */
    public static synchronized void playSfx(String name, boolean flag)
    {
        if (Device.volume == 0) return;
        try
        {
            if (soundClips == null)
            {
                // A constructor failure stops filling the pool. Later entries stay null and are
                // built when first asked for.
                soundClips = new SoundPlayer[soundNames.length];
                try
                {
                    for (int j = 0; j < soundNames.length; j++)
                    {
                        soundClips[j] = new SoundPlayer(soundNames[j]);
                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
            // The previous clip is released before the lookup, even when the new name turns out to
            // be unknown.
            if (currentSfx != null)
            {
                currentSfx.release();
            }
            int k = -1;
            for (int l = 0; l < soundNames.length; l++)
            {
                if (name.equals(soundNames[l]))
                {
                    k = l;
                    break;
                }
            }
            if (k < 0)
            {
                return;
            }
            // A clip that failed to build, or whose player is null, is constructed again before
            // use.
            if (soundClips[k] == null || soundClips[k].player == null)
            {
                soundClips[k] = new SoundPlayer(name);
            }
            currentSfx = soundClips[k];
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // Loading and playing sit in their own try, so a failure there is printed and the pool
        // stays as it is.
        try
        {
            if (currentSfx == null)
            {
                return;
            }
            if (currentSfx.load())
            {
                currentSfx.play();
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Restarts the song saveSong remembered. If that song is already playing, or none was saved,
     * playSong does nothing.
     */
    public static void replaySong()
    {
        playSong(savedSong);
    }

    /**
     * Remembers the looping song, then stops it. replaySong restores it later.
     */
    public final void saveSong()
    {
        savedSong = currentSong;
        stopMusic();
    }

    /**
     * Maps a key code to a small index: '0'..'9' (48..57) become 0..9, '*' becomes 10, '#' 11, -6
     * 12, -7 13, -5 14, -3 15, -4 16, -1 17 and -2 18. Anything else gives -1. For example, key 53
     * ('5') gives 5 and -2 gives 18.
     */
    public static int keyToDigit(int key)
    {
        if (key >= 48 && key <= 57)
        {
            return key - 48;
        }
        switch (key)
        {
            case -7:
                return 13;

            case -6:
                return 12;

            case -5:
                return 14;

            case -4:
                return 16;

            case -3:
                return 15;

            case -2:
                return 18;

            case -1:
                return 17;

            case 35:
                return 11;

            case 42:
                return 10;

            default:
                return -1;
        }
    }

    /**
     * Commits the pending id and swaps resources in three passes: free what the screen being left
     * built, handle the purchase and exit screens, then build and start what the new screen needs.
     * With nothing pending it does nothing.
     */
    public final void changeScreen()
    {
        if (pendingScreen < 0)
        {
            return;
        }
        // Ids are committed before the passes, so every switch below sees the new currentScreen
        // and the old one in previousScreen.
        previousScreen = currentScreen;
        currentScreen = pendingScreen;
        pendingScreen = -1;
        if (!updatePending)
        {
            updatePending = true;
            return;
        }
        // A full switch zeroes the frame tick and clears both the key state and the input handler,
        // so a key press that caused the change is not handled again on the new screen.
        frameCounter = 0;
        Device.clearKeys();
        inputHandler.clear();
        switch (previousScreen)
        {
            // Leaving the intro frees the frames of the menu, map, misc and catch sets. menuAnim
            // is kept, and screen 2 reuses it.
            case 0:
                Device.clearKeys();
                mainMenuImages.clearFrames();
                GameData.mapSprites.clearFrames();
                GameData.miscSprites.clearFrames();
                GameData.catchSprites.clearFrames();
                break;

            // Leaving the menu frees the sprite frames and menuAnim only when the new screen is 13
            // or 14. For any other target they stay for a return to the menu.
            case 2:
                menuActive = false;
                animStep = 77;
                if (isOverlayScreen(currentScreen))
                {
                    mainMenuImages.clearFrames();
                    GameData.mapSprites.clearFrames();
                    GameData.miscSprites.clearFrames();
                    GameData.catchSprites.clearFrames();
                    if (menuAnim != null)
                    {
                        menuAnim.dispose();
                    }
                    menuAnim = null;
                }
                break;

            // Going back to the menu keeps the title song running, and any other target stops the
            // music. The help sprite set is disposed either way.
            case 3:
            case 15:
                if (currentScreen != 2)
                {
                    stopMusic();
                }
                if (helpImages != null)
                {
                    helpImages.dispose();
                    helpImages = null;
                }
                break;

            case 8:
                if (currentScreen != 2)
                {
                    stopMusic();
                }
                if (helpImages != null)
                {
                    helpImages.dispose();
                    helpImages = null;
                }
                break;

            // Leaving the loading screen drops the tip lines and both loading images. tickerText
            // becomes null and is set back to "" on the next entry to screen 9.
            case 9:
                if (storyLines != null)
                {
                    for (int i = 0; i < storyLines.length; i++)
                    {
                        storyLines[i] = null;
                    }
                }
                storyLines = null;
                loadingMask = null;
                loadingImage = null;
                tickerText = null;
                break;

            // Leaving the map frees the map frames, the particle layer and the backdrop animation.
            case 13:
                GameData.mapSprites.clearFrames();
                if (mapEffects != null)
                {
                    mapEffects.dispose();
                }
                if (backgroundAnim != null)
                {
                    backgroundAnim.dispose();
                }
                backgroundAnim = null;
                break;

            // Leaving the shop frees its sprite frames and the background animation that
            // loadShopAssets stage 7 created.
            case 14:
                // Clearing the retry flag here means a later shop visit starts a level unless
                // setAwaitingPurchase sets the flag again.
                awaitingPurchase = false;
                GameData.interfaceSprites.clearFrames();
                GameData.miscSprites.clearFrames();
                GameData.hookSprites.clearFrames();
                if (backgroundAnim != null)
                {
                    backgroundAnim.dispose();
                }
                backgroundAnim = null;
                break;

            // Leaving the film disposes its animation and frees its sprite frames. Both are
            // rebuilt when screen 16 is entered again.
            case 16:
                if (movieAnim != null)
                {
                    movieAnim.dispose();
                }
                movieAnim = null;
                if (movieImages != null)
                {
                    movieImages.clearFrames();
                }
                movieImages = null;
                break;

            default:
                break;
        }
        // Second pass: extra handling for the menu and for the purchase and exit screens 120–126.
        switch (currentScreen)
        {
            case 2:
                // Entering the menu clears the exit prompt and drops the exit picture, which
                // screen 123 loads again when it is next shown.
                exitPrompt = false;
                exitImage = null;
                break;

            // When Purchase.active is set, the outcome is written under one of two keys and saved,
            // resetFlag is set on the failure branch, and running resumes. lineLengths is then
            // rebuilt from the status text for paintScreen's line loop.
            case 120:
                if (Purchase.active)
                {
                    if (((Purchase) null).ok)
                    {
                        Device.writeValue((byte) 1, 14209);
                        Device.save();
                    } else
                    {
                        resetFlag = 1;
                        Device.writeValue((byte) 1, 14193);
                        Device.save();
                    }
                    Device.setRunning(true);
                }
                lineLengths = TextBlock.toBytes(((Purchase) null).status(), 230, 6);
                break;

            // Screen 121 builds and sends the request with its parameters, then restarts the dot
            // animation from 0.
            case 121:
                ((Purchase) null).begin();
                ((Purchase) null).param("sender", "202");
                ((Purchase) null).param("cpId", "YOUR_CP_ID");
                ((Purchase) null).param("cpServiceId", "YOUR_CP_SERVICE_ID");
                ((Purchase) null).param("fid", "1000");
                ((Purchase) null).param("key", STA.instance.getAppProperty("key"));
                ((Purchase) null).sendRequest();
                pulseCount = 0;
                break;

            // Screen 122 pauses running, paginates purchaseText in white and starts at the first
            // line. pageCount is the line count divided by 12, rounded up: 30 lines give 2 + 1 = 3
            // pages.
            case 122:
                Device.setRunning(false);
                lineLengths = TextBlock.toBytes(unlockText, 230, 6);
                backgroundAnim = new Animation(this, "zbigmapdata", 30);
                animStep = 0;
                paginator.setText(purchaseText);
                paginator.setColor(16777215);
                paginator.setSpacing(8);
                paginator.setPosition(168, 219);
                lineCount = paginator.count;
                pageCount = paginator.count / 12;
                if (lineCount % 12 != 0)
                {
                    pageCount++;
                }
                pageTop = 0;
                break;

            case 123:
                // The picture is loaded once. A failure is ignored and leaves it null, and
                // paintScreen then draws only the text.
                if (exitImage == null)
                {
                    try
                    {
                        exitImage = Image.createImage("/last.png");
                    }
                    catch (Exception exception) { }
                }
                break;

            // Screen 125 stops the music, pauses running and leaves through exitGame during the
            // switch itself.
            case 125:
                stopMusic();
                Device.setRunning(false);
                exitGame();
                break;

            // Screen 126 does the same set-up as 122, but for unlockText.
            case 126:
                Device.setRunning(false);
                backgroundAnim = new Animation(this, "zbigmapdata", 30);
                animStep = 0;
                paginator.setText(unlockText);
                paginator.setColor(16777215);
                paginator.setSpacing(8);
                paginator.setPosition(168, 219);
                lineCount = paginator.count;
                pageCount = paginator.count / 12;
                if (lineCount % 12 != 0)
                {
                    pageCount++;
                }
                pageTop = 0;
                break;

            default:
                break;
        }
        // Third pass: build and start what the new screen draws.
        switch (currentScreen)
        {
            case 0:
                // The intro starts the title song, builds menuAnim and loads the menu sprite set.
                // The logo and button slide state keep their field values.
                playSong("title");
                menuAnim = new Animation(this, "zmenudata", 79);
                try
                {
                    mainMenuImages = new Sprite("zmainmenu", 54, 54);
                    mainMenuImages.load();
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                break;

            // Entering the menu reuses menuAnim if it still exists. animStep 77 puts the animation
            // on frame 78. menuActive stays false until the first painted frame turns it on.
            case 2:
                playSong("title");
                confirmExit = false;
                if (menuAnim == null)
                {
                    menuAnim = new Animation(this, "zmenudata", 79);
                }
                menuActive = false;
                animStep = 77;
                atSelectMenu = true;
                break;

            case 3:
            case 15:
                playSong("title");
                try
                {
                    // Screen 15 reads text block 0 and screen 3 reads block 1. The set is loaded
                    // again afterwards, as in stage 1.
                    helpText = new TextBlock(rawTexts.getData(currentScreen == 15 ? 0 : 1));
                    rawTexts.load();
                    helpImages = new Sprite("znhelp", 7, 7);
                    helpImages.load();
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                helpText.setSpacing(0);
                helpText.setPosition(176, 219);
                lineCount = helpText.count;
                pageCount = helpText.count / 12;
                if (lineCount % 12 != 0)
                {
                    pageCount++;
                }
                // Above 13 lines one extra line is counted, which raises the scroll limit
                // lineCount - 12 by one. For example, 20 lines can scroll to pageTop 9 instead of
                // 8.
                if (lineCount > 13)
                {
                    lineCount++;
                }
                backgroundAnim = new Animation(this, "zbigmapdata", 30);
                animStep = 0;
                pageTop = 0;
                break;

            case 8:
                playSong("title");
                // Settings open on row 0 with the help sprite set and the backdrop ready.
                settingsSelection = 0;
                try
                {
                    helpImages = new Sprite("znhelp", 7, 7);
                    helpImages.load();
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                backgroundAnim = new Animation(this, "zbigmapdata", 30);
                animStep = 0;
                break;

            case 9:
            {
                stopMusic();
                String tip;
                // Picks random tips until one is not null, so Texts.loadingTips must hold at least
                // one non-null entry.
                while ((tip = Texts.loadingTips[Device.random(0, Texts.loadingTips.length - 1)]) == null) { }
                // The tip is split at '\n' with a width limit of 180, giving the lines screen 9
                // draws under the picture.
                storyLines = TextBlock.wrapLines(tip, '\n', 180);
                tickerText = "";
                // The loader's parity checks start from an even -2.
                frameCounter = -2;
                // loadProgress starts at -1, so the first value a loader sees is 4, which is stage
                // 0.
                loadProgress = -1;
                // The whole PNG is read into one array so the picture and its mask are decoded
                // from the same bytes.
                InputStream inputstream = getClass().getResourceAsStream("/gold_l_main.png");
                try
                {
                    byte[] data = new byte[inputstream.available()];
                    inputstream.read(data);
                    inputstream.close();
                    loadingImage = Image.createImage(data, 0, data.length);
                    loadingMask = Sprite.decodeMask(data);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                break;
            }

            case 13:
                playSong("map");
                GameData.prepare();
                awaitingPurchase = false;
                if (atSelectMenu)
                {
                    slideFrames = 3;
                    slideSpeed = -1;
                } else
                {
                    slideFrames = 3;
                    slideSpeed = 1;
                }
                // The selection moves to the player's current level. The carousel, the background
                // run and the cursor are then put at rest.
                refreshLevelSelection();
                slideOffset = 0;
                slideDirection = 1;
                slideSpeed = 0;
                slideFrames = 0;
                bgFrame = 0;
                animStep = 0;
                cursorIndex = 0;
                break;

            case 14:
                playSong("map");
                GameData.prepare();
                // Challenge mode restarts the session score and round at 0 whenever the shop
                // opens.
                if (GameData.isChallengeMode())
                {
                    Session.setScore(0);
                    Session.setRound(0);
                }
                Save.activeItem = -1;
                pendingSpend = 0;
                panelSlide = 100;
                cursorIndex = 0;
                // Two cursors with frames 18 and 19. drawShop moves them to the selected cell each
                // frame, so these starting positions apply only until the first draw.
                itemCursor = new ItemCursor();
                itemCursor.setSize(1);
                itemCursor.setVisible(true);
                itemCursor.setFrame(18);
                itemCursor.setPosition(37, 28);
                shopCursor = new ItemCursor();
                shopCursor.setSize(1);
                shopCursor.setVisible(true);
                shopCursor.setFrame(19);
                shopCursor.setPosition(91, 77);
                try
                {
                    GameData.interfaceSprites = new Sprite("interface", 31, 31);
                    GameData.interfaceSprites.load();
                    GameData.hookSprites = new Sprite("hook", 42, 42);
                    GameData.hookSprites.load();
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                // The description is wrapped for the cell kept from the last visit, and it starts
                // unscrolled.
                descriptionLines = TextBlock.wrapLines(itemDescriptions[rowSel][columnSel], '\n', 220);
                descScroll = 0;
                break;

            case 16:
                playSong("movie");
                movieStep = 0;
                movieFrame = 0;
                movieFade = 0;
                movieWait = 0;
                movieLine = 0;
                storyLines = TextBlock.wrapLines(Texts.movieTexts[movieLine], '\n', 216);
                movieAnim = new Animation(this, "zmoviedata", 108);
                try
                {
                    movieImages = new Sprite("zmovie", 26, 26);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
                if (movieImages != null)
                {
                    movieImages.load();
                }
                break;

            default:
                break;
        }
        // The input handler is prepared only after the new screen's state is in place.
        inputHandler.prepare();
    }

    /**
     * Screens 13 and 14, and screen 2 when leaving them, go through the loading screen 9. That
     * screen queues the real id once its progress completes. All other ids are queued directly. Id
     * 9 itself is never an overlay, so startLoading's own request does not recurse.
     */
    public final void requestScreen(int screen)
    {
        if (isOverlayScreen(screen))
        {
            startLoading(screen);
            return;
        }
        queueScreen(screen, true);
    }

    /**
     * Sets the pending id without the overlay check. The loading screen uses this to open 13 or 14
     * without starting another loading screen.
     */
    private static void queueScreen(int screen, boolean flag)
    {
        updatePending = true;
        pendingScreen = screen;
    }

    /**
     * Draws the left soft key's label in the colour at the bottom left (anchor 20, TOP | LEFT).
     */
    public static void drawLeftLabel(String text, int color)
    {
        Device.graphics.setColor(color);
        Device.graphics.drawString(text, 6, 300, 20);
    }

    /**
     * Draws the right soft key's label at the bottom right (anchor 24, TOP | RIGHT), always in
     * white. color is not read.
     */
    public static void drawRightLabel(String text, int color)
    {
        Device.graphics.setColor(16777215);
        Device.graphics.drawString(text, 234, 300, 24);
    }

    /**
     * outline is the outline colour and color the fill; drawOutlinedText takes them in the
     * opposite order.
     */
    private static void drawLeftOutlined(String text, int outline, int color)
    {
        drawOutlinedText(Device.graphics, text, 6, 300, 20, color, outline);
    }

    /**
     * Right-hand counterpart of drawLeftOutlined, anchored TOP | RIGHT at x 234 and y 300. Its
     * outline and fill arguments are swapped in the same way when passed on.
     */
    private static void drawRightOutlined(String text, int outline, int color)
    {
        drawOutlinedText(Device.graphics, text, 234, 300, 24, color, outline);
    }

    /**
     * The image, if any, is drawn 2 pixels above the screen bottom. Otherwise text is drawn
     * outlined. outline and color are not read.
     */
    public static void drawRightButtonImage(Image image, String text, int outline, int color)
    {
        if (image != null)
        {
            Device.graphics.drawImage(image, 234, 320 - image.getHeight() - 2, 24);
            return;
        }
        drawRightOutlined(text, 16448422, 1336422);
    }

    /**
     * Left-hand counterpart of drawRightButtonImage. The image sits at x 6 with TOP | LEFT, 2
     * pixels above the bottom. Without an image the text is drawn with a fixed outline and fill.
     */
    public static void drawLeftButtonImage(Image image, String text, int outline, int color)
    {
        if (image != null)
        {
            Device.graphics.drawImage(image, 6, 320 - image.getHeight() - 2, 20);
            return;
        }
        drawLeftOutlined(text, 16448422, 1336422);
    }

    /**
     * Draws the current screen and reads its keys in one pass. A first switch serves screens
     * 120–124 and 126, and a second serves the game screens. The input handler is then updated and
     * any dialog is drawn over everything. Screen requests made here take effect at the next
     * changeScreen, except menu action 3, which commits at once.
     */
    public final void paintScreen(Graphics graphics)
    {
        switch (currentScreen)
        {
            case 120:
            {
                // Screen 120 draws the status text centred on black, one line every 18 pixels from
                // y 140, using the layout in lineLengths.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                String status = ((Purchase) null).status();
                graphics.setFont(Device.font);
                graphics.setColor(16777215);
                // Example: lineLengths {3, 6, 8, 5} over a 19-character status gives characters
                // 0..6, 6..14 and, for the last line, 14..19. end is capped at the text length,
                // and an empty slice is skipped.
                int start = 0;
                int end = 0;
                for (int line = 0; line < lineLengths[0]; line++)
                {
                    if (line == 0)
                    {
                        start = 0;
                    } else
                    {
                        start += lineLengths[line];
                    }
                    if (line + 1 >= lineLengths[0])
                    {
                        end = status.length();
                    } else
                    {
                        end = start + lineLengths[line + 1];
                    }
                    if (end >= status.length())
                    {
                        end = status.length();
                    }
                    if (start < end)
                    {
                        graphics.drawString(status.substring(start, end), 120, 140 + line * 18, 17);
                    }
                }
                if (Purchase.active)
                {
                    drawLeftLabel("\u7ee7\u7eed", 16777215);
                } else
                {
                    drawLeftLabel("\u91cd\u8bd5", 16777215);
                    drawRightLabel("\u8fd4\u56de", 16777215);
                }
                // -7 works only when not active and returns to the menu through the loading
                // screen. When active, -6 resumes running and goes to the menu or, with resume(1),
                // back into play. When not active, -6 clears resetFlag and retries from screen
                // 126.
                switch (Device.keyPressed)
                {
                    case -7:
                        if (!Purchase.active)
                        {
                            startLoading(2);
                        }
                        break;

                    case -6:
                        if (Purchase.active)
                        {
                            Device.setRunning(true);
                            if (promptType == 2)
                            {
                                requestScreen(2);
                                break;
                            }
                            requestScreen(6);
                            gameData.resume(1);
                            break;
                        }
                        resetFlag = 0;
                        requestScreen(126);
                        break;

                    default:
                        break;
                }
                break;
            }

            case 121:
            {
                // Screen 121 shows a centred label above a row of up to five 2-pixel dots, 8
                // pixels apart from x 103. The row grows every five frames and empties every 30.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                int fontHeight = Device.fontHeight;
                int y = 160 - fontHeight;
                graphics.drawString("\u6fc0\u6d3b\u4e2d", 120, y, 17);
                pulseCount++;
                pulseCount %= 30;
                for (int i = 0; i < pulseCount / 5; i++)
                {
                    graphics.fillRect(103 + (i << 3), y + fontHeight + 5, 2, 2);
                }
                break;
            }

            case 122:
            case 126:
            {
                // Screens 122 and 126 form a chain on the -6 key: 126 opens 122, and 122 opens
                // 121, which sends the request. -7 steps back from 122 to 126, and from 126 to the
                // menu through the loading screen.
                switch (Device.keyPressed)
                {
                    case -7:
                        switch (currentScreen)
                        {
                            case 122:
                                requestScreen(126);
                                break;

                            case 126:
                                startLoading(2);
                                break;

                            default:
                                break;
                        }
                        break;

                    case -6:
                        switch (currentScreen)
                        {
                            case 122:
                                requestScreen(121);
                                break;

                            case 126:
                                requestScreen(122);
                                break;

                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
                // Uses the held key, so holding a direction scrolls one line per frame. pageTop is
                // bounded by lineCount - 12, and the arrow on that side gets a 4-pixel push.
                switch (Device.keyHeld)
                {
                    case -2:
                    case 56:
                        if (lineCount > 12)
                        {
                            pageTop = Device.nextIndex(pageTop, lineCount - 12, false);
                            downArrowOffset = 4;
                        }
                        break;

                    case -1:
                    case 50:
                        if (lineCount > 12)
                        {
                            pageTop = Device.previousIndex(pageTop, lineCount - 12, false);
                            upArrowOffset = 4;
                        }
                        break;

                    default:
                        break;
                }
                graphics.setColor(16777185);
                graphics.fillRect(0, 0, 240, 320);
                backgroundAnim.setFrame(0);
                backgroundAnim.draw(120, 160, 0);
                int y = 75;
                int line = pageTop;
                // Draws up to 12 outlined lines from pageTop, 18 pixels apart from y 75, stopping
                // early at the last line.
                for (int k = 0; k < 12 && line < lineCount; k++, line++)
                {
                    drawOutlinedText(graphics, paginator.line(line), 32, y, 20, 16776957, 4789249);
                    y += 18;
                }
                if (lineCount > 12)
                {
                    TextBlock.drawScrollBar(32, 75, pageTop, 12, lineCount, 8, 216);
                }
                // Each arrow push shrinks by 2 per frame: 4, 2, 0.
                if (upArrowOffset > 0)
                {
                    upArrowOffset -= 2;
                }
                if (downArrowOffset > 0)
                {
                    downArrowOffset -= 2;
                }
                drawLeftOutlined("\u786e\u8ba4", 0, 16777215);
                drawRightOutlined("\u8fd4\u56de", 0, 16777215);
                break;
            }

            case 123:
            {
                // Screen 123 shows its picture and three centred lines on black. Both soft labels
                // are drawn in white.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                if (exitImage != null)
                {
                    graphics.drawImage(exitImage, 120, 160, 3);
                }
                graphics.setColor(16777215);
                graphics.drawString("wap.portal.example", 120, 161, 17);
                graphics.drawString("\u5c3d\u5728\u6e38\u620f\u9891\u9053", 120, 133, 17);
                graphics.drawString("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f", 120, 115, 17);
                drawLeftLabel("\u786e\u8ba4", 16777215);
                drawRightLabel("\u9000\u51fa", 16777215);
                // -7 shuts the device layer down. -6, -5 and 53 set the prompt flag and go to
                // screen 125, which leaves through exitGame.
                switch (Device.keyPressed)
                {
                    case -7:
                        Device.shutdown();
                        break;

                    case -6:
                    case -5:
                    case 53:
                        exitPrompt = true;
                        requestScreen(125);
                        break;

                    default:
                        break;
                }
                break;
            }

            case 124:
                // Screen 124 asks for confirmation. -7 goes back to the menu, and -6, -5 or 53
                // move on to screen 123.
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.drawString("\u786e\u8ba4\u9000\u51fa\uff1f", 120, 151, 17);
                drawLeftLabel("\u662f", 16777215);
                drawRightLabel("\u5426", 16777215);
                switch (Device.keyPressed)
                {
                    case -7:
                        requestScreen(2);
                        break;

                    case -6:
                    case -5:
                    case 53:
                        requestScreen(123);
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
        switch (currentScreen)
        {
            case 0:
            {
                // Any keyPressed value other than 268435455 counts as a press, but only once
                // animStep has reached 76 and only once.
                if (Device.keyPressed != 268435455 && animStep >= 76 && !logoDone)
                {
                    logoDone = true;
                }
                // Backdrop: frame 23 drawn at x 0 and mirrored at x 120 so it spans both halves,
                // with frame 22 drawn directly below it.
                Device.clearScreen(16242622);
                mainMenuImages.frame(23);
                Device.graphics.drawImage(mainMenuImages.image, 0, 0, 20);
                Device.drawMirrored(mainMenuImages.image, 120, 0, 20);
                int top = mainMenuImages.image.getHeight();
                mainMenuImages.frame(22);
                Device.graphics.drawImage(mainMenuImages.image, 0, top, 20);
                // During the hold at step 25, frame 8 is drawn four times (plain, mirrored,
                // flipped and transformed) with alpha 40 + wobbleOffset.
                if (animStep == 25)
                {
                    mainMenuImages.frameAlpha(8, (byte) -1, 40 + wobbleOffset);
                    int width = mainMenuImages.image.getWidth();
                    int height = mainMenuImages.image.getHeight();
                    Device.graphics.drawImage(mainMenuImages.image, 0, 0, 20);
                    Device.drawMirrored(mainMenuImages.image, 120, 0, 20);
                    Device.drawFlipped(mainMenuImages.image, 0, height, 20);
                    Painter.drawTransformed(mainMenuImages.image, width, height, 7);
                }
                menuAnim.setFrame(animStep);
                menuAnim.draw(120 - menuAnim.getOffsetX(), 160 - menuAnim.getOffsetY(), 20, 0);
                // From step 73 the logo, made of frames 45, 37 and 40 stacked, is drawn at logoY.
                // Once it has settled at or above 246 it jitters 4 pixels down when frameCounter %
                // 7 is 4, 5 or 6.
                if (animStep >= 73)
                {
                    mainMenuImages.frame(45);
                    Device.graphics.drawImage(mainMenuImages.image, 120,
                            logoY > 246 ? logoY : logoY + (frameCounter % 7 > 3 ? 4 : 0), 17);
                    int height = mainMenuImages.image.getHeight();
                    mainMenuImages.frame(37);
                    Device.graphics.drawImage(mainMenuImages.image, 120,
                            (logoY > 246 ? logoY : logoY + (frameCounter % 7 > 3 ? 4 : 0))
                                    + (height - mainMenuImages.image.getHeight()) / 2, 17);
                    mainMenuImages.frame(40);
                    Device.graphics.drawImage(mainMenuImages.image, 120,
                            logoY > 246 ? logoY + height - 3 : logoY + (frameCounter % 7 > 3 ? 4 : 0) + height - 3, 17);
                    // After logoDone, the two neighbouring buttons (frames 43 and 42 at alpha 75),
                    // the centre button (41) and row 0 of label strip 47 are drawn from buttonY.
                    // They jitter by frameCounter % 3 once buttonY is at or above 210.
                    if (logoDone)
                    {
                        int y = buttonY + (buttonY > 210 ? 0 : frameCounter % 3);
                        mainMenuImages.frameAlpha(43, (byte) -1, 75);
                        Device.graphics.drawImage(mainMenuImages.image, 120, y, 17);
                        mainMenuImages.frameAlpha(42, (byte) -1, 75);
                        Device.graphics.drawImage(mainMenuImages.image, 120, y + 40 + 8, 17);
                        mainMenuImages.frame(41);
                        Device.graphics.drawImage(mainMenuImages.image, 120, y + 17, 17);
                        mainMenuImages.frame(47);
                        Painter.drawRegion(mainMenuImages.image, 120, y + 30, 0, 0, 93, 27, 17);
                    }
                    // Slides step only on frames where frameCounter % 3 is 0. With frameCounter
                    // kept in 0..7, these are 0, 3 and 6.
                    if (frameCounter % 3 == 0)
                    {
                        animStep++;
                        if (logoDone)
                        {
                            if (buttonY > 210)
                            {
                                buttonY -= slideStep;
                            }
                            // On its way out the logo goes 224, 176, 128, 80, 32, -16, -64. The
                            // next step then requests screen 2, and the request repeats each step
                            // until changeScreen acts.
                            if (logoY > -2 * slideStep)
                            {
                                logoY -= 2 * slideStep;
                            } else
                            {
                                requestScreen(2);
                            }
                        } else if (logoY > 246)
                        {
                            logoY -= slideStep;
                        }
                    }
                } else if (animStep == 25)
                {
                    wobbleOffset += wobbleSpeed;
                    if (Math.abs(wobbleOffset) >= 40)
                    {
                        wobbleSpeed = -wobbleSpeed;
                    }
                    if ((frameCounter & 1) == 0)
                    {
                        blinkCounter++;
                        if (blinkCounter > 12)
                        {
                            animStep++;
                        }
                    }
                } else if (animStep < 76)
                {
                    // Below step 76 the animation advances every frame. From 76 on it advances
                    // only when frameCounter & 3 is 0.
                    animStep++;
                } else if ((frameCounter & 3) == 0)
                {
                    animStep++;
                }
                if (animStep >= 78)
                {
                    animStep = 76;
                }
                // Keeps frameCounter in 0..7 on this screen, which the % 7 and % 3 tests above
                // rely on.
                frameCounter = (frameCounter + 1) & 7;
                drawStaticLogo(Device.graphics, 120, 319, 33);
                break;
            }

            case 2:
            {
                menuActive = true;
                Device.clearScreen(16242622);
                mainMenuImages.frame(23);
                Device.graphics.drawImage(mainMenuImages.image, 0, 0, 20);
                Device.drawMirrored(mainMenuImages.image, 120, 0, 20);
                int top = mainMenuImages.image.getHeight();
                mainMenuImages.frame(22);
                Device.graphics.drawImage(mainMenuImages.image, 0, top, 20);
                // Shows frame animStep + 1, so the idle loop plays frames 77 and 78.
                menuAnim.setFrame(animStep + 1);
                menuAnim.draw(120, 160, 0);
                if (frameCounter % 3 == 0)
                {
                    animStep++;
                    if (animStep >= 78)
                    {
                        animStep = 76;
                    }
                }
                drawStaticLogo(Device.graphics, 120, 319, 33);
                GameData.showHint(0);
                int choice = -1;
                // While a dialog is open the menu keys are not read. For the exit dialog, yes
                // stops the music and goes to screen 123. No closes the dialog and restarts the
                // title song that was stopped when the dialog opened.
                if (Dialog.isOpen())
                {
                    if (confirmExit)
                    {
                        if (Dialog.confirmed())
                        {
                            confirmExit = false;
                            Device.clearKeys();
                            stopMusic();
                            requestScreen(123);
                            Dialog.close();
                        } else if (Dialog.cancelled())
                        {
                            Dialog.close();
                            confirmExit = false;
                            playSong("title");
                        }
                    }
                } else if (menuActive)
                {
                    // -6, -5 and 53 choose the slot under the cursor. -2/56 and -1/50 move with
                    // wrap-around over 7 slots, giving the neighbouring buttons and arrows a
                    // 4-pixel push and queueing the button sound.
                    switch (Device.keyPressed)
                    {
                        case -6:
                        case -5:
                        case 53:
                            choice = cursorIndex;
                            queueSound("button");
                            break;

                        case -2:
                        case 56:
                            downArrowOffset = 4;
                            highlightOffset = 4;
                            cursorIndex = Device.nextIndex(cursorIndex, 7, true);
                            // Wrapping past the last slot brings cursorBase back to 0. Moving
                            // beyond the seven slots from cursorBase raises it by one.
                            if (cursorIndex == 0)
                            {
                                cursorBase = 0;
                                queueSound("button");
                                break;
                            }
                            if (cursorIndex >= cursorBase + 7)
                            {
                                cursorBase++;
                            }
                            queueSound("button");
                            break;

                        case -1:
                        case 50:
                            highlightOffset = 4;
                            upArrowOffset = 4;
                            cursorIndex = Device.previousIndex(cursorIndex, 7, true);
                            // Wrapping up to slot 6 sets cursorBase to 0. Moving above cursorBase
                            // lowers it.
                            if (cursorIndex == 6)
                            {
                                cursorBase = 0;
                            } else if (cursorBase > 0 && cursorBase > cursorIndex)
                            {
                                cursorBase--;
                            }
                            queueSound("button");
                            break;

                        default:
                            break;
                    }
                    if (choice >= 0)
                    {
                        // each 4-bit group maps a menu slot to its action
                        choice = (int) ((106177296L >> ((cursorBase + choice) << 2)) & 0xfL);
                        System.out.println(choice);
                    }
                    // Action 0 starts story mode (the film on the first run, the map otherwise).
                    // Action 1 is challenge mode through the shop, 2 is settings, 3 exits at once,
                    // 4 and 5 are the two help screens, and 6 asks before exiting.
                    switch (choice)
                    {
                        case 0:
                            GameData.setMode(0);
                            if (GameData.firstRun)
                            {
                                GameData.firstRun = false;
                                requestScreen(16);
                                break;
                            }
                            requestScreen(13);
                            break;

                        case 1:
                            GameData.setMode(1);
                            // Opening the shop goes through setAwaitingPurchase, which requests 14
                            // and so passes through loading screen 9.
                            setAwaitingPurchase(false);
                            break;

                        case 2:
                            requestScreen(8);
                            break;

                        case 3:
                            stopMusic();
                            requestScreen(125);
                            // changeScreen is called directly, so screen 125 stops the music and
                            // leaves through exitGame within this frame.
                            changeScreen();
                            break;

                        case 4:
                            requestScreen(3);
                            break;

                        case 5:
                            requestScreen(15);
                            break;

                        case 6:
                            confirmExit = true;
                            stopMusic();
                            Dialog.ask("\u662f\u5426\u8981\u9000\u51fa\u6e38\u620f\uff1f", "\u662f", "\u5426");
                            break;

                        default:
                            break;
                    }
                }
                frameCounter++;
                graphics.setColor(16777215);
                graphics.drawString(message, 120, 0, 17);
                if (menuActive)
                {
                    // Button column: the neighbours from selectIconsB at alpha 75 are pushed apart
                    // by highlightOffset, and the selected button from selectIconsA jitters once
                    // buttonY is at or above 210.
                    int y = buttonY + (buttonY > 210 ? 0 : frameCounter % 3);
                    int baseY = buttonY;
                    mainMenuImages.frameAlpha(selectIconsB[(cursorIndex + 1) % 3], (byte) -1, 75);
                    Device.graphics.drawImage(mainMenuImages.image, 120, baseY + highlightOffset, 17);
                    mainMenuImages.frameAlpha(selectIconsB[(cursorIndex + 2) % 3], (byte) -1, 75);
                    Device.graphics.drawImage(mainMenuImages.image, 120, baseY + 40 + 8 - highlightOffset, 17);
                    mainMenuImages.frame(selectIconsA[cursorIndex % 3]);
                    Device.graphics.drawImage(mainMenuImages.image, 120, y + 17, 17);
                    if (highlightOffset > 0)
                    {
                        highlightOffset -= 2;
                        if (highlightOffset < 0)
                        {
                            highlightOffset = 0;
                        }
                    }
                    // The same nibble lookup picks the label row, so action n shows the 27-pixel
                    // row starting at n * 27 in frame 47.
                    int label = (int) ((106177296L >> ((cursorBase + cursorIndex) << 2)) & 0xfL);
                    mainMenuImages.frame(47);
                    Painter.drawRegion(mainMenuImages.image, 120, y + 30, 0, label * 27, 93, 27, 17);
                    GameData.mapSprites.frame(1);
                    // Map frame 1 is drawn transformed as an up arrow 18 pixels above buttonY and
                    // a down arrow 88 below it, each pushed out by its offset.
                    int upY = buttonY - upArrowOffset - 18;
                    Device.drawTransformed(GameData.mapSprites.image, 120, upY, 17, 6);
                    GameData.mapSprites.frame(1);
                    int downY = buttonY + downArrowOffset + 88;
                    Device.drawTransformed(GameData.mapSprites.image, 120, downY, 17, 5);
                    if (upArrowOffset > 0)
                    {
                        upArrowOffset -= 2;
                    }
                    if (downArrowOffset > 0)
                    {
                        downArrowOffset -= 2;
                    }
                }
                break;
            }

            case 3:
            case 15:
            {
                // -7 plays the button sound and returns to the screen that opened this one.
                switch (Device.keyPressed)
                {
                    case -7:
                        queueSound("button");
                        requestScreen(previousScreen);
                        break;

                    default:
                        break;
                }
                switch (Device.keyHeld)
                {
                    case -2:
                    case 56:
                        if (lineCount > 12)
                        {
                            pageTop = Device.nextIndex(pageTop, lineCount - 12, false);
                            downArrowOffset = 4;
                        }
                        break;

                    case -1:
                    case 50:
                        if (lineCount > 12)
                        {
                            pageTop = Device.previousIndex(pageTop, lineCount - 12, false);
                            upArrowOffset = 4;
                        }
                        break;

                    default:
                        break;
                }
                backgroundAnim.setFrame(0);
                backgroundAnim.draw(120, 160, 0);
                // The title image is helpImages frame 1 for screen 15 and frame 0 for screen 3. It
                // is bottom-centred so it ends at y 75, just above the first text line.
                helpImages.frame(currentScreen == 15 ? 1 : 0);
                graphics.drawImage(helpImages.image, 120, 75 - helpImages.image.getHeight(), 33);
                int y = 75;
                int line = pageTop;
                for (int k = 0; k < 12 && line < lineCount; k++, line++)
                {
                    drawOutlinedText(graphics, helpText.line(line), 32, y, 20, 16776957, 4789249);
                    y += 18;
                }
                // Arrows appear only for more than 12 lines: up while pageTop is above 0, and down
                // while pageTop < lineCount - 13.
                if (lineCount > 12)
                {
                    if (pageTop > 0)
                    {
                        GameData.mapSprites.frame(1);
                        Device.drawTransformed(GameData.mapSprites.image, 120, 57 - upArrowOffset, 17, 6);
                    }
                    if (pageTop < lineCount - 12 - 1)
                    {
                        GameData.mapSprites.frame(1);
                        Device.drawTransformed(GameData.mapSprites.image, 120, y + 2 + downArrowOffset, 17, 5);
                    }
                }
                if (upArrowOffset > 0)
                {
                    upArrowOffset -= 2;
                }
                if (downArrowOffset > 0)
                {
                    downArrowOffset -= 2;
                }
                // The back button uses map frame 10. Without that frame, the text is drawn
                // outlined at the bottom right instead.
                drawRightButtonImage(GameData.mapSprites.frame(10), "\u8fd4\u56de", 16448422, 1336422);
                break;
            }

            case 6:
                // Screen 6 hands the frame to GameData in the order input, update, paint.
                gameData.processInput();
                gameData.update();
                gameData.paint(graphics);
                break;

            case 8:
            {
                graphics.setColor(16777185);
                graphics.fillRect(0, 0, 240, 320);
                backgroundAnim.setFrame(0);
                backgroundAnim.draw(120, 160, 0);
                helpImages.frame(4);
                graphics.drawImage(helpImages.image, 120, 75 - helpImages.image.getHeight(), 33);
                // Rows sit at y 120 and 160. Row 0 also shows frame 5 when sound is on and frame 6
                // when it is off, right-aligned at x 166 and centred in a 21-pixel row. The
                // selected row gets map frame 1 at x 38.
                for (int row = 0; row < 2; row++)
                {
                    helpImages.frame(iconIndices[row]);
                    graphics.drawImage(helpImages.image, 70, 120 + row * 40, 20);
                    if (row == 0)
                    {
                        helpImages.frame(Device.volume > 0 ? 5 : 6);
                        graphics.drawImage(helpImages.image, 170 - helpImages.image.getWidth() - 4,
                                120 + row * 40 + (21 - helpImages.image.getHeight()) / 2, 20);
                    }
                    if (row == settingsSelection)
                    {
                        graphics.drawImage(GameData.mapSprites.frame(1), 38, 120 + row * 40, 20);
                    }
                }
                drawLeftButtonImage(GameData.mapSprites.frame(9), "\u786e\u5b9a", 16448422, 1336422);
                drawRightButtonImage(GameData.mapSprites.frame(10), "\u8fd4\u56de", 16448422, 1336422);
                // While a dialog is open the keys are not read. A confirmed dialog on row 1 resets
                // the session, progress and GameData, saves, and shows a notice. On row 0 a
                // confirmed dialog only closes.
                if (Dialog.isOpen())
                {
                    if (Dialog.confirmed())
                    {
                        Dialog.clearResult();
                        Dialog.close();
                        if (settingsSelection == 1)
                        {
                            Session.reset();
                            Progress.reset();
                            GameData.reset();
                            Device.save();
                            Dialog.show("\u6e38\u620f\u5df2\u6210\u529f\u590d\u4f4d\uff01", -1);
                        }
                        break;
                    }
                    if (Dialog.cancelled())
                    {
                        Dialog.close();
                    }
                    break;
                }
                switch (Device.keyPressed)
                {
                    case -7:
                        queueSound("button");
                        requestScreen(previousScreen);
                        break;

                    case -6:
                    case -5:
                    case 53:
                        switch (settingsSelection)
                        {
                            case 0:
                                stopMusic();
                                // The volume toggles between 0 and 50. stopMusic runs first, while
                                // the old volume is still in place, and the title song starts
                                // again only when the new volume is 50.
                                if ((Device.volume = Device.volume > 0 ? 0 : 50) != 0)
                                {
                                    playSong("title");
                                }
                                break;

                            case 1:
                                queueSound("button");
                                Dialog.ask("\u6e38\u620f\u590d\u4f4d\u4f1a\u6e05\u9664\u6e38\u620f\u79ef\u5206\uff0c\u786e\u5b9a\u8981\u590d\u4f4d\u6e38\u620f\uff1f",
                                        "\u786e\u5b9a", "\u53d6\u6d88");
                                break;

                            default:
                                break;
                        }
                        break;

                    case -2:
                    case 56:
                        settingsSelection = Device.nextIndex(settingsSelection, 2, true);
                        break;

                    case -1:
                    case 50:
                        settingsSelection = Device.previousIndex(settingsSelection, 2, true);
                        break;

                    default:
                        break;
                }
                break;
            }

            case 9:
            {
                Device.clearScreen(0);
                // On counted frames the dots go "", ".", "..", "...", then back to "".
                if (frameCounter % 2 == 0)
                {
                    if (tickerText.length() < 3)
                    {
                        tickerText = new StringBuffer().append(tickerText).append(".").toString();
                    } else
                    {
                        tickerText = "";
                    }
                }
                Device.graphics.setColor(16763904);
                int y = 190;
                // A single tip line is centred at y 190. Longer tips are drawn left-aligned from x
                // 30, 20 pixels apart.
                if (storyLines.length == 1)
                {
                    Device.graphics.drawString(storyLines[0], 120, 190, 17);
                } else
                {
                    for (int i = 0; i < storyLines.length; i++)
                    {
                        Device.graphics.drawString(storyLines[i], 30, y, 20);
                        y += 20;
                    }
                }
                // The picture is centred. filled = min(loadProgress, 100) * height / 100; for
                // example, height 80 and loadProgress 49 give 39 pixels. The clip shows only the
                // bottom filled rows of the picture over the mask.
                int width = loadingImage.getWidth();
                int height = loadingImage.getHeight();
                int left = (240 - width) >> 1;
                int top = (320 - height) >> 1;
                int filled = (loadProgress > 100 ? 100 : loadProgress) * height / 100;
                Device.graphics.drawImage(loadingMask, left, top, 20);
                Device.graphics.setClip(left, top + height - filled, width, height);
                Device.graphics.drawImage(loadingImage, left, top, 20);
                Device.graphics.setClip(0, 0, 240, 320);
                if (frameCounter % 2 == 0)
                {
                    try
                    {
                        // Loader stages run only when loadProgress is even. It starts at -1 and
                        // rises by 5, so it alternates -1, 4, 9, 14, 19, and the loaders see 4,
                        // 14, 24, …, 114. That is one call per tens digit, so each i/10 stage in
                        // loadMenuAssets, loadMapAssets and loadShopAssets runs exactly once per
                        // loading screen.
                        if (loadProgress % 2 == 0)
                        {
                            switch (loadingTarget)
                            {
                                case 2:
                                    loadMenuAssets(loadProgress);
                                    break;

                                case 13:
                                    loadMapAssets(loadProgress);
                                    break;

                                case 14:
                                    loadShopAssets(loadProgress);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                    catch (Exception exception) { }
                }
                // The check comes before the +5, so the target is queued on the frame that sees
                // 124. queueScreen is used directly, so 13 or 14 does not pass through
                // requestScreen again and start another loading screen.
                if (loadProgress >= 120)
                {
                    queueScreen(loadingTarget, true);
                }
                if (frameCounter % 2 == 0)
                {
                    loadProgress += 5;
                }
                break;
            }

            case 13:
                drawMap(graphics);
                break;

            case 14:
                drawShop(graphics);
                break;

            case 16:
            {
                // The film counts its own frames. Frame advances happen on every third one.
                frameCounter++;
                Device.clearScreen(0);
                movieAnim.setFrame(movieFrame);
                movieAnim.draw(120 - movieAnim.getOffsetX(), 160 - movieAnim.getOffsetY(), 20, 0);
                // From film frame 87 the four black bands around fadeRects hide everything outside
                // the window.
                if (movieFrame >= 87)
                {
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, fadeRects[0], 320);
                    graphics.fillRect(0, 0, 240, fadeRects[1]);
                    graphics.fillRect(fadeRects[2], 0, 240 - fadeRects[2], 320);
                    graphics.fillRect(0, fadeRects[3], 240, 320 - fadeRects[3]);
                }
                drawRightOutlined("\u8df3\u8fc7", 0, 16763955);
                // -7 skips the rest of the film and opens the map.
                switch (Device.keyPressed)
                {
                    case -7:
                        requestScreen(13);
                        break;

                    default:
                        break;
                }
                int textY = 260;
                // Each transition raises movieFade by 20 per frame to 100 and then lowers it by 20
                // to 0, moving the film frame on at full black. The caption advances at the top of
                // the first fade and at the bottom of the later ones. textY sets the caption
                // height for each step.
                switch (movieStep)
                {
                    case 0:
                        textY = 239;
                        break;

                    case 1:
                        textY = 239;
                        // Step 1 tests > 100, so it stops on the frame that reaches 120 (clamped
                        // to 100). Its fade takes six frames, where the other fades take five.
                        movieFade += 20;
                        if (movieFade > 100)
                        {
                            movieFade = 100;
                            movieStep++;
                            movieLine++;
                            movieFrame++;
                            storyLines = TextBlock.wrapLines(Texts.movieTexts[movieLine], '\n', 216);
                        }
                        break;

                    case 2:
                        movieFade -= 20;
                        if (movieFade <= 0)
                        {
                            movieFade = 0;
                            movieStep++;
                        }
                        textY = 260;
                        break;

                    case 3:
                        textY = 260;
                        break;

                    case 4:
                        textY = 260;
                        movieFade += 20;
                        if (movieFade >= 100)
                        {
                            movieFade = 100;
                            movieStep++;
                            movieFrame++;
                        }
                        break;

                    case 5:
                        movieFade -= 20;
                        if (movieFade <= 0)
                        {
                            movieFade = 0;
                            movieStep++;
                            movieLine++;
                            storyLines = TextBlock.wrapLines(Texts.movieTexts[movieLine], '\n', 216);
                        }
                        textY = 220;
                        break;

                    case 6:
                        textY = 220;
                        break;

                    case 7:
                        movieFade += 20;
                        if (movieFade >= 100)
                        {
                            movieFade = 100;
                            movieStep++;
                            movieFrame++;
                        }
                        textY = 220;
                        break;

                    case 8:
                        movieFade -= 20;
                        if (movieFade <= 0)
                        {
                            movieFade = 0;
                            movieStep++;
                            movieLine++;
                            storyLines = TextBlock.wrapLines(Texts.movieTexts[movieLine], '\n', 216);
                        }
                        textY = 220;
                        break;

                    case 9:
                        textY = 220;
                        break;

                    case 10:
                        movieFade += 20;
                        if (movieFade >= 100)
                        {
                            movieFade = 100;
                            movieStep++;
                            movieFrame++;
                        }
                        textY = 220;
                        break;

                    case 11:
                        movieFade -= 20;
                        if (movieFade <= 0)
                        {
                            movieFade = 0;
                            movieStep++;
                            movieLine++;
                            storyLines = TextBlock.wrapLines(Texts.movieTexts[movieLine], '\n', 216);
                        }
                        textY = 240;
                        break;

                    case 12:
                        textY = 240;
                        break;

                    case 13:
                        movieFade += 20;
                        if (movieFade >= 100)
                        {
                            movieFade = 100;
                            movieStep++;
                            movieFrame++;
                        }
                        textY = 220;
                        break;

                    case 14:
                        movieFade -= 20;
                        if (movieFade <= 0)
                        {
                            movieFade = 0;
                            movieStep++;
                            movieLine++;
                            storyLines = TextBlock.wrapLines(Texts.movieTexts[movieLine], '\n', 216);
                        }
                        textY = 240;
                        break;

                    case 15:
                        textY = 240;
                        break;

                    default:
                        break;
                }
                // movieFade is the percentage of black laid over the whole screen, so at 0 the
                // film shows fully.
                Painter.fillTranslucent(0, 0, 240, 320, 0, movieFade);
                if (movieFade == 0)
                {
                    graphics.setColor(16763904);
                    if (storyLines.length == 1)
                    {
                        graphics.drawString(storyLines[0], 120, textY + 4, 17);
                    } else
                    {
                        for (int i = 0; i < storyLines.length; i++)
                        {
                            graphics.drawString(storyLines[i], 12, textY + 4, 20);
                            textY += 20;
                        }
                    }
                    // Chapter titles follow the frame: 87–91 shows title 0, 92–95 title 1, 96–99
                    // title 2, 100–103 title 3 and 104–107 title 4.
                    if (movieFrame >= 87)
                    {
                        if (movieFrame <= 91)
                        {
                            graphics.drawString(Texts.chapterTitles[0], 120, 62, 17);
                        } else if (movieFrame <= 95)
                        {
                            graphics.drawString(Texts.chapterTitles[1], 120, 62, 17);
                        } else if (movieFrame <= 99)
                        {
                            graphics.drawString(Texts.chapterTitles[2], 120, 62, 17);
                        } else if (movieFrame <= 103)
                        {
                            graphics.drawString(Texts.chapterTitles[3], 120, 62, 17);
                        } else if (movieFrame <= 107)
                        {
                            graphics.drawString(Texts.chapterTitles[4], 120, 62, 17);
                        }
                    }
                    if (frameCounter % 3 == 0)
                    {
                        // The frames 19, 34, 52, 71 and 85 each start the next fade transition
                        // instead of advancing normally.
                        if (movieFrame == 19)
                        {
                            movieStep++;
                            movieFrame++;
                            movieFade = 0;
                        } else if (movieFrame == 34)
                        {
                            movieStep++;
                            movieFrame++;
                            movieFade = 0;
                        } else if (movieFrame == 52)
                        {
                            movieStep++;
                            movieFrame++;
                            movieFade = 0;
                        } else if (movieFrame == 71)
                        {
                            movieStep++;
                            movieFrame++;
                            movieFade = 0;
                        } else if (movieFrame == 85)
                        {
                            movieStep++;
                            movieFrame++;
                            movieFade = 0;
                        } else
                        {
                            // Reaching frames 91, 95, 99, 103 or 107 sets a 16-step hold. Holds
                            // count only every third frame, so each title stays for about 48
                            // frames.
                            if (movieWait > 0)
                            {
                                movieWait--;
                                // This break leaves the whole screen case, so the end check below
                                // is skipped while a hold runs.
                                break;
                            }
                            movieFrame++;
                            if (movieFrame == 91)
                            {
                                movieWait = 16;
                            } else if (movieFrame == 95)
                            {
                                movieWait = 16;
                            } else if (movieFrame == 99)
                            {
                                movieWait = 16;
                            } else if (movieFrame == 103)
                            {
                                movieWait = 16;
                            } else if (movieFrame == 107)
                            {
                                movieWait = 16;
                            }
                        }
                        // Once the film passes frame 107, the map is requested.
                        if (movieFrame > 107)
                        {
                            requestScreen(13);
                        }
                    }
                }
                break;
            }

            default:
                break;
        }
        // The input handler is updated after the screen code, and the dialog is drawn last so it
        // sits over every screen.
        inputHandler.update();
        Dialog.paint(graphics);
    }

    /**
     * Loader for the menu, keyed on the tens digit of the progress value. Stage 6 requests every
     * one of the 54 menu frames once.
     */
    private void loadMenuAssets(int progress)
            throws IOException
    {
        switch (progress / 10)
        {
            case 2:
                // Stage 2 builds the menu set only when it is missing, and a set that already
                // exists is kept.
                if (mainMenuImages == null)
                {
                    mainMenuImages = new Sprite("zmainmenu", 54, 54);
                    mainMenuImages.load();
                    return;
                }
                break;

            case 6:
                for (int j = 0; j < 54; j++)
                {
                    mainMenuImages.frame(j);
                }
                return;

            case 9:
                // Stage 9 rebuilds the menu animation when the map or shop loader has disposed of
                // it.
                if (menuAnim == null)
                {
                    menuAnim = new Animation(this, "zmenudata", 79);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws menu frame 25 bottom-centred at (120, 319) with anchor 33, BOTTOM | HCENTER.
     */
    private static void drawStaticLogo(Graphics graphics, int x, int y, int anchor)
    {
        mainMenuImages.frame(25);
        graphics.drawImage(mainMenuImages.image, 120, 319, 33);
    }

    /**
     * Draws the image at leftX and a mirrored copy at rightX, 5 pixels below y, moved apart by
     * shakeOffset. Each call moves the offset by one and reverses when it passes 3 or drops below
     * 0, so the pair swings over offsets -1..4.
     */
    private static void drawShakingImage(Graphics graphics, Image image, int leftX, int rightX, int y, int l, int i1)
    {
        y += 5;
        graphics.drawImage(image, leftX - shakeOffset, y, 20);
        Device.drawMirrored(image, rightX + shakeOffset, y, 20);
        shakeOffset += shakeDirection;
        if (shakeOffset > 3 || shakeOffset < 0)
        {
            shakeDirection = -shakeDirection;
        }
    }

    /**
     * Staged loader for the map, keyed on the tens digit. Stage 2 frees the menu assets, 3 builds
     * the particle layer and animations, stages 4, 6 and 8 request the map frames drawMap uses,
     * and stage 9 steps the backdrop through each group's frames.
     */
    private void loadMapAssets(int progress)
    {
        switch (progress / 10)
        {
            case 2:
                // Stage 2 drops the menu animation and frames and unloads GameData before the
                // map's own sets are requested.
                if (menuAnim != null)
                {
                    menuAnim.dispose();
                    menuAnim = null;
                }
                mainMenuImages.clearFrames();
                GameData.unload();
                return;

            case 3:
                // An older particle layer is disposed before a new one replaces it. Both spark
                // counters start again at 0.
                if (mapEffects != null)
                {
                    mapEffects.dispose();
                }
                mapEffects = new EffectLayer();
                mapEffects.init(2, 4, 40, 160, 160, 100);
                backgroundAnim = new Animation(this, "zbigmapdata", 30);
                sparkEffect = new Animation(this, "effects", 244);
                levelSparkFrame = 0;
                groupSparkFrame = 0;
                return;

            case 4:
                GameData.mapSprites.frame(30);
                GameData.mapSprites.frame(31);
                GameData.mapSprites.frame(32);
                GameData.mapSprites.frame(41);
                GameData.mapSprites.frame(37);
                GameData.mapSprites.frame(1);
                GameData.mapSprites.frame(11);
                GameData.mapSprites.frame(12);
                return;

            case 6:
                GameData.mapSprites.frame(38);
                GameData.mapSprites.frame(1);
                GameData.mapSprites.frame(39);
                GameData.mapSprites.frame(40);
                GameData.mapSprites.frame(13);
                GameData.mapSprites.frame(15);
                GameData.mapSprites.frame(14);
                // Frame 14 is also requested in its shaded form, which drawMap uses for locked
                // level buttons.
                GameData.mapSprites.shade(14, (byte) 100);
                GameData.mapSprites.frame(40);
                return;

            case 8:
                // Frames 16..20 are the group glows and 4..8 are the group icons, one of each per
                // group.
                for (int j = 0; j < 5; j++)
                {
                    GameData.mapSprites.frame(j + 16);
                    GameData.mapSprites.frame(4 + j % 5);
                }
                GameData.mapSprites.frame(9);
                GameData.mapSprites.frame(10);
                return;

            case 9:
            {
                backgroundAnim.setFrame(0);
                int offset = 0;
                for (int k = 0; k < 5; k++)
                {
                    // The do-while sets at least each group's first frame, even when its count is
                    // 1.
                    do
                    {
                        backgroundAnim.setFrame(groupFrames[k][0] + offset);
                        offset++;
                    } while (offset < groupFrames[k][1]);
                    offset = 0;
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Points the map at Progress.current. For example, 27 gives group 2, index 7 and levelScroll
     * 5, so buttons 6–10 show. An index of 4 or less leaves the scroll at 0.
     */
    public final void refreshLevelSelection()
    {
        levelScroll = 0;
        levelGroup = Progress.current / 10;
        levelIndex = Progress.current % 10;
        if (levelIndex > 4)
        {
            levelScroll = 5;
        }
    }

    /**
     * A non-negative level turns on the level popup spark and groupOpened turns on the group
     * sparkle. Then the map is requested.
     */
    public final void queueSceneMessage(boolean groupOpened, int level)
    {
        popupShown = false;
        if (level >= 0)
        {
            popupShown = true;
        }
        sparkleOn = groupOpened;
        System.out.println(new StringBuffer().append(sparkleOn).append(" >>>>>>>>>>>  ").append(level)
                .append(" <<<<<<<<<<<<<< ").append(popupShown).toString());
        requestScreen(13);
    }

    /**
     * Draws one map frame: the backdrop and the group's looping scene, then either the carousel
     * header or the level panel, then the carousel itself. Keys are handled last and ignored while
     * a dialog or the level popup is showing.
     */
    private void drawMap(Graphics graphics)
    {
        GameData.showHint(1);
        GameData.showHint(4);
        Device.clearScreen(0);
        backgroundAnim.setFrame(0);
        backgroundAnim.draw(120, 160, 0);
        // The selected group's scene plays its run from groupFrames. Group 0, for example, shows
        // frames 5..8 in turn.
        backgroundAnim.setFrame(groupFrames[levelGroup][0] + bgFrame);
        backgroundAnim.draw(120, 210, 0);
        if (levelGroup == 3)
        {
            // Only group 3 draws particles. Entries whose field 1 is -1 are skipped, and the
            // others use field 0 as a frame offset from 30 and fields 2 and 3 as the position.
            mapEffects.update(0);
            for (int i = 0; i < mapEffects.particles.length; i++)
            {
                if (mapEffects.get(i, 1) != -1)
                {
                    GameData.mapSprites.frame(30 + mapEffects.get(i, 0));
                    graphics.drawImage(GameData.mapSprites.image, mapEffects.get(i, 2), mapEffects.get(i, 3), 20);
                }
            }
        }
        bgFrame++;
        if (bgFrame >= groupFrames[levelGroup][1])
        {
            bgFrame = 0;
        }
        backgroundAnim.setFrame(scrollPos);
        backgroundAnim.draw(120, 210, 0);
        GameData.mapSprites.frame(41);
        // Side borders: four 50-pixel pieces per side from y 80, with the left pieces mirrored.
        for (int j = 0; j < 4; j++)
        {
            Painter.drawRegion(GameData.mapSprites.image, 210, 80 + j * 50, 53, 29, 30, 50, 20);
            Painter.drawRegionMirrored(GameData.mapSprites.image, 0, 80 + j * 50, 53, 29, 30, 50, 2);
        }
        // While slideFrames lasts, scrollPos changes by slideSpeed each frame.
        if (slideFrames > 0)
        {
            slideFrames--;
            scrollPos += slideSpeed;
        }
        if (atSelectMenu)
        {
            // Carousel header: frame 37 blinks at the top, the arrows shake, a title bar is drawn,
            // and the group's 20-pixel name row of frame 38 sits at y 63.
            if (frameCounter % 7 > 3)
            {
                GameData.mapSprites.frame(37);
                graphics.drawImage(GameData.mapSprites.image, 120, 16, 17);
            }
            GameData.mapSprites.frame(1);
            drawShakingImage(graphics, GameData.mapSprites.image, 172, 52, 116, 20, 20);
            GameData.mapSprites.frame(11);
            graphics.drawImage(GameData.mapSprites.image, 40, 50, 20);
            Device.drawMirrored(GameData.mapSprites.image, 158, 50, 20);
            GameData.mapSprites.frame(12);
            for (int k = 0; k < 4; k++)
            {
                graphics.drawImage(GameData.mapSprites.image, 80 + k * 22, 57, 20);
            }
            GameData.mapSprites.frame(38);
            Painter.drawRegion(GameData.mapSprites.image, 120, 63, 0, levelGroup * 20, 83, 20, 17);
        } else
        {
            // Level panel: the header moves up, and the best score, the group and level numbers,
            // the stars, the target score and five level buttons are drawn.
            GameData.mapSprites.frame(11);
            graphics.drawImage(GameData.mapSprites.image, 40, 2, 20);
            Device.drawMirrored(GameData.mapSprites.image, 158, 2, 20);
            GameData.mapSprites.frame(12);
            for (int l = 0; l < 4; l++)
            {
                graphics.drawImage(GameData.mapSprites.image, 80 + l * 22, 9, 20);
            }
            GameData.mapSprites.frame(38);
            Painter.drawRegion(GameData.mapSprites.image, 120, 15, 0, levelGroup * 20, 83, 20, 17);
            GameData.mapSprites.frame(1);
            drawShakingImage(graphics, GameData.mapSprites.image, 208, 16, 69, 20, 20);
            GameData.mapSprites.frame(39);
            Device.drawRegion(GameData.mapSprites.image, 24, 49, 0, 0, 49, 15);
            GameData.mapSprites.frame(40);
            // Numbers are drawn from digit strip frame 40 for the level id levelGroup * 10 +
            // levelIndex.
            NumberPainter.drawNumber(GameData.mapSprites.image, Progress.getBestScore(levelGroup * 10 + levelIndex), 10, 5, 1, 28, 65, 20);
            NumberPainter.drawNumber(GameData.mapSprites.image, levelGroup + 1, 10, 5, 4, 104, 49, 20);
            graphics.setColor(4657152);
            // A small bar between the group number and the level number forms a "group-level"
            // label.
            graphics.fillRect(116, 53, 8, 2);
            NumberPainter.drawNumber(GameData.mapSprites.image, levelIndex + 1, 10, 5, 4, 128, 49, 20);
            int stars = Progress.getStars(levelGroup * 10 + levelIndex);
            // Stars are counted in halves. For example, 7 gives fullStars 4, and the fourth star
            // is clipped to 7 pixels wide. Five shaded stars are always drawn underneath.
            int fullStars = stars / 2 + (stars % 2 != 0 ? 1 : 0);
            for (int star = 0; star < 5; star++)
            {
                GameData.mapSprites.shade(13, (byte) 100);
                graphics.drawImage(GameData.mapSprites.image, 77 + star * 17, 63, 20);
                if (star < fullStars)
                {
                    GameData.mapSprites.frame(13);
                    // an odd count draws the last star only half
                    if (stars % 2 != 0 && star == fullStars - 1)
                    {
                        graphics.setClip(77 + star * 17, 0, 7, 320);
                        graphics.drawImage(GameData.mapSprites.image, 77 + star * 17, 63, 20);
                        graphics.setClip(0, 0, 240, 320);
                    } else
                    {
                        graphics.drawImage(GameData.mapSprites.image, 77 + star * 17, 63, 20);
                    }
                }
            }
            GameData.mapSprites.frame(39);
            Device.drawRegion(GameData.mapSprites.image, 160, 49, 0, 15, 49, 15);
            GameData.mapSprites.frame(40);
            NumberPainter.drawNumber(GameData.mapSprites.image, Progress.getTargetScore(levelGroup * 10 + levelIndex), 10, 5, 1, 164, 65, 20);
            for (int button = 0; button < 5 && (!waitingUnlock || waitFrames >= unlockThresholds[button]); button++)
            {
                // The selected button blinks a highlight behind it, except while its popup plays.
                if (frameCounter % 7 < 4 && button + levelScroll == levelIndex && !popupShown)
                {
                    GameData.mapSprites.frame(15);
                    graphics.drawImage(GameData.mapSprites.image, 48 + button * 30 - 2, 79, 20);
                }
                // A button is shaded when it is locked or while its own popup spark plays.
                // Otherwise it is drawn plain.
                if (popupShown && button + levelScroll == levelIndex)
                {
                    GameData.mapSprites.shade(14, (byte) 100);
                } else if (Progress.isUnlocked(button + levelScroll + levelGroup * 10))
                {
                    GameData.mapSprites.frame(14);
                } else
                {
                    GameData.mapSprites.shade(14, (byte) 100);
                }
                graphics.drawImage(GameData.mapSprites.image, 48 + button * 30, 81, 20);
                GameData.mapSprites.frame(40);
                // Digit colour 2 by default. The selected button alternates between colours 0 and
                // 2.
                int color = 2;
                if (button + levelScroll == levelIndex)
                {
                    if (frameCounter % 7 > 3)
                    {
                        color = 0;
                    } else
                    {
                        color = 2;
                    }
                }
                // Button number button + levelScroll + 1 runs 1..10. The number 10 is shifted 4
                // pixels right.
                NumberPainter.drawSmallNumber(GameData.mapSprites.image, button + levelScroll + 1, 10, 5, color,
                        48 + button * 30 + 9 + (button + levelScroll + 1 == 10 ? 4 : 0), 87, 20);
                // The level spark runs four frames, stepping every third frame. It then clears
                // popupShown, which lets the keys work again.
                if (!sparkleOn && popupShown && button + levelScroll == levelIndex)
                {
                    sparkEffect.setFrame(100 + levelSparkFrame);
                    sparkEffect.draw(48 + button * 30 + 13, 93, 0);
                    if (frameCounter % 3 == 0)
                    {
                        levelSparkFrame++;
                        if (levelSparkFrame >= 4)
                        {
                            popupShown = false;
                        }
                    }
                }
            }
            if (waitingUnlock)
            {
                // The unlock wait plays backdrop frames 20..28 over the screen, then clears
                // itself.
                backgroundAnim.setFrame(20 + waitFrames);
                backgroundAnim.draw(120, 160, 0);
                waitFrames++;
                if (waitFrames >= 9)
                {
                    waitingUnlock = false;
                    waitFrames = 0;
                }
            }
        }
        // Carousel of the five level groups. Drawing starts at the selected group and wraps with
        // slot % 5, so the selected group is always drawn first at the base angle.
        int firstGroup = levelGroup;
        // Glow frame for the selected group, drawn behind it on the level panel.
        Image glow = GameData.mapSprites.frame(16 + levelGroup);
        for (int slot = firstGroup; slot < firstGroup + 5; slot++)
        {
            int group = slot % 5;
            // Locked groups, whose first level is not unlocked, are drawn shaded.
            if (Progress.isUnlocked(group * 10))
            {
                GameData.mapSprites.frame(group + 4);
            } else
            {
                GameData.mapSprites.shade(group + 4, (byte) 100);
            }
            // groups sit 72 degrees apart on a circle around (120, 210)
            int angle = 180 - ((slot - firstGroup) * 72 + slideOffset);
            int centerX = 120 + 60 * Trig.sin(angle) / 65536;
            int centerY = 210 + 60 * Trig.cos(angle) / 65536;
            int left = centerX - GameData.mapSprites.image.getWidth() / 2;
            int top = centerY - GameData.mapSprites.image.getHeight() / 2;
            // On the level panel the selected group's glow blinks on for frames where frameCounter
            // % 10 is above 5.
            if (slot == levelGroup && !atSelectMenu && frameCounter % 10 > 5)
            {
                graphics.drawImage(glow, left - 3, top - 3, 20);
            }
            // At the carousel the selected group bobs up and down by up to 4 pixels.
            if (slot == levelGroup && atSelectMenu)
            {
                bobOffset += bobDirection;
                top += bobOffset;
                if (Math.abs(bobOffset) > 3)
                {
                    bobDirection = -bobDirection;
                }
            }
            graphics.drawImage(GameData.mapSprites.image, left, top, 20);
            // The group sparkle plays frames 96..99 at (120, 132), one step every third frame.
            if (slot == levelGroup && sparkleOn)
            {
                sparkEffect.setFrame(96 + groupSparkFrame);
                sparkEffect.draw(120, 132, 0);
                if (frameCounter % 3 == 0)
                {
                    groupSparkFrame++;
                    if (groupSparkFrame >= 4)
                    {
                        sparkleOn = false;
                    }
                }
            }
        }
        // Moves the carousel offset 24 toward 0 each frame.
        if (slideOffset != 0)
        {
            slideOffset -= slideDirection * 24;
        }
        frameCounter++;
        drawLeftButtonImage(GameData.mapSprites.frame(9), "\u786e\u5b9a", 16448422, 1336422);
        drawRightButtonImage(GameData.mapSprites.frame(10), "\u8fd4\u56de", 16448422, 1336422);
        if (!Dialog.isOpen() && !popupShown)
        {
            switch (Device.keyPressed)
            {
                // -7 leaves the carousel for the menu. From the level panel it returns to the
                // carousel, restoring the current progress level when this is its group and level
                // 1 otherwise.
                case -7:
                    queueSound("button");
                    if (atSelectMenu)
                    {
                        requestScreen(2);
                        break;
                    }
                    atSelectMenu = true;
                    slideFrames = 3;
                    slideSpeed = -1;
                    if (levelGroup == Progress.current / 10)
                    {
                        refreshLevelSelection();
                        break;
                    }
                    levelScroll = 0;
                    levelIndex = 0;
                    break;

                case -6:
                case -5:
                case 53:
                    queueSound("button");
                    // The select key first cuts an unlock wait short. At the carousel it enters an
                    // unlocked group and starts the unlock wait, and on the panel it opens the
                    // shop for an unlocked level. Locked choices show a notice instead.
                    if (waitingUnlock)
                    {
                        waitingUnlock = false;
                        waitFrames = 0;
                        break;
                    }
                    if (atSelectMenu)
                    {
                        if (Progress.isUnlocked(levelGroup * 10))
                        {
                            waitingUnlock = true;
                            waitFrames = 0;
                            atSelectMenu = false;
                            slideFrames = 3;
                            slideSpeed = 1;
                            break;
                        }
                        Dialog.show("\u8be5\u573a\u666f\u8fd8\u672a\u89e3\u9501\uff01", -1);
                        break;
                    }
                    if (Progress.isUnlocked(levelGroup * 10 + levelIndex))
                    {
                        setAwaitingPurchase(false);
                        break;
                    }
                    Dialog.show("\u5c1a\u672a\u89e3\u9501\uff01", -1);
                    break;

                // Right: at the carousel it moves to the next group with wrap-around and starts a
                // 72-degree turn. On the panel it moves to the next level, scrolling the
                // five-button window when needed.
                case -4:
                case 54:
                    if (atSelectMenu)
                    {
                        levelGroup = Device.nextIndex(levelGroup, 5, true);
                        if (levelGroup == Progress.current / 10)
                        {
                            levelGroup = Progress.current / 10;
                            levelIndex = Progress.current % 10;
                            if (levelIndex > 4)
                            {
                                levelScroll = 5;
                            }
                        } else
                        {
                            levelScroll = 0;
                            levelIndex = 0;
                        }
                        slideOffset = 72;
                        slideDirection = 1;
                        break;
                    }
                    levelIndex = Device.nextIndex(levelIndex, 10, true);
                    // Wrapping from level 10 back to level 1 resets the window to levels 1–5.
                    if (levelIndex == 0)
                    {
                        levelScroll = 0;
                        break;
                    }
                    if (levelIndex >= levelScroll + 5)
                    {
                        levelScroll++;
                    }
                    break;

                // Left mirrors right. Wrapping from level 1 to level 10 sets the window to levels
                // 6–10.
                case -3:
                case 52:
                    if (atSelectMenu)
                    {
                        levelGroup = Device.previousIndex(levelGroup, 5, true);
                        if (levelGroup == Progress.current / 10)
                        {
                            levelGroup = Progress.current / 10;
                            levelIndex = Progress.current % 10;
                            if (levelIndex > 4)
                            {
                                levelScroll = 5;
                            }
                        } else
                        {
                            levelScroll = 0;
                            levelIndex = 0;
                        }
                        slideOffset = -72;
                        slideDirection = -1;
                        break;
                    }
                    levelIndex = Device.previousIndex(levelIndex, 10, true);
                    if (levelIndex == 9)
                    {
                        levelScroll = 5;
                        break;
                    }
                    if (levelScroll > 0 && levelScroll > levelIndex)
                    {
                        levelScroll--;
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Draws one shop frame: header and gold, the grid of items and hooks, the moving sprite, the
     * sliding description panel and the buttons. It then reads either the dialog's answer or one
     * key.
     */
    private void drawShop(Graphics graphics)
    {
        frameCounter++;
        GameData.miscSprites.frame(55);
        graphics.drawImage(GameData.miscSprites.image, 0, 0, 20);
        GameData.miscSprites.frame(42);
        graphics.drawImage(GameData.miscSprites.image, 237, 3, 24);
        GameData.miscSprites.frame(49);
        // The gold count is drawn from digit frame 49 at the top right.
        GameData.drawGold(GameData.miscSprites.image, GameData.gold, 10, 0, 210, 3, 20);
        GameData.interfaceSprites.frame(10);
        graphics.drawImage(GameData.interfaceSprites.image, 120, 56, 17);
        GameData.miscSprites.frame(58);
        // The selected item's name is a 21-pixel row of frame 58 at id * 21. For example, id 4
        // starts at 84.
        Painter.drawRegion(GameData.miscSprites.image, 120, 61, 0, itemIds[rowSel][columnSel] * 21, 93, 21, 17);
        for (int i = 0; i < itemIds.length; i++)
        {
            for (int k = 0; k < itemIds[i].length; k++)
            {
                if (itemIds[i][k] == -1)
                {
                    continue;
                }
                if (i == 0)
                {
                    // Row 0 items are shaded once owned, and always in challenge mode. They are
                    // spaced 40 pixels apart and end at y 117.
                    Image image = !Save.owned[k] && !GameData.isChallengeMode()
                            ? GameData.miscSprites.frame(k + 43)
                            : GameData.miscSprites.shade(k + 43, (byte) 100);
                    int x = 36 + k * 40;
                    int y = 117 - GameData.miscSprites.image.getHeight();
                    graphics.drawImage(GameData.miscSprites.image, x, y, 20);
                    // The highlight frame is centred over the selected icon, and shopCursor
                    // animates there every second frame.
                    if (i == rowSel && k == columnSel)
                    {
                        Image highlight = GameData.miscSprites.frame(92);
                        graphics.drawImage(highlight, 36 + k * 40 - (highlight.getWidth() - image.getWidth()) / 2,
                                117 - image.getHeight() - (highlight.getHeight() - image.getHeight()) / 2, 20);
                        shopCursor.draw(graphics, 36 + k * 40 - (highlight.getWidth() - image.getWidth()) / 2,
                                117 - image.getHeight() - (highlight.getHeight() - image.getHeight()) / 2, 20, 0);
                        if (frameCounter % 2 == 0)
                        {
                            shopCursor.animate();
                        }
                    }
                    // The price tag shows only for unowned items outside challenge mode.
                    if (itemPrices[i][k] != -1 && !Save.owned[k] && !GameData.isChallengeMode())
                    {
                        GameData.miscSprites.frame(49);
                        GameData.drawPrice(GameData.miscSprites.image, itemPrices[i][k], 10, 0, x + 17, 117, 20);
                        GameData.miscSprites.frame(42);
                        graphics.drawImage(GameData.miscSprites.image, x, 117, 20);
                    }
                } else
                {
                    // Hook rows use slots 44 pixels apart with a 46-pixel row pitch. For example,
                    // row 2, column 1 sits at x 80.
                    Image slot = GameData.miscSprites.frame(50);
                    int x = 36 + k * 44;
                    int y = 117 - GameData.miscSprites.image.getHeight() + i * 46 + 8;
                    graphics.drawImage(GameData.miscSprites.image, x, y, 20);
                    if (i == rowSel && k == columnSel)
                    {
                        Image highlight = GameData.miscSprites.frame(51);
                        graphics.drawImage(GameData.miscSprites.image, 36 + k * 44 - 6,
                                125 - GameData.miscSprites.image.getHeight() + i * 46 + 6, 20);
                        itemCursor.draw(graphics, 36 + k * 44 - 6, 125 - highlight.getHeight() + i * 46 + 6, 20, 0);
                        if (frameCounter % 2 == 0)
                        {
                            itemCursor.animate();
                        }
                    }
                    // Unlocked hooks are drawn plain and locked ones shaded, centred in a 40 by 42
                    // slot.
                    if (Save.unlocked[itemIds[i][k]])
                    {
                        GameData.hookSprites.frame(spriteOrder[itemIds[i][k]] * 6);
                    } else
                    {
                        GameData.hookSprites.shade(spriteOrder[itemIds[i][k]] * 6, (byte) 100);
                    }
                    graphics.drawImage(GameData.hookSprites.image,
                            36 + k * 44 + (40 - GameData.hookSprites.image.getWidth()) / 2,
                            125 - slot.getHeight() + i * 46 + (42 - GameData.hookSprites.image.getHeight()) / 2, 20);
                    // The equipped hook gets frame 19 in its slot's bottom-right corner.
                    if (Save.equipped == itemIds[i][k])
                    {
                        GameData.interfaceSprites.frame(19);
                        graphics.drawImage(GameData.interfaceSprites.image,
                                36 + k * 44 + (40 - GameData.interfaceSprites.image.getWidth()),
                                125 - slot.getHeight() + i * 46 + (42 - GameData.interfaceSprites.image.getHeight()), 20);
                    }
                }
            }
        }
        // The moving sprite alternates frames 52 and 53 each frame.
        GameData.miscSprites.frame(52 + (frameCounter % 2 == 0 ? 0 : 1));
        graphics.drawImage(GameData.miscSprites.image, fallX, fallY, 36);
        GameData.miscSprites.frame(56);
        graphics.drawImage(GameData.miscSprites.image, 23, 283, 20);
        fallX -= 8;
        if (fallX < 24)
        {
            fallX = 240;
        }
        // The panel top is 220 + panelSlide. Text starts 14 pixels lower inside a 40-pixel clip,
        // so two 20-pixel lines show at once.
        int j = 220 + panelSlide;
        drawFadeBand(graphics, 0, j, 39372, 80);
        j += 14;
        graphics.setClip(0, j, 240, 40);
        for (int m = 0; m < descriptionLines.length; m++)
        {
            drawOutlinedText(graphics, descriptionLines[m], 10, j + descScroll, 20, 17493, 16777215);
            // The first line's text up to and including the first ':' is redrawn in a highlight
            // colour. Without a ':' the prefix is empty.
            if (m == 0)
            {
                drawOutlinedText(graphics, descriptionLines[m].substring(0, descriptionLines[m].indexOf(":") + 1),
                        10, j + descScroll, 20, 5312261, 16777215);
            }
            j += 20;
        }
        // Scroll example for 3 lines: it starts at 40 and falls 1 every second frame. At -60
        // (since 60 > 59) it jumps back to 40.
        if (descriptionLines.length > 2 && frameCounter % 2 == 0)
        {
            descScroll--;
            if (-descScroll > 20 * descriptionLines.length - 1)
            {
                descScroll = 40;
            }
        }
        graphics.setClip(0, 0, 240, 320);
        if (!Dialog.isOpen())
        {
            // Both buttons use interface frame 11 with their label frames centred, sliding up
            // together with the panel.
            int bottom = 317 + panelSlide;
            Image button = GameData.interfaceSprites.frame(11);
            int width = button.getWidth();
            int height = button.getHeight();
            graphics.drawImage(button, 3, bottom - height, 20);
            graphics.drawImage(button, 237, bottom - height, 24);
            Image rightLabel = GameData.miscSprites.frame(64);
            int labelWidth = rightLabel.getWidth();
            int labelHeight = rightLabel.getHeight();
            graphics.drawImage(GameData.miscSprites.frame(61), 3 + (width - GameData.miscSprites.image.getWidth()) / 2,
                    bottom - height + (height - labelHeight) / 2, 20);
            graphics.drawImage(rightLabel, 237 - (width - labelWidth) / 2, bottom - height + (height - labelHeight) / 2, 24);
            // The hint blinks for half of every 8 frames. Hook rows show the equip hint and row 0
            // the buy hint, which is empty in challenge mode.
            if ((frameCounter & 7) < 4)
            {
                graphics.setColor(0);
                drawOutlinedText(graphics, rowSel > 0 ? "\u63095\u952e\u88c5\u5907" : GameData.isChallengeMode() ? "" : "\u63095\u952e\u8d2d\u4e70",
                        120, bottom - 3 - 18, 17, 16711680, 0);
            }
        }
        if (GameData.isChallengeMode())
        {
            GameData.showHint(2);
        }
        GameData.showHint(3);
        if (panelSlide > 0)
        {
            // The panel slides 100, 80, 60, 40, 20, then 0.
            panelSlide -= 20;
            if (panelSlide <= 0)
            {
                panelSlide = 0;
            }
        }
        // A confirmed dialog equips the selected hook, or buys the item in row 0 if gold covers
        // the price, deducting it, marking it owned and saving. A purchase that gold does not
        // cover shows a notice instead.
        if (Dialog.isOpen())
        {
            if (Dialog.confirmed())
            {
                if (rowSel > 0)
                {
                    Save.equipped = (byte) itemIds[rowSel][columnSel];
                    GameData.saveState();
                    Dialog.show(new StringBuffer().append("\u60a8\u5df2\u6210\u529f\u88c5\u5907").append(itemNames[rowSel][columnSel]).toString(), -1);
                } else if (GameData.gold >= itemPrices[rowSel][columnSel])
                {
                    GameData.gold -= itemPrices[rowSel][columnSel];
                    pendingSpend += itemPrices[rowSel][columnSel];
                    Save.owned[columnSel] = true;
                    Dialog.show(new StringBuffer().append("\u8d2d\u4e70").append(itemNames[rowSel][columnSel])
                            .append("\u6210\u529f\uff01").toString(), -1);
                    Progress.save();
                    GameData.saveState();
                } else
                {
                    Dialog.show("\u8d2d\u4e70\u5931\u8d25,\u60a8\u7684\u5143\u5b9d\u4e0d\u8db3\uff01", -1);
                }
                Dialog.close();
                return;
            }
            if (Dialog.cancelled())
            {
                Dialog.close();
                return;
            }
        } else
        {
            switch (Device.keyPressed)
            {
                // -7 zeroes pendingSpend, saves state and returns to the map in mode 0 or to the
                // menu in mode 1.
                case -7:
                    queueSound("button");
                    pendingSpend = 0;
                    GameData.saveState();
                    switch (GameData.mode)
                    {
                        case 0:
                            requestScreen(13);
                            break;

                        case 1:
                            requestScreen(2);
                            break;

                        default:
                            break;
                    }
                    return;

                // -6 starts play: in mode 0 a retry when awaitingPurchase is set, otherwise the
                // selected map level, and in mode 1 a challenge. Then screen 6 is requested.
                case -6:
                    queueSound("button");
                    switch (GameData.mode)
                    {
                        case 0:
                            if (awaitingPurchase)
                            {
                                awaitingPurchase = false;
                                gameData.retryLevel();
                                break;
                            }
                            gameData.startLevel(levelGroup * 10 + levelIndex);
                            break;

                        case 1:
                            gameData.startChallenge();
                            break;

                        default:
                            break;
                    }
                    requestScreen(6);
                    return;

                case -5:
                case 53:
                {
                    queueSound("button");
                    // On hook rows, an unlocked hook asks to equip it, and a locked one names the
                    // scene that unlocks it.
                    if (rowSel > 0)
                    {
                        if (Save.unlocked[itemIds[rowSel][columnSel]])
                        {
                            Dialog.ask(new StringBuffer().append("\u8981\u88c5\u5907").append(itemNames[rowSel][columnSel])
                                    .append("\u5417\uff1f").toString(), "\u88c5\u5907", "\u53d6\u6d88");
                            return;
                        }
                        StringBuffer buffer = new StringBuffer().append(itemNames[rowSel][columnSel])
                                .append("\u5c1a\u672a\u89e3\u9501\uff01\n");
                        String sceneName;
                        // Hook ids come in pairs per scene: 1–2, 3–4 and 5–6. Any other id gives
                        // an empty scene name.
                        switch (itemIds[rowSel][columnSel])
                        {
                            case 1:
                            case 2:
                                sceneName = "\u6c89\u7761\u7684\u9057\u8ff9";
                                break;

                            case 3:
                            case 4:
                                sceneName = "\u57c3\u53ca\u91d1\u5b57\u5854";
                                break;

                            case 5:
                            case 6:
                                sceneName = "\u79e6\u59cb\u7687\u9675\u5893";
                                break;

                            default:
                                sceneName = "";
                                break;
                        }
                        Dialog.show(buffer.append(sceneName).append("\u573a\u666f\u901a\u5173\u540e\u83b7\u5f97\u3002").toString(), -1);
                        return;
                    }
                    // Row 0 refuses purchases in challenge mode and repeat purchases, and
                    // otherwise asks to confirm the price.
                    if (GameData.isChallengeMode())
                    {
                        Dialog.show("\u8d2d\u4e70\u5931\u8d25,\u6311\u6218\u6a21\u5f0f\u4e0d\u80fd\u8d2d\u4e70\u9274\u5b9a\u4e66\uff01", -1);
                        return;
                    }
                    if (Save.owned[columnSel])
                    {
                        Dialog.show(new StringBuffer().append("\u8d2d\u4e70\u5931\u8d25,").append(itemNames[rowSel][columnSel])
                                .append("\u4e0d\u80fd\u91cd\u590d\u8d2d\u4e70\uff01").toString(), -1);
                        return;
                    }
                    Dialog.ask(new StringBuffer().append("\u8d2d\u4e70").append(itemNames[rowSel][columnSel]).append("\u9700\u8981\u82b1\u8d39")
                            .append(itemPrices[rowSel][columnSel]).append("\u5143\u5b9d,\u662f\u5426\u786e\u8ba4\u8d2d\u4e70?").toString(),
                            "\u8d2d\u4e70", "\u53d6\u6d88");
                    return;
                }

                case -4:
                case 54:
                    // Left and right wrap within the row and skip -1 cells. Each move rewraps the
                    // description and slides the panel in again.
                    columnSel = Device.nextIndex(columnSel, itemIds[rowSel].length, true);
                    while (itemIds[rowSel][columnSel] == -1)
                    {
                        columnSel = Device.nextIndex(columnSel, itemIds[rowSel].length, true);
                    }
                    descriptionLines = TextBlock.wrapLines(itemDescriptions[rowSel][columnSel], '\n', 220);
                    // More than two lines start 20 * (lines - 1) down, so 3 lines start at 40,
                    // below the visible pair, and scroll in.
                    descScroll = descriptionLines.length > 2 ? 20 * (descriptionLines.length - 1) : 0;
                    panelSlide = 100;
                    return;

                case -3:
                case 52:
                    columnSel = Device.previousIndex(columnSel, itemIds[rowSel].length, true);
                    while (itemIds[rowSel][columnSel] == -1)
                    {
                        columnSel = Device.previousIndex(columnSel, itemIds[rowSel].length, true);
                    }
                    descriptionLines = TextBlock.wrapLines(itemDescriptions[rowSel][columnSel], '\n', 220);
                    descScroll = descriptionLines.length > 2 ? 20 * (descriptionLines.length - 1) : 0;
                    panelSlide = 100;
                    return;

                case -2:
                case 56:
                    rowSel = Device.nextIndex(rowSel, itemIds.length, true);
                    // Only column 4 of row 0 can exceed 3. It is stepped back to fit the shorter
                    // row.
                    if (columnSel > itemIds.length)
                    {
                        columnSel = Device.previousIndex(columnSel, itemIds[rowSel].length, true);
                        while (itemIds[rowSel][columnSel] == -1)
                        {
                            columnSel = Device.previousIndex(columnSel, itemIds[rowSel].length, true);
                        }
                    }
                    // Landing on a -1 cell moves the row again. For example, down from row 1,
                    // column 0 lands on row 2, column 0 (-1) and moves on to row 0.
                    while (itemIds[rowSel][columnSel] == -1)
                    {
                        rowSel = Device.nextIndex(rowSel, itemIds.length, true);
                    }
                    descriptionLines = TextBlock.wrapLines(itemDescriptions[rowSel][columnSel], '\n', 220);
                    descScroll = descriptionLines.length > 2 ? 20 * (descriptionLines.length - 1) : 0;
                    panelSlide = 100;
                    break;

                case -1:
                case 50:
                    rowSel = Device.previousIndex(rowSel, itemIds.length, true);
                    // Moving into a shorter row clamps the column to its last cell. A -1 cell then
                    // moves the row again.
                    if (columnSel >= itemIds[rowSel].length)
                    {
                        columnSel = itemIds[rowSel].length - 1;
                    }
                    while (itemIds[rowSel][columnSel] == -1)
                    {
                        rowSel = Device.previousIndex(rowSel, itemIds.length, true);
                    }
                    descriptionLines = TextBlock.wrapLines(itemDescriptions[rowSel][columnSel], '\n', 220);
                    descScroll = descriptionLines.length > 2 ? 20 * (descriptionLines.length - 1) : 0;
                    panelSlide = 100;
                    return;

                default:
                    break;
            }
        }
    }

    /**
     * Stores the flag in awaitingPurchase and opens the shop through the loading screen.
     */
    public final void setAwaitingPurchase(boolean awaiting)
    {
        awaitingPurchase = awaiting;
        requestScreen(14);
    }

    /**
     * Staged loader for the shop. Stage 2 frees the menu assets, 4 and 5 request the header and
     * panel frames, 7 builds the backdrop, and 9 requests each grid frame in the plain or shaded
     * form drawShop will use.
     */
    private void loadShopAssets(int progress)
    {
        switch (progress / 10)
        {
            case 2:
                if (menuAnim != null)
                {
                    menuAnim.dispose();
                    menuAnim = null;
                }
                mainMenuImages.clearFrames();
                GameData.unload();
                return;

            case 4:
                GameData.miscSprites.frame(55);
                GameData.miscSprites.frame(42);
                GameData.miscSprites.frame(49);
                GameData.interfaceSprites.frame(10);
                GameData.miscSprites.frame(58);
                return;

            case 5:
                GameData.miscSprites.frame(52);
                GameData.miscSprites.frame(53);
                GameData.miscSprites.frame(56);
                GameData.interfaceSprites.frame(21);
                GameData.miscSprites.frame(57);
                GameData.interfaceSprites.frame(11);
                return;

            case 7:
                backgroundAnim = new Animation(this, "zbigmapdata", 30);
                return;

            case 9:
                for (int j = 0; j < itemIds.length; j++)
                {
                    for (int l = 0; l < itemIds[j].length; l++)
                    {
                        if (itemIds[j][l] != -1)
                        {
                            if (j == 0)
                            {
                                // Owned items are requested shaded and unowned ones plain,
                                // matching drawShop outside challenge mode.
                                if (Save.owned[l])
                                {
                                    GameData.miscSprites.shade(l + 43, (byte) 100);
                                } else
                                {
                                    GameData.miscSprites.frame(l + 43);
                                }
                                GameData.miscSprites.frame(92);
                                GameData.miscSprites.frame(49);
                                GameData.miscSprites.frame(42);
                            } else
                            {
                                GameData.miscSprites.frame(50);
                                GameData.miscSprites.frame(51);
                                if (Save.unlocked[itemIds[j][l]])
                                {
                                    GameData.hookSprites.frame(spriteOrder[itemIds[j][l]] * 6);
                                } else
                                {
                                    GameData.hookSprites.shade(spriteOrder[itemIds[j][l]] * 6, (byte) 100);
                                }
                                if (Save.equipped == itemIds[j][l])
                                {
                                    GameData.interfaceSprites.frame(19);
                                }
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Id 2 counts only while the current screen is 13 or 14, so leaving the map or shop for the
     * menu also passes through screen 9, where loadMenuAssets rebuilds the menu.
     */
    private static boolean isOverlayScreen(int screen)
    {
        switch (screen)
        {
            case 2:
                return currentScreen == 13 || currentScreen == 14;

            case 13:
            case 14:
                return true;

            default:
                return false;
        }
    }

    /**
     * The target id is kept in loadingTarget. Screen 9 uses it both to pick which loader runs (2,
     * 13 or 14) and as the screen it finally queues.
     */
    public final void startLoading(int screen)
    {
        loadingTarget = screen;
        requestScreen(9);
    }

    /**
     * Draws interface frame 21 over a fill of rgb at the given percent, inset 2 pixels on each
     * side. Misc frame 57 is added 15 pixels right and 7 above when that frame exists.
     */
    public static void drawFadeBand(Graphics graphics, int x, int y, int rgb, int percent)
    {
        Image image = GameData.interfaceSprites.frame(21);
        Painter.fillTranslucent(x + 2, y + 2, image.getWidth() - 4, image.getHeight() - 4, rgb, percent);
        graphics.drawImage(image, x, y, 20);
        GameData.miscSprites.frame(57);
        if (GameData.miscSprites.image != null)
        {
            graphics.drawImage(GameData.miscSprites.image, x + 15, y - 7, 20);
        }
    }

    /**
     * Four one-pixel offsets in the outline colour form the outline. color is drawn last so it sits
     * on top.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int x, int y, int anchor, int color, int outline)
    {
        graphics.setColor(outline);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.setColor(color);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Opens screen 120 directly, since 120 is not an overlay id.
     */
    public final void showAdPage()
    {
        requestScreen(120);
    }

    /**
     * Calls platformRequest on STA.instance, ignoring any exception, then shuts the device layer
     * down and calls notifyDestroyed. exiting is false only while the request is made.
     */
    private void exitGame()
    {
        exiting = false;
        try
        {
            STA.instance.platformRequest("http://games.portal.example/gamecms/go/jpgd");
        }
        catch (Exception exception) { }
        exiting = true;
        Device.shutdown();
        STA.instance.notifyDestroyed();
    }

    /**
     * Draws a w by h window of the image, starting at image point (sx, sy). anchor uses Graphics
     * anchor bits: 8 RIGHT, 32 BOTTOM, 1 HCENTER, 2 VCENTER. Example: anchor 3 with a 40 by 20
     * window at (120, 160) clips to (100, 150). Any earlier clip is replaced by the full 240 by
     * 320 screen.
     */
    public static void drawFramedImage(Graphics graphics, Image image, int x, int y, int w, int h, int sx, int sy, int anchor)
    {
        int left = x;
        int top = y;
        if ((anchor & 8) == 8)
        {
            left = x - w;
        }
        if ((anchor & 0x20) == 32)
        {
            top = y - h;
        }
        if ((anchor & 1) == 1)
        {
            left -= w >> 1;
        }
        if ((anchor & 2) == 2)
        {
            top -= h >> 1;
        }
        graphics.setClip(left, top, w, h);
        graphics.drawImage(image, left - sx, top - sy, 20);
        graphics.setClip(0, 0, 240, 320);
    }
}
