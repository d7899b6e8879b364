import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The Unit, Soldier, TileMapRenderer, BattleScene, ScreenSize, GameResources and PathNode objects
 * this class creates each receive this instance when built. The class drives them through their
 * fields, for example hero.state, hero.canMove, hero.selected and enemyAI.state, which select what
 * render, updateGame and handleKey do during a battle.
 */
public final class GameCanvas2 {
    /**
     * Frames shown by the victory screen (state 22): render counts it up once the image has loaded
     * and returns to the world map when it reaches 15, so the picture stays up for 14 frames.
     */
    private byte winAnimTicks=0;
    /**
     * Frames of the defeat screen (state 23); at 40 render resets it and returns to the world map,
     * so loading and display together take 39 frames.
     */
    private int loseAnimTicks=0;
    /**
     * Frame counter for the gray fade in state 21: each even value from 0 to 34 picks a new shade,
     * odd values keep the previous one, and 36 restarts the count.
     */
    private byte fadeStep;
    /**
     * Gray level used for red, green and blue alike in state 21, falling from 235 to 0.
     */
    private int fadeShade=0;
    /**
     * Page total shared by two writers: renderHelp sets it to 4 for its 31 lines and
     * renderUnitDescription to 9 for its 54. handleKey in state 5 reads it to stop paging, so the
     * value it sees is the one left by whichever of the two drew last.
     */
    private int pageCount;
    /**
     * Serves two screens: the current page of the help text (state 5) and the scroll distance in
     * pixels of the closing text in renderEndingText, which resets it to 0 once the text has
     * passed.
     */
    private int pageIndex;
    private String[] aboutLines;
    /**
     * Reveal height of the in-battle menu drawn by renderCredits (state 9). It grows by 5 per
     * frame up to 115, keys in state 9 are ignored until it gets there, and a confirmed choice
     * resets it to 0 so the next visit unrolls again.
     */
    private int scrollOffset;
    /**
     * Frames since a panel transition (state 20 or 25) began; render sets it back to 0 when the
     * transition ends.
     */
    private int cartoonStep;
    /**
     * Panel slide step from 0 to 6; each step moves the panels 20 pixels, so step 6 is an offset
     * of 120 pixels.
     */
    private byte cartoonFrame;
    /**
     * The two panel images, loaded at the start of a transition and released at its end.
     */
    private Image[] cartoonImages;
    /**
     * Closing text for renderEndingText, built on its first frame and released when the scroll
     * finishes.
     */
    private String[] endingLines;
    /**
     * Slide distance in pixels of the command icons in renderBattleCommands, growing by 6 per
     * frame until it reaches 24.
     */
    public int iconOffset;
    /**
     * Tile indices into backImages for the in-battle overlay: 0, 2, 6 and 8 at the corners, 1 and
     * 7 along the top and bottom, 3 and 5 down the sides and 4 inside. renderStartPrompt and
     * renderArmySelect place the same indices at the same frame positions.
     */
    private int[][] backgroundGrid;
    /**
     * Which page of the in-battle overlay is open: 0 is the three-entry list, 1 the end-turn
     * question, 2 the fight animation switch and 3 the unit kind viewer.
     */
    private byte choiceState;
    /**
     * Images for the kind viewer (choiceState 3): the nine-kind icon strip and the marker drawn
     * over the kind under the cursor, loaded on first use.
     */
    private Image[] choiceImages;
    /**
     * Defaults to true; read in updateGame when an enemy strike is ready to start.
     */
    public boolean fightAnimationEnabled;
    /**
     * Overlay cursor: it wraps within 0 to 2 on page 0, 0 to 1 on pages 1 and 2, and 0 to 8 on
     * page 3, where it also names the kind being described.
     */
    private byte menuCursor;
    /**
     * Frame of the current strike in an attack exchange, from 0 to 12; dividing by 4 gives the
     * bloodOffsets row, 0 to 3, so the bound of 12 keeps that index inside the four rows.
     */
    public byte attackAnimTick;
    /**
     * Hit effect image, loaded on the first strike frame that needs it and kept afterwards.
     */
    public Image bloodImage;
    /**
     * Four rows of offsets into the hit image, one per quarter of a strike; only the first two
     * values of a row are read, as the x and y shift that slides the image under a 20 by 20 clip.
     */
    public byte[][] bloodOffsets;
    /**
     * Map column of moveMask column 0 for the last findPath call, so a path node's col plus this
     * gives a map column; with a mover at column 7 and range 2 it is 5.
     */
    private int pathOffsetX;
    /**
     * Map row of moveMask row 0 for the last findPath call, worked the same way as pathOffsetX: a
     * mover on row 10 with range 2 gives 8.
     */
    private int pathOffsetY;
    /**
     * Index of the next pathList node to step onto; findPath sets it to the last index and each
     * step lowers it by one, so -1 means the walk is over.
     */
    private int pathIndex;
    /**
     * Square range mask centred on the moving piece, 2 × reach + 1 cells a side: cell (i, j)
     * stands for map row row - reach + i and column col - reach + j. After marking, 0 is out of
     * reach, 1 free, 2 holds the mover's own side, 3 the other side, and 4 a cell that isOpenCell
     * rejects.
     */
    public int[][] moveMask;
    /**
     * Root of each search: searchPath seeds openList with it at cost 0; callers place it at the
     * mask centre, which is the mover's own cell.
     */
    private PathNode goalNode;
    /**
     * Cell the search is looking for; once reached, searchPath swaps it for the matching node from
     * openList so its parent chain leads back to goalNode.
     */
    private PathNode startNode;
    /**
     * Open node with the lowest total in the current search round; it keeps its value between
     * rounds.
     */
    private PathNode currentNode;
    /**
     * Nodes found but not yet expanded; rebuilt on every searchPath call.
     */
    private Vector openList;
    /**
     * Nodes already expanded; rebuilt on every searchPath call.
     */
    private Vector closedList;
    /**
     * Result of the last search: element 0 is the searched-for cell and the last element is
     * goalNode. A list of size 1 means no route was found, or that the two cells are the same.
     */
    public Vector pathList;
    public GameCanvas canvas;
    public GameResources assets;
    public ScreenSize screen;
    /**
     * Player-turn controller: its state, canMove and selected fields choose what render,
     * updateGame and handleKey do in battle, while the fighting pieces are the Unit objects in
     * units.
     */
    public Unit hero;
    public TileMapRenderer levelMap;
    /**
     * Enemy-turn controller: its state field drives the step machine in updateGame, while the
     * individual soldiers live in enemies.
     */
    public Soldier enemyAI;
    public BattleScene battleScene;
    /**
     * Current screen or mode. States handled here: 0 logo, 1 title, 2 opening music question, 3
     * main menu, 4 music option, 5 renderHelp, 6 renderAbout, 7 exit, 8 pause, 9 in-battle menu,
     * 10 intro, 11 closing text, 12 load wipe, 13 battle, 16 world map, 17 army picker, 19
     * battleScene, 20 and 25 panel transitions, 21 fade, 22 win, 23 loss, 24 start prompt and 53
     * no saved game.
     */
    public byte gameState;
    /**
     * Last state seen by updateGame outside pause; leaving pause (state 8) returns to it.
     */
    private byte previousState;
    /**
     * Set true when updateGame sees the battle state 13 and false again in the main menu; the
     * music, help and about screens use it to return to the in-battle menu (9) rather than the
     * main menu (3).
     */
    private boolean inBattleMode;
    /**
     * Frame counter shared by the logo, intro and title screens: updateGame advances it in states
     * 0 and 1, and render advances it in state 10.
     */
    private int stateTimer;
    /**
     * Battle number from 1 to 6. Odd numbers use level01 with Element0 and the starting rows 13
     * and 4, even numbers level02 with Element1 and rows 14 and 2; it also picks the enemy rules
     * in updateGame, and a win at 6 leads to the closing text.
     */
    public int stageIndex;
    /**
     * Cell where the blinking cursor is drawn while hero.state is 4; keepCameraInView follows it.
     * It starts at column 5, row 10.
     */
    public int heroCol;
    public int heroRow;
    /**
     * Cell of the cursor while hero.state is 6 or 8, and the cell struck during an exchange
     * (hero.state 10); syncCursorToUnit puts it on the active unit.
     */
    public int cursorCol;
    public int cursorRow;
    /**
     * Frame counter advanced on each player-turn draw; animTick / 4 % 2 switches the cursor frame
     * every four frames.
     */
    private int animTick;
    public Image[] icons;
    /**
     * Marker drawn on range cells marked 3 or 4.
     */
    private Image redTile;
    /**
     * Selected battle command, 0 to 2; it picks the highlighted icon and the label drawn above the
     * bar.
     */
    public int commandIndex;
    /**
     * Background music, loaded in the constructor and started or stopped by the music screens and
     * pause.
     */
    private Player music;
    /**
     * Whether the player chose music; leaving pause restarts the player only when this is true.
     */
    private boolean musicPlaying;
    private Image logoImage;
    /**
     * Width of the visible part of the load screen (state 12), growing 10 pixels per updateGame
     * call until it reaches the screen width.
     */
    private int loadWipeWidth;
    private Image[] menuImages;
    /**
     * Reveal height of the main menu, growing 5 per frame to 120; menu keys are ignored until it
     * gets there and confirming an entry resets it.
     */
    private int menuRevealHeight;
    /**
     * Highlighted entry, 0 to 5, shared by the main menu (state 3) and the in-battle menu (state
     * 9); both reset it after a choice.
     */
    private int menuSelection;
    /**
     * Intro and title images, loaded in the constructor; skipping a screen drops them and
     * updateGame loads them again when state 10 or 1 needs them.
     */
    private Image[] introImages;
    /**
     * Horizontal scroll of the intro strip, rising 10 per frame and returning to 0 at the screen
     * width.
     */
    private int marqueeX;
    /**
     * Height of the intro strip, falling from 400 to 220; the sprites below it animate only once
     * it has landed at 220.
     */
    private int marqueeY;
    /**
     * Sprite frame 0 to 4 for the intro, each frame 27 pixels wide in its image.
     */
    private int marqueeFrame;
    /**
     * Title-screen sprite height: it rises 3 pixels a frame from 270 to 227. The middle sprite
     * goes from 231 to 188, the same 43-pixel gap, so both stop on the 15th frame.
     */
    private int fgSpriteY;
    /**
     * Reaching 188 also swaps the middle sprite's image and lifts it 15 pixels.
     */
    private int midSpriteY;
    /**
     * Downward scroll of the title scene, 10 per frame after the 20th title frame, stopping at
     * height + 80.
     */
    private int menuScrollY;
    /**
     * Top edge of the falling title logo; it starts 127 pixels above the screen and drops 10 per
     * frame to (height - 127) / 2.
     */
    private int titleLogoY;
    private Image failImage;
    private Image winImage;
    /**
     * Five world-map images loaded on the first map frame: the map, a two-frame node icon strip, a
     * three-frame 25-pixel strip drawn at the selected node, a strip of 18-pixel bands for the top
     * line, and the marker for the target node.
     */
    private Image[] mapImages;
    /**
     * Frame 0 to 2 of the 25-pixel strip at the selected node, advancing each map frame.
     */
    private int mapFrame;
    /**
     * Node the player picks first on the world map; once its status is 1, left and right move
     * attackStage instead.
     */
    public int selectedStage;
    /**
     * Node chosen as the next target; a win sets its status to 1 and a loss sets it to 0.
     */
    public int attackStage;
    /**
     * Seven world-map nodes as {x, y, status}: x and y are pixel positions on the map image,
     * status 0 is untaken and 1 taken, and 2 only selects the alternate icon when drawn. The
     * statuses, selectedStage, attackStage and stageIndex are the ten values the load menu reads
     * back.
     */
    public int[][] stageNodes;
    private Image[] armImages;
    /**
     * Picker cursor: 0 to 8 are the 3 by 3 kind grid read row by row, and 9 to 13 the five roster
     * slots.
     */
    private int armSelection;
    /**
     * Set when confirm is pressed on a grid kind with a full roster; the start prompt (state 24)
     * begins the battle only while it is set.
     */
    private boolean battleReady;
    private Image[] backImages;
    private Image[] loadImages;
    /**
     * Pixel scroll of the battle map. In this class it changes only in 20-pixel steps or back to
     * 0, so it stays a whole number of tiles; 0 shows the left edge and more negative values show
     * columns further right.
     */
    public int mapOffsetX;
    public int mapOffsetY;
    public Image bingRunImage;
    public Image bingRunImage1;
    /**
     * Player roster of up to five Unit objects, filled in the army picker and placed on the map by
     * loadBattleAssets; it is emptied when a battle ends.
     */
    public Vector units;
    /**
     * Index in units of the unit the player is commanding.
     */
    public int activeUnitIndex;
    public Image bingRunDi;
    /**
     * Enemy starting cells for the current stage as {row, col, n, 0, 0}, one row per enemy; only
     * row and col are read.
     */
    private int[][] unitSlots;
    /**
     * Five Soldier objects per battle, created by loadBattleAssets and removed when the battle
     * ends.
     */
    public Vector enemies;
    /**
     * Index in enemies of the soldier the enemy turn is working on.
     */
    public int activeEnemyIndex;
    /**
     * Number of strikes in the current exchange; when it is 2 the unit's strike deals double
     * damage.
     */
    public byte attackHitsTotal;
    /**
     * Strikes done so far in the exchange; the exchange ends once it reaches attackHitsTotal.
     */
    public byte attackHits;
    /**
     * Source of the random enemy kinds in loadBattleAssets.
     */
    private Random random;
    // Integrity values compared against the splash screen's code table before each method runs.
    public static int sealKey8 = 45163;
    public static int sealKey9 = 35559;
    public static int sealKey10 = 33183;
    public static int sealKey11 = 14934;
    public static int sealKey12 = 56710;
    public static int sealKey13 = 10824;

    /**
     * Sets every field to its starting value and loads the music and intro images; play begins in
     * state 0, the logo sequence.
     */
    public GameCanvas2(GameCanvas canvas) {
        this.winAnimTicks = 0;
        this.loseAnimTicks = 0;
        this.fadeStep = 0;
        this.pageIndex = 0;
        this.aboutLines = null;
        this.scrollOffset = 0;
        this.cartoonStep = 0;
        this.cartoonFrame = 0;
        this.cartoonImages = null;
        this.endingLines = null;
        this.iconOffset = 0;
        this.backgroundGrid = null;
        this.fightAnimationEnabled = true;
        this.attackAnimTick = 0;
        this.bloodImage = null;
        // Hit image shifts per quarter of a strike: x 52, 33, 14 and 0, all at y 0.
        this.bloodOffsets = new byte[][]{{52, 0, 17, 20}, {33, 0, 19, 20}, {14, 0, 19, 20}, {0, 0, 14, 20}};
        this.pathIndex = 0;
        this.moveMask = null;
        this.goalNode = null;
        this.startNode = null;
        this.currentNode = null;
        this.openList = null;
        this.closedList = null;
        this.pathList = null;
        this.hero = new Unit(this);
        this.levelMap = new TileMapRenderer(this);
        this.enemyAI = new Soldier(this);
        this.battleScene = new BattleScene(this);
        // previousState starts equal to the logo state, so a pause before the first update returns
        // there.
        this.gameState = 0;
        this.previousState = this.gameState;
        this.inBattleMode = false;
        this.stateTimer = 0;
        // Battles are numbered from 1.
        this.stageIndex = 1;
        this.heroCol = 5;
        this.heroRow = 10;
        this.cursorCol = 0;
        this.cursorRow = 0;
        this.animTick = 0;
        this.icons = null;
        this.redTile = null;
        this.commandIndex = 0;
        this.music = null;
        this.musicPlaying = false;
        this.logoImage = null;
        this.loadWipeWidth = 0;
        this.menuRevealHeight = 0;
        this.menuSelection = 0;
        this.marqueeX = 0;
        // The intro strip starts below the screen and falls to 220 later.
        this.marqueeY = 400;
        this.marqueeFrame = 0;
        this.fgSpriteY = 270;
        this.midSpriteY = 231;
        this.menuScrollY = 0;
        // The title logo starts entirely above the top edge.
        this.titleLogoY = -127;
        this.failImage = null;
        this.winImage = null;
        this.mapFrame = 0;
        this.selectedStage = 0;
        this.attackStage = 0;
        // Node pixel positions on the map image, every status starting at 0 (untaken).
        this.stageNodes = new int[][]{{80, 170, 0}, {99, 203, 0}, {127, 158, 0}, {141, 126, 0}, {149, 161, 0}, {177, 107, 0}, {186, 151, 0}};
        this.armSelection = 0;
        this.battleReady = false;
        this.backImages = null;
        this.loadImages = null;
        this.mapOffsetX = 0;
        this.mapOffsetY = 0;
        this.bingRunImage = null;
        this.bingRunImage1 = null;
        this.units = new Vector();
        this.activeUnitIndex = 0;
        this.bingRunDi = null;
        this.unitSlots = null;
        this.enemies = new Vector();
        this.activeEnemyIndex = 0;
        this.attackHitsTotal = 0;
        this.attackHits = 0;
        this.canvas = canvas;
        this.screen = new ScreenSize(this);
        this.assets = new GameResources(this);
        // These replace the instances built above, and are constructed after canvas, screen and
        // assets have been assigned.
        this.levelMap = new TileMapRenderer(this);
        this.enemyAI = new Soldier(this);
        this.hero = new Unit(this);
        this.battleScene = new BattleScene(this);
        // The music is only loaded here; it starts when the player answers the music question.
        this.music = this.assets.loadMidi("/Space Exile.mid");
        // introImages is still null at this point, so the intro images are loaded before the first
        // frame.
        if (this.introImages == null) {
            this.introImages = this.assets.loadImageArray("/Cartoon");
        }

        this.random = new Random();
    }

    /**
     * Clears campaign progress: every node status, the picker cursor, both map selections and both
     * rosters. render calls it on every frame of the load screen (state 12), which only the
     * new-game entry reaches; loading a save goes straight to the map and keeps its statuses.
     */
    private void resetStageData() {
        if (sealKey12 == SplashCanvas.codes[12]) {
            // Seven matches the number of rows in stageNodes.
            for(int i = 0; i < 7; ++i) {
                this.stageNodes[i][2] = 0;
            }

            this.armSelection = 0;
            this.selectedStage = 0;
            this.attackStage = 0;
            this.units.removeAllElements();
            this.enemies.removeAllElements();
        }
    }

    /**
     * Drops the battle sprites and tile images so their memory can be reclaimed between battles;
     * nulling levelMap.sprites makes loadBattleAssets load the wall images again next time.
     */
    private void releaseBattleAssets() {
        if (sealKey8 == SplashCanvas.codes[8]) {
            if (this.bingRunImage != null) {
                this.bingRunImage = null;
            }

            if (this.bingRunDi != null) {
                this.bingRunDi = null;
            }

            if (this.bingRunImage1 != null) {
                this.bingRunImage1 = null;
            }

            if (this.levelMap.tileImage != null) {
                this.levelMap.tileImage = null;
            }

            if (this.levelMap.sprites != null) {
                this.levelMap.sprites = null;
            }

            // Asks for a collection right after the references are dropped.
            System.gc();
        }
    }

    /**
     * Sets up a battle for the current stageIndex: places the roster on its starting line, creates
     * five random enemies on theirs, and loads the tile grid, tile image and wall sprites. It is
     * called from the start prompt (state 24) and expects enemies to be empty, since each new
     * soldier is looked up by its loop index.
     */
    private void loadBattleAssets() {
        if (sealKey8 == SplashCanvas.codes[8]) {
            this.bingRunImage = this.assets.loadPng("/bingrun");
            this.bingRunDi = this.assets.loadPng("/bingrun_di");
            this.bingRunImage1 = this.assets.loadPng("/bingrun1");
            // Odd and even stages differ in map, starting rows and enemy cells; a stageIndex
            // outside 1 to 6 leaves unitSlots as it was.
            switch(this.stageIndex) {
                case 1:
                case 3:
                case 5: {
                    // Player starting cells as {row, col, ...}: a full roster stands on row 13 at
                    // columns 2, 4, 6, 8 and 10.
                    int[][] slots = new int[][]{{13, 2, -1, 0, 0}, {13, 4, -1, 0, 0}, {13, 6, -1, 0, 0}, {13, 8, -1, 0, 0}, {13, 10, -1, 0, 0}};

                    // One slot per unit; the picker caps units at five, which is the number of
                    // slots.
                    for(int i = 0; i < this.units.size(); ++i) {
                        ((Unit)this.units.elementAt(i)).col = slots[i][1];
                        ((Unit)this.units.elementAt(i)).row = slots[i][0];
                    }

                    // Enemy starting cells in the same layout: row 4, at the same five columns.
                    this.unitSlots = new int[][]{{4, 2, 0, 0, 0}, {4, 4, 1, 0, 0}, {4, 6, 2, 0, 0}, {4, 8, 3, 0, 0}, {4, 10, 4, 0, 0}};
                    break;
                }
                case 2:
                case 4:
                case 6: {
                    // Even stages start the roster one row lower, on row 14.
                    int[][] slots = new int[][]{{14, 2, -1, 0, 0}, {14, 4, -1, 0, 0}, {14, 6, -1, 0, 0}, {14, 8, -1, 0, 0}, {14, 10, -1, 0, 0}};

                    for(int i = 0; i < this.units.size(); ++i) {
                        ((Unit)this.units.elementAt(i)).col = slots[i][1];
                        ((Unit)this.units.elementAt(i)).row = slots[i][0];
                    }

                    // Even-stage enemies start on row 2, at columns 1, 4, 5, 7 and 10.
                    this.unitSlots = new int[][]{{2, 1, 0, 0, 0}, {2, 4, 1, 0, 0}, {2, 5, 2, 0, 0}, {2, 7, 3, 0, 0}, {2, 10, 4, 0, 0}};
                    break;
                }
            }

            // Hero state 4 is the free cursor, so the player's first turn starts with choosing a
            // unit.
            this.hero.state = 4;

            // Five enemies are created whatever the roster size.
            for(int i = 0; i < 5; ++i) {
                Soldier soldier = new Soldier(this);
                // Java's % keeps the sign of nextInt, giving -8 to 8, and Math.abs folds that to 0
                // to 8: for example -14 % 9 is -5, which becomes kind 5.
                int kind = Math.abs(this.random.nextInt() % 9);
                switch(kind) {
                    case 0:
                        // Kind stats: hp starts at maxHp, the healing cap and the half-hp test.
                        // reach is the move distance and must fit the mask sizes in updateGame;
                        // attackRange is the strike distance. The army table in handleKey (state
                        // 17) uses the same numbers per kind.
                        soldier.hp = 100;
                        soldier.maxHp = 100;
                        soldier.attackPower = 20;
                        soldier.reach = 4;
                        // pendingKill, moved, targetIndex, moveDirection, the move origin, dead
                        // and stepCount start each soldier with no target, no move plan and a
                        // fresh turn; every kind case repeats the same values.
                        soldier.pendingKill = 0;
                        soldier.attackRange = 1;
                        soldier.moved = false;
                        soldier.targetIndex = -1;
                        soldier.moveDirection = -1;
                        soldier.moveFromCol = 0;
                        soldier.moveFromRow = 0;
                        soldier.dead = false;
                        soldier.stepCount = 0;
                        break;
                    case 1:
                        soldier.hp = 100;
                        soldier.maxHp = 100;
                        soldier.attackPower = 22;
                        soldier.reach = 2;
                        soldier.pendingKill = 0;
                        soldier.attackRange = 1;
                        soldier.moved = false;
                        soldier.targetIndex = -1;
                        soldier.moveDirection = -1;
                        soldier.moveFromCol = 0;
                        soldier.moveFromRow = 0;
                        soldier.dead = false;
                        soldier.stepCount = 0;
                        break;
                    case 2:
                        soldier.hp = 100;
                        soldier.maxHp = 100;
                        soldier.attackPower = 20;
                        soldier.reach = 2;
                        soldier.pendingKill = 0;
                        soldier.attackRange = 2;
                        soldier.moved = false;
                        soldier.targetIndex = -1;
                        soldier.moveDirection = -1;
                        soldier.moveFromCol = 0;
                        soldier.moveFromRow = 0;
                        soldier.dead = false;
                        soldier.stepCount = 0;
                        break;
                    // Kind 3 trades attack power for the largest hp, 140; kinds 6 and 8 have the
                    // smallest, 80.
                    case 3:
                        soldier.hp = 140;
                        soldier.maxHp = 140;
                        soldier.attackPower = 18;
                        soldier.reach = 2;
                        soldier.pendingKill = 0;
                        soldier.attackRange = 1;
                        soldier.moved = false;
                        soldier.targetIndex = -1;
                        soldier.moveDirection = -1;
                        soldier.moveFromCol = 0;
                        soldier.moveFromRow = 0;
                        soldier.dead = false;
                        soldier.stepCount = 0;
                        break;
                    // Kind 4 has the longest strike distance, 3 cells.
                    case 4:
                        soldier.hp = 100;
                        soldier.maxHp = 100;
                        soldier.attackPower = 18;
                        soldier.reach = 2;
                        soldier.pendingKill = 0;
                        soldier.attackRange = 3;
                        soldier.moved = false;
                        soldier.targetIndex = -1;
                        soldier.moveDirection = -1;
                        soldier.moveFromCol = 0;
                        soldier.moveFromRow = 0;
                        soldier.dead = false;
                        soldier.stepCount = 0;
                        break;
                    // Kind 5 moves one cell, which is why updateGame gives it the 3 by 3 mask.
                    case 5:
                        soldier.hp = 100;
                        soldier.maxHp = 100;
                        soldier.attackPower = 30;
                        soldier.reach = 1;
                        soldier.pendingKill = 0;
                        soldier.attackRange = 2;
                        soldier.moved = false;
                        soldier.targetIndex = -1;
                        soldier.moveDirection = -1;
                        soldier.moveFromCol = 0;
                        soldier.moveFromRow = 0;
                        soldier.dead = false;
                        soldier.stepCount = 0;
                        break;
                    // Kind 6 moves three cells and gets the 7 by 7 mask.
                    case 6:
                        soldier.hp = 80;
                        soldier.maxHp = 80;
                        soldier.attackPower = 26;
                        soldier.reach = 3;
                        soldier.pendingKill = 0;
                        soldier.attackRange = 1;
                        soldier.moved = false;
                        soldier.targetIndex = -1;
                        soldier.moveDirection = -1;
                        soldier.moveFromCol = 0;
                        soldier.moveFromRow = 0;
                        soldier.dead = false;
                        soldier.stepCount = 0;
                        break;
                    case 7:
                        soldier.hp = 100;
                        soldier.maxHp = 100;
                        soldier.attackPower = 14;
                        soldier.reach = 2;
                        soldier.pendingKill = 0;
                        soldier.attackRange = 2;
                        soldier.moved = false;
                        soldier.targetIndex = -1;
                        soldier.moveDirection = -1;
                        soldier.moveFromCol = 0;
                        soldier.moveFromRow = 0;
                        soldier.dead = false;
                        soldier.stepCount = 0;
                        break;
                    case 8:
                        soldier.hp = 80;
                        soldier.maxHp = 80;
                        soldier.attackPower = 30;
                        soldier.reach = 2;
                        soldier.pendingKill = 0;
                        soldier.attackRange = 1;
                        soldier.moved = false;
                        soldier.targetIndex = -1;
                        soldier.moveDirection = -1;
                        soldier.moveFromCol = 0;
                        soldier.moveFromRow = 0;
                        soldier.dead = false;
                        soldier.stepCount = 0;
                }

                // shape records the kind; updateGame uses it to choose the move mask.
                soldier.shape = kind;
                this.enemies.addElement(soldier);
                ((Soldier)this.enemies.elementAt(i)).col = this.unitSlots[i][1];
                ((Soldier)this.enemies.elementAt(i)).row = this.unitSlots[i][0];
            }

            // Odd stages also reset the map scroll to the top left; both layouts load their grid
            // with the sizes 16 and 12.
            TileMapRenderer map = this.levelMap;
            switch(this.stageIndex) {
                case 1:
                case 3:
                case 5:
                    this.mapOffsetX = 0;
                    this.mapOffsetY = 0;
                    map.tiles = this.assets.loadGrid("/level01", 16, 12);
                    map.tileImage = this.assets.loadPng("/Element0");
                    break;
                case 2:
                case 4:
                case 6:
                    // Even stages keep the current map scroll.
                    map.tiles = this.assets.loadGrid("/level02", 16, 12);
                    map.tileImage = this.assets.loadPng("/Element1");
            }

            // Wall sprites survive between battles unless releaseBattleAssets has cleared them;
            // there are four, /Wall0 to /Wall3.
            if (map.sprites == null) {
                Image[] walls = new Image[4];

                for(int i = 0; i < walls.length; ++i) {
                    walls[i] = this.assets.loadPng("/Wall" + i);
                }

                map.sprites = walls;
            }

        }
    }

    /**
     * Draws one frame for the current gameState. Many cases also advance counters or change
     * gameState, so the number of render calls sets the pace of the intro, title, menu reveals,
     * panel transitions, fade and result screens; state 7 even saves and exits from here.
     */
    public final void render(Graphics graphics) {
        if (sealKey11 == SplashCanvas.codes[11]) {
            switch(this.gameState) {
                case 0: {
                    // White background (0xFFFFFF); anchor 3 is HCENTER | VCENTER, so the logo is
                    // centred on the screen.
                    this.assets.clearScreen(graphics, 16777215);

                    try {
                        graphics.drawImage(this.logoImage, this.screen.width / 2, this.screen.height / 2, 3);
                    } catch (Exception e) {
                        System.out.println("\u4e3a\u4ec0\u4e48 \u9519\u4e86\u5462\uff01" + e);
                    }
                    break;
                }
                case 1: {
                    // renderMainMenu draws menuImages without loading them, so they are loaded
                    // here, on the title screen that comes before the first visit to the menu.
                    if (this.menuImages == null) {
                        this.menuImages = this.assets.loadImageArray("/Menu");
                    }

                    // The scene starts sliding down after 20 title frames and stops at height +
                    // 80; on a 320-pixel screen that is 400, which puts introImages[4], drawn at
                    // -400 + menuScrollY, exactly at the top.
                    if (this.stateTimer > 20) {
                        this.menuScrollY += 10;
                        if (this.menuScrollY >= this.screen.height + 80) {
                            this.menuScrollY = this.screen.height + 80;
                        }
                    }

                    graphics.drawImage(this.introImages[5], 0, 0 + this.menuScrollY, 0);
                    // Both sprites rise 3 pixels per frame and clamp at their floors, moving with
                    // the scene scroll as well.
                    this.fgSpriteY -= 3;
                    if (this.fgSpriteY <= 227) {
                        this.fgSpriteY = 227;
                    }

                    graphics.drawImage(this.introImages[3], 100, this.fgSpriteY + this.menuScrollY, 0);
                    this.midSpriteY -= 3;
                    if (this.midSpriteY <= 188) {
                        this.midSpriteY = 188;
                    }

                    if (this.midSpriteY <= 188) {
                        graphics.drawImage(this.introImages[7], 128, this.midSpriteY - 15 + this.menuScrollY, 0);
                    } else {
                        graphics.drawImage(this.introImages[6], 128, this.midSpriteY + this.menuScrollY, 0);
                    }

                    // A solid 80-pixel band just above the scene slides down together with it.
                    graphics.setColor(18);
                    graphics.fillRect(0, -80 + this.menuScrollY, this.screen.width, 80);
                    graphics.drawImage(this.introImages[4], 0, -400 + this.menuScrollY, 0);
                    // Only after the scene has fully slid away does the logo drop in, 10 pixels
                    // per frame, stopping centred; 174 and 127 are the width and height used for
                    // the centring.
                    if (this.menuScrollY >= this.screen.height + 80) {
                        this.titleLogoY += 10;
                        if (this.titleLogoY >= (this.screen.height - 127) / 2) {
                            this.titleLogoY = (this.screen.height - 127) / 2;
                        }

                        graphics.drawImage(this.introImages[8], (this.screen.width - 174) / 2, this.titleLogoY, 0);
                    }

                    // Anchor 36 is LEFT | BOTTOM, which puts the prompt in the bottom-left corner.
                    GameResources.drawText(graphics, "\u6309\u4efb\u610f\u952e\u8fdb\u5165\u6e38\u620f", 16777215, Font.SIZE_SMALL, 0, this.screen.height, 36);
                    break;
                }
                case 2: {
                    this.assets.clearScreen(graphics, 16777215);
                    // Anchor 17 (HCENTER | TOP) centres the question; the two answers sit in the
                    // bottom-left (36) and bottom-right (40) corners, and handleKey in state 2
                    // takes -6 and -7 as the answers.
                    GameResources.drawText(graphics, "\u662f\u5426\u5f00\u542f\u97f3\u4e50", 0, Font.SIZE_SMALL, this.screen.width / 2, this.screen.height / 2, 17);
                    GameResources.drawText(graphics, "\u662f", 0, Font.SIZE_SMALL, 0, this.screen.height, 36);
                    GameResources.drawText(graphics, "\u5426", 0, Font.SIZE_SMALL, this.screen.width, this.screen.height, 40);
                    break;
                }
                case 3:
                    this.renderMainMenu(graphics);
                    break;
                case 4: {
                    // Same question on black in yellow (0xFFFF00), with the answers raised 10
                    // pixels; handleKey in state 4 returns to whichever menu led here.
                    this.assets.clearScreen(graphics, 0);
                    GameResources.drawText(graphics, "\u662f\u5426\u5f00\u542f\u97f3\u4e50", 16776960, Font.SIZE_SMALL, this.screen.width / 2, this.screen.height / 2, 17);
                    GameResources.drawText(graphics, "\u662f", 16776960, Font.SIZE_SMALL, 0, this.screen.height - 10, 36);
                    GameResources.drawText(graphics, "\u5426", 16776960, Font.SIZE_SMALL, this.screen.width, this.screen.height - 10, 40);
                    break;
                }
                case 5:
                    this.renderHelp(graphics);
                    break;
                case 6:
                    this.renderAbout(graphics);
                    break;
                case 7:
                    // Choosing exit saves progress and ends the MIDlet from inside the first frame
                    // drawn in state 7.
                    this.assets.saveProgress();
                    this.canvas.midlet.notifyDestroyed();
                    break;
                case 8:
                    // Nothing is cleared first here, so the pause text is drawn over whatever the
                    // graphics already hold.
                    graphics.drawString("\u6682\u505c", this.screen.width / 2, this.screen.height / 2, 17);
                    break;
                case 9:
                    this.renderCredits(graphics);
                    break;
                case 10: {
                    this.assets.clearScreen(graphics, 0);
                    // stateTimer advances here, and updateGame leaves state 10 once it passes 80.
                    // The switch blinks the first picture: shown while the timer is up to 3 and
                    // from 8 to 11, hidden from 4 to 7 and after 11.
                    ++this.stateTimer;
                    switch(this.stateTimer) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            graphics.drawImage(this.introImages[0], 20, 20, 0);
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        default:
                            break;
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            graphics.drawImage(this.introImages[0], 20, 20, 0);
                    }

                    // After 11 frames the strip falls 10 pixels per frame from 400 and settles at
                    // 220 eighteen frames later.
                    if (this.stateTimer > 11) {
                        this.marqueeY -= 10;
                        if (this.marqueeY <= 220) {
                            this.marqueeY = 220;
                        }
                    }

                    // The strip is drawn twice, 240 pixels apart, and scrolls right 10 pixels per
                    // frame; marqueeX returns to 0 once it reaches the screen width.
                    this.marqueeX += 10;
                    graphics.drawImage(this.introImages[2], this.marqueeX, this.marqueeY, 0);
                    graphics.drawImage(this.introImages[2], -240 + this.marqueeX, this.marqueeY, 0);
                    if (this.marqueeX >= this.screen.width) {
                        this.marqueeX = 0;
                    }

                    // Once the strip has landed, five sprites step through frames 0 to 4 of
                    // introImages[1]: each 27 by 35 clip shows the frame at x offset marqueeFrame
                    // × 27, so frame 3 draws the image 81 pixels left of its clip.
                    if (this.marqueeY == 220) {
                        ++this.marqueeFrame;
                        if (this.marqueeFrame > 4) {
                            this.marqueeFrame = 0;
                        }

                        graphics.setClip(116, 250, 27, 35);
                        graphics.drawImage(this.introImages[1], 116 - this.marqueeFrame * 27, 248, 0);
                        graphics.setClip(174, 246, 27, 35);
                        graphics.drawImage(this.introImages[1], 174 - this.marqueeFrame * 27, 244, 0);
                        graphics.setClip(150, 251, 27, 35);
                        graphics.drawImage(this.introImages[1], 150 - this.marqueeFrame * 27, 249, 0);
                        graphics.setClip(184, 250, 27, 35);
                        graphics.drawImage(this.introImages[1], 184 - this.marqueeFrame * 27, 248, 0);
                        graphics.setClip(210, 244, 27, 35);
                        graphics.drawImage(this.introImages[1], 210 - this.marqueeFrame * 27, 242, 0);
                    }

                    GameResources.drawText(graphics, "\u6309\u4efb\u610f\u952e\u8fdb\u5165\u6e38\u620f", 16777215, Font.SIZE_SMALL, 0, this.screen.height, 36);
                    break;
                }
                case 11:
                    this.renderEndingText(graphics);
                    break;
                case 12: {
                    this.assets.clearScreen(graphics, 0);
                    // The clip, 140 pixels tall from y 90, widens with loadWipeWidth, so the band
                    // is revealed from left to right.
                    graphics.setClip(0, 90, 0 + this.loadWipeWidth, 140);
                    graphics.setColor(16759318);
                    // The first frame only loads the images; drawing starts on the next frame.
                    if (this.loadImages == null) {
                        this.loadImages = this.assets.loadImageArray("/Load");
                    } else if (this.loadImages != null) {
                        graphics.fillRect(0, 90, this.screen.width, 140);
                        graphics.drawImage(this.loadImages[0], 0, 90, 0);
                    }

                    // Runs on every frame of the load screen, so a new campaign always starts from
                    // cleared progress.
                    this.resetStageData();
                    break;
                }
                case 13: {
                    try {
                        // Battle layers in painting order: top tile layer, range tiles,
                        // hero.paint, enemyAI.drawSprites, both health bar sets, command icons,
                        // bottom tile layer, enemy attack effects and finally the overlay. Most
                        // steps have their own try, so a failure skips only that layer for this
                        // frame.
                        this.levelMap.drawTopLayer(graphics, this.stageIndex);
                    } catch (Exception e) {
                        System.out.println("\u753b\u5730\u56fe\u9519\u8bef" + e);
                    }

                    try {
                        this.renderCombatUnits(graphics);
                    } catch (Exception e) {
                        System.out.println("drawIcon\u9519\u8bef" + e);
                    }

                    try {
                        this.hero.paint(graphics);
                    } catch (Exception e) {
                        System.out.println("\u753b\u4e3b\u89d2\u9519\u8bef" + e);
                    }

                    try {
                        this.enemyAI.drawSprites(graphics);
                    } catch (Exception e) {
                        System.out.println("\u753b\u654c\u4eba\u9519\u8bef" + e);
                    }

                    this.hero.paintHealthBars(graphics);
                    this.enemyAI.drawHealthBars(graphics);

                    try {
                        this.renderBattleCommands(graphics);
                    } catch (Exception e) {
                        System.out.println("\u753b\u6280\u80fd\u56fe\u6807\u51fa\u9519" + e);
                    }

                    this.levelMap.drawBottomLayer(graphics, this.stageIndex);
                    // During the enemy turn, enemyAI.state 8, 12 and 10 also paint the attack
                    // above the map.
                    if (!this.hero.canMove && (this.enemyAI.state == 8 || this.enemyAI.state == 12)) {
                        this.enemyAI.paintAttack(graphics);
                    }

                    if (!this.hero.canMove && this.enemyAI.state == 10) {
                        this.enemyAI.paintAttack(graphics);
                    }

                    // The overlay is painted last so it covers the whole battle view.
                    this.renderChoiceGrid(graphics);
                    break;
                }
                // States 14, 15 and 18 draw nothing, and unlisted values fall here too.
                case 14:
                case 15:
                default:
                    break;
                case 16:
                    this.renderWorldMap(graphics);
                    break;
                case 17:
                    this.renderArmySelect(graphics);
                    break;
                case 18:
                    break;
                case 19:
                    this.battleScene.drawAll(graphics);
                    break;
                case 20: {
                    // Panel transition into the battle scene: the panels close over 13 frames,
                    // then from frame 14 the battle scene is drawn behind them while they open,
                    // and at frame 27 the state becomes 19 and the images are released.
                    if (this.cartoonImages == null) {
                        this.cartoonImages = new Image[2];
                        this.cartoonImages[0] = this.assets.loadPng("/cartoon0");
                        this.cartoonImages[1] = this.assets.loadPng("/cartoon1");
                    }

                    if (this.cartoonImages != null) {
                        ++this.cartoonStep;
                        // The panel step rises every second frame: frames 2 to 12 give steps 1 to
                        // 6, and frames 14 to 26 run 0 to 6 again for the opening.
                        switch(this.cartoonStep) {
                            case 2:
                                this.cartoonFrame = 1;
                                break;
                            case 4:
                                this.cartoonFrame = 2;
                                break;
                            case 6:
                                this.cartoonFrame = 3;
                                break;
                            case 8:
                                this.cartoonFrame = 4;
                                break;
                            case 10:
                                this.cartoonFrame = 5;
                                break;
                            case 12:
                                this.cartoonFrame = 6;
                                break;
                            case 14:
                                this.cartoonFrame = 0;
                                break;
                            case 16:
                                this.cartoonFrame = 1;
                                break;
                            case 18:
                                this.cartoonFrame = 2;
                                break;
                            case 20:
                                this.cartoonFrame = 3;
                                break;
                            case 22:
                                this.cartoonFrame = 4;
                                break;
                            case 24:
                                this.cartoonFrame = 5;
                                break;
                            case 26:
                                this.cartoonFrame = 6;
                        }

                        if (this.cartoonImages != null) {
                            // While closing, the left panel's right edge (anchor 40, RIGHT |
                            // BOTTOM) is at step × 20 and the right panel's left edge (anchor 36,
                            // LEFT | BOTTOM) at width - step × 20; at step 6 on a 240-pixel screen
                            // both edges meet at 120.
                            if (this.cartoonStep < 14) {
                                graphics.drawImage(this.cartoonImages[0], 0 + this.cartoonFrame * 20, this.screen.height, 40);
                                graphics.drawImage(this.cartoonImages[1], this.screen.width - this.cartoonFrame * 20, this.screen.height, 36);
                            } else if (this.cartoonStep >= 14 && this.cartoonStep <= 27) {
                                try {
                                    this.battleScene.drawMapAndHud(graphics);
                                } catch (Exception e) {
                                    System.out.println("3213213123213212= " + e);
                                }

                                graphics.drawImage(this.cartoonImages[0], 120 - this.cartoonFrame * 20, this.screen.height, 40);
                                graphics.drawImage(this.cartoonImages[1], 120 + this.cartoonFrame * 20, this.screen.height, 36);
                            }
                        }

                        // From frame 27 the battle scene state 19 takes over, and both counters
                        // start from 0 for the next transition.
                        if (this.cartoonStep >= 27) {
                            this.gameState = 19;
                            this.cartoonFrame = 0;
                            this.cartoonStep = 0;
                            if (this.cartoonImages != null) {
                                this.cartoonImages = null;
                            }
                        }
                    }
                    break;
                }
                case 21: {
                    graphics.setClip(0, 0, this.screen.width, this.screen.height);
                    // Gray fade: a shade is set on each even step and held on the odd one after
                    // it, dropping from 235 to 0 over steps 0 to 34.
                    if (this.fadeStep == 0) {
                        this.fadeShade = 235;
                    }

                    if (this.fadeStep == 2) {
                        this.fadeShade = 225;
                    }

                    if (this.fadeStep == 4) {
                        this.fadeShade = 215;
                    }

                    if (this.fadeStep == 6) {
                        this.fadeShade = 204;
                    }

                    if (this.fadeStep == 8) {
                        this.fadeShade = 194;
                    }

                    if (this.fadeStep == 10) {
                        this.fadeShade = 183;
                    }

                    if (this.fadeStep == 12) {
                        this.fadeShade = 172;
                    }

                    if (this.fadeStep == 14) {
                        this.fadeShade = 161;
                    }

                    if (this.fadeStep == 16) {
                        this.fadeShade = 149;
                    }

                    if (this.fadeStep == 18) {
                        this.fadeShade = 137;
                    }

                    if (this.fadeStep == 20) {
                        this.fadeShade = 125;
                    }

                    if (this.fadeStep == 22) {
                        this.fadeShade = 99;
                    }

                    if (this.fadeStep == 24) {
                        this.fadeShade = 85;
                    }

                    if (this.fadeStep == 26) {
                        this.fadeShade = 70;
                    }

                    if (this.fadeStep == 28) {
                        this.fadeShade = 54;
                    }

                    if (this.fadeStep == 30) {
                        this.fadeShade = 37;
                    }

                    if (this.fadeStep == 32) {
                        this.fadeShade = 17;
                    }

                    if (this.fadeStep == 34) {
                        this.fadeShade = 0;
                    }

                    // At step 36 the count returns to 0 and the increment below makes it 1, so
                    // later cycles hold black until step 2 sets 225; 235 appears only in the first
                    // cycle.
                    if (this.fadeStep == 36) {
                        this.fadeShade = 0;
                        this.fadeStep = 0;
                    }

                    graphics.setColor(this.fadeShade, this.fadeShade, this.fadeShade);
                    graphics.fillRect(0, 0, this.screen.width, this.screen.height);
                    ++this.fadeStep;
                    break;
                }
                case 22: {
                    graphics.setClip(0, 0, this.screen.width, this.screen.height);
                    // The first frame only loads the image; after that it shows for 14 frames, and
                    // the fifteenth returns to the world map and releases it.
                    if (this.winImage == null) {
                        this.winImage = this.assets.loadPng("/GameWin");
                    } else {
                        ++this.winAnimTicks;
                        if (this.winAnimTicks < 15) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, this.screen.width, this.screen.height);
                            graphics.drawImage(this.winImage, this.screen.width / 2, this.screen.height / 2 + 20, 3);
                        } else {
                            this.winAnimTicks = 0;
                            this.gameState = 16;
                            if (this.winImage != null) {
                                this.winImage = null;
                            }
                        }
                    }

                    // The caption is drawn on every frame, including the loading and leaving ones;
                    // anchor 33 is HCENTER | BOTTOM.
                    graphics.setColor(15786152);
                    graphics.drawString("\u6218\u5f79\u80dc\u5229", this.screen.width / 2, this.screen.height / 2 + 95, 33);
                    break;
                }
                case 23: {
                    // Frames 1 to 39 belong to the defeat screen, the first of them only loading
                    // the image; frame 40 returns to the world map.
                    ++this.loseAnimTicks;
                    if (this.loseAnimTicks < 40) {
                        if (this.failImage == null) {
                            this.failImage = this.assets.loadPng("/GameFailed");
                        } else {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, this.screen.width, this.screen.height);
                            graphics.drawImage(this.failImage, this.screen.width / 2, this.screen.height / 2, 3);
                        }

                        graphics.setColor(240, 224, 168);
                        // The caption sits 10 pixels below the bottom edge of the centred image.
                        graphics.drawString("\u6218\u5f79\u5931\u8d25", this.screen.width / 2, this.screen.height / 2 + this.failImage.getHeight() / 2 + 10, 17);
                    } else {
                        this.gameState = 16;
                        this.loseAnimTicks = 0;
                        if (this.failImage != null) {
                            this.failImage = null;
                        }
                    }
                    break;
                }
                case 24:
                    this.renderStartPrompt(graphics);
                    break;
                case 25: {
                    // Panel transition into the battle map: only the closing half, 13 frames as in
                    // state 20, then gameState 13 with the counters reset and the images released.
                    if (this.cartoonImages == null) {
                        this.cartoonImages = new Image[2];
                        this.cartoonImages[0] = this.assets.loadPng("/cartoon0");
                        this.cartoonImages[1] = this.assets.loadPng("/cartoon1");
                    }

                    if (this.cartoonImages != null) {
                        ++this.cartoonStep;
                        switch(this.cartoonStep) {
                            case 2:
                                this.cartoonFrame = 1;
                                break;
                            case 4:
                                this.cartoonFrame = 2;
                                break;
                            case 6:
                                this.cartoonFrame = 3;
                                break;
                            case 8:
                                this.cartoonFrame = 4;
                                break;
                            case 10:
                                this.cartoonFrame = 5;
                                break;
                            case 12:
                                this.cartoonFrame = 6;
                        }

                        if (this.cartoonImages != null && this.cartoonStep < 14) {
                            graphics.drawImage(this.cartoonImages[0], 0 + this.cartoonFrame * 20, this.screen.height, 40);
                            graphics.drawImage(this.cartoonImages[1], this.screen.width - this.cartoonFrame * 20, this.screen.height, 36);
                        }

                        if (this.cartoonStep >= 14) {
                            this.gameState = 13;
                            this.cartoonFrame = 0;
                            this.cartoonStep = 0;
                            if (this.cartoonImages != null) {
                                this.cartoonImages = null;
                            }
                        }
                    }
                    break;
                }
                // Shown when the load menu finds no record; handleKey returns to the main menu on
                // -7.
                case 53: {
                    graphics.setClip(0, 0, this.screen.width, this.screen.height);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, this.screen.width, this.screen.height);
                    graphics.setColor(15786152);
                    graphics.drawString("\u6ca1\u6709\u5b58\u50a8\u8bb0\u5f55", this.screen.width / 2, this.screen.height / 2, 33);
                    graphics.drawString("\u8fd4\u56de", this.screen.width, this.screen.height, 40);
                }
            }
        }
    }

    /**
     * Draws the start-battle question inside a tiled frame. The tiles come from one loadImageArray
     * call on the first frame and are drawn from the next; backImages is shared with
     * renderArmySelect and renderChoiceGrid, so whichever of them loads first supplies the tiles.
     */
    private void renderStartPrompt(Graphics graphics) {
        if (sealKey12 == SplashCanvas.codes[12]) {
            this.assets.clearScreen(graphics, 0);
            if (this.backImages == null) {
                this.backImages = this.assets.loadImageArray("/Back");
            } else if (this.backImages != null) {
                // Corners 0, 2, 6 and 8 sit at the four screen corners, 20 pixels in from the
                // right and bottom edges.
                graphics.drawImage(this.backImages[0], 0, 0, 0);
                graphics.drawImage(this.backImages[2], this.screen.width - 20, 0, 0);
                graphics.drawImage(this.backImages[6], 0, this.screen.height - 20, 0);
                graphics.drawImage(this.backImages[8], this.screen.width - 20, this.screen.height - 20, 0);

                int i;
                // Ten 20-pixel tiles from x 20 and fourteen from y 20 close the frame exactly on a
                // 240 by 320 screen: 20 + 200 + 20 and 20 + 280 + 20.
                for(i = 0; i < 10; ++i) {
                    graphics.drawImage(this.backImages[1], 20 + i * 20, 0, 0);
                }

                for(i = 0; i < 10; ++i) {
                    graphics.drawImage(this.backImages[7], 20 + i * 20, this.screen.height - 20, 0);
                }

                for(i = 0; i < 14; ++i) {
                    graphics.drawImage(this.backImages[3], 0, 20 + i * 20, 0);
                }

                for(i = 0; i < 14; ++i) {
                    graphics.drawImage(this.backImages[5], this.screen.width - 20, 20 + i * 20, 0);
                }
            }

            // The clip is reset so the text is not cut by a clip left over from earlier drawing.
            graphics.setClip(0, 0, this.screen.width, this.screen.height);
            GameResources.drawText(graphics, "\u662f\u5426\u5f00\u59cb\u6e38\u620f", 15786152, Font.SIZE_SMALL, this.screen.width / 2, this.screen.height / 2, 33);
            // The two answers sit in the bottom corners; handleKey in state 24 takes -6 to start
            // the battle and -7 to go back to the picker.
            GameResources.drawText(graphics, "\u662f", 15786152, Font.SIZE_SMALL, 10, this.screen.height - 10, 36);
            GameResources.drawText(graphics, "\u5426", 15786152, Font.SIZE_SMALL, this.screen.width - 10, this.screen.height - 10, 40);
        }
    }

    /**
     * Draws the main menu: a panel that unrolls downwards, then six entries whose labels come from
     * one image, menuImages[4]; the selected entry shows its left 80 pixels and the others its
     * right 80. It relies on menuImages having been loaded by the title screen in render state 1.
     */
    private void renderMainMenu(Graphics graphics) {
        if (sealKey8 == SplashCanvas.codes[8]) {
            graphics.drawImage(this.menuImages[0], 0, 0, 0);
            graphics.drawImage(this.menuImages[1], 50, 104, 0);
            // The clip grows with menuRevealHeight, so the six background rows of menuImages[3]
            // appear from the top down while menuImages[2] rides on the reveal edge.
            graphics.setClip(50, 119, 140, 15 + this.menuRevealHeight);

            int i;
            for(i = 0; i < 6; ++i) {
                graphics.drawImage(this.menuImages[3], 50, 119 + i * 20, 0);
            }

            graphics.drawImage(this.menuImages[2], 50, 119 + this.menuRevealHeight, 0);
            // Starting from 0, 24 frames bring the reveal to 120; handleKey ignores menu keys
            // until then.
            this.menuRevealHeight += 5;
            if (this.menuRevealHeight >= 120) {
                this.menuRevealHeight = 120;
            }

            // Label rows in menuImages[4] are 16 pixels tall: entries 0 and 1 show rows 0 and 1,
            // and entries 2 to 5 show rows 3 to 6, skipping row 2. For entry 2 the image is drawn
            // at y 112 and the clip starts at 160, so the clip shows image rows from 48, which is
            // row 3.
            for(i = 0; i < 6; ++i) {
                if (this.menuSelection != i) {
                    graphics.setClip(80, 120 + i * 20, 80, 16);
                    if (i < 2) {
                        graphics.drawImage(this.menuImages[4], 0, 120 + i * 20 - (i << 4), 0);
                    } else {
                        graphics.drawImage(this.menuImages[4], 0, 120 + i * 20 - ((i << 4) + 16), 0);
                    }

                    graphics.setColor(0);
                    // Inside each unselected entry's clip, black is painted from just below the
                    // reveal edge downward, hiding labels the reveal has not reached yet.
                    graphics.fillRect(80, 128 + this.menuRevealHeight, 80, 140 - this.menuRevealHeight);
                } else {
                    graphics.setClip(80, 120 + i * 20, 80, 16);
                    if (i < 2) {
                        graphics.drawImage(this.menuImages[4], 80, 120 + i * 20 - (i << 4), 0);
                    } else {
                        graphics.drawImage(this.menuImages[4], 80, 120 + i * 20 - ((i << 4) + 16), 0);
                    }
                }
            }

        }
    }

    /**
     * Shows the help text eight lines per page, 20 pixels apart from y 105, with arrow marks when
     * an earlier or later page exists.
     */
    private void renderHelp(Graphics graphics) {
        if (sealKey12 == SplashCanvas.codes[12]) {
            graphics.drawImage(this.menuImages[0], 0, 0, 0);
            String[] lines = new String[]{"     \u6545 \u4e8b \u80cc \u666f     ", "                    ",
                    "\u5929\u4e0b\u5927\u4e71\uff0c\u4e03\u96c4\u5d1b", "\u8d77\u3002\u79e6\u3001\u695a\u3001\u9f50\u3001",
                    "\u71d5\u3001\u8d75\u3001\u9b4f\u3001\u97e9\uff0c", "\u4e03\u56fd\u5728\u4e0d\u505c\u7684\u517c\u5e76",
                    "\u4e2d\u8d8a\u6765\u8d8a\u5f3a\u5927\u3002\u6700", "\u540e\u7684\u51b3\u6218\u5373\u5c06\u5230\u6765",
                    "\u3002\u7a76\u7adf\u8c01\u80fd\u95ee\u9f0e\u4e2d", "\u539f\uff0c\u96c4\u9738\u5929\u4e0b\u3002\u8ba9",
                    "\u6211\u4eec\u6765\u638c\u63e1\u5386\u53f2\u7684", "\u8f66\u8f6e\u5427\uff01", "",
                    "\u3000\u3000\u6e38 \u620f \u89c4 \u5219  ", "", "\u80dc\u5229\u67092\u79cd\u65b9\u5f0f\uff0c",
                    "\u4e00\u4e3a\uff1a\u6d88\u706d\u5168\u90e8\u7684", "\u654c\u5bf9\u58eb\u5175\u3002\u4e8c\u4e3a\uff1a",
                    "\u654c\u65b9\u57ce\u5899\u7684\u9632\u5fa1\u503c", "\u964d\u4f4e\u4e3a\u201c0\u201d\u3002", "",
                    "     \u64cd \u4f5c \u6307 \u5bfc     ", "\u4e0a\u62162\u4e0a\u79fb\u9009\u62e9\u5149\u6807",
                    "\u4e0b\u62168\u4e0b\u79fb\u9009\u62e9\u5149\u6807",
                    "\u53f3\u62166\u53f3\u79fb\u9009\u62e9\u5149\u6807",
                    "\u5de6\u62164\u5de6\u79fb\u9009\u62e9\u5149\u6807", "\u786e\u8ba4\u62165 \u786e\u8ba4\u64cd\u4f5c ",
                    "\u5728\u6e38\u620f\u72b6\u6001\u4e0b\u6309\u5de6\u8f6f",
                    "\u952e\u5f39\u51fa\u5feb\u6377\u83dc\u5355   ", "\u6309\u53f3\u952e\u53d6\u6d88\u9009\u62e9 ",
                    "/\u6682\u505c"};
            this.pageCount = (lines.length - 1) / 8 + 1;
            // An out-of-range page wraps: -1 becomes 3 and 4 becomes 0.
            if (this.pageIndex >= this.pageCount || this.pageIndex < 0) {
                this.pageIndex = (this.pageIndex + this.pageCount) % this.pageCount;
            }

            int first = this.pageIndex << 3;
            graphics.setColor(16759318);
            // Font.getFont(0, 0, 8) is the system face, plain style, small size.
            graphics.setFont(Font.getFont(0, 0, 8));

            for(int i = 0; i < 8 && first + i < lines.length; ++i) {
                graphics.drawString(lines[first + i], this.screen.width >>> 1, 105 + i * 20, 17);
            }

            graphics.setColor(16759318);
            if (this.pageIndex != 0) {
                // The two arrow marks are anchored LEFT | TOP (20) and RIGHT | TOP (24) at the
                // screen centre, so they sit on either side of it.
                graphics.drawString("<<", this.screen.width >>> 1, this.screen.height - 20, 20);
            }

            if (this.pageIndex != this.pageCount - 1) {
                graphics.drawString(">>", this.screen.width >>> 1, this.screen.height - 20, 24);
            }

            graphics.setFont(Font.getFont(0, 0, 8));
            // The return label goes in the bottom-right corner (anchor 40); handleKey in state 5
            // leaves on -7.
            graphics.drawString("\u8fd4\u56de", this.screen.width, this.screen.height, 40);
        }
    }

    private void renderAbout(Graphics graphics) {
        if (sealKey10 == SplashCanvas.codes[10]) {
            graphics.drawImage(this.menuImages[0], 0, 0, 0);
            if (this.aboutLines == null) {
                this.aboutLines = new String[]{"\u5173    \u4e8e", "", "Example Games",
                        "Studio", "\u5ba2\u670d\u7535\u8bdd\u53ca\u90ae\u7bb1\uff1a",
                        "01000000000", "service@studio.example", ""};
            }

            for(int i = 0; i < this.aboutLines.length; ++i) {
                GameResources.drawText(graphics, this.aboutLines[i], 16759318, Font.SIZE_SMALL, this.screen.width / 2, 105 + i * 25, 17);
            }

            graphics.setFont(Font.getFont(0, 0, 8));
            // handleKey in state 6 leaves this screen on -7, to the in-battle menu or the main
            // menu.
            graphics.drawString("\u8fd4\u56de", this.screen.width, this.screen.height, 40);
        }
    }

    /**
     * Draws the in-battle menu (state 9) with the same panel and label strip as renderMainMenu,
     * unrolled by scrollOffset up to 115.
     */
    private void renderCredits(Graphics graphics) {
        if (sealKey10 == SplashCanvas.codes[10]) {
            graphics.drawImage(this.menuImages[0], 0, 0, 0);
            graphics.drawImage(this.menuImages[1], 50, 104, 0);
            graphics.setClip(50, 119, 140, 20 + this.scrollOffset);

            int i;
            for(i = 0; i < 6; ++i) {
                graphics.drawImage(this.menuImages[3], 50, 119 + i * 20, 0);
            }

            // 23 frames of 5 pixels reach 115; handleKey in state 9 waits for that before moving
            // or confirming.
            this.scrollOffset += 5;
            if (this.scrollOffset >= 115) {
                this.scrollOffset = 115;
            }

            for(i = 0; i < 6; ++i) {
                if (this.menuSelection != i) {
                    graphics.setClip(80, 120 + i * 20, 80, 16);
                    // Entries 0 and 1 take their bands at offsets 126 and 110 of the label image
                    // instead of the main menu's 0 and 16, while entries 2 to 5 use the same bands
                    // as the main menu.
                    if (i == 0) {
                        graphics.drawImage(this.menuImages[4], 0, 120 + i * 20 - 126, 0);
                    }

                    if (i == 1) {
                        graphics.drawImage(this.menuImages[4], 0, 120 + i * 20 - 110, 0);
                    }

                    if (i >= 2) {
                        graphics.drawImage(this.menuImages[4], 0, 120 + i * 20 - ((i << 4) + 16), 0);
                    }

                    // A dark fill (24, 3, 0) hides entries below the reveal edge.
                    graphics.setColor(24, 3, 0);
                    graphics.fillRect(80, 135 + this.scrollOffset, 80, 110 - this.scrollOffset);
                } else {
                    graphics.setClip(80, 120 + i * 20, 80, 16);
                    if (i == 0) {
                        graphics.drawImage(this.menuImages[4], 80, 120 + i * 20 - 126, 0);
                    }

                    if (i == 1) {
                        graphics.drawImage(this.menuImages[4], 80, 120 + i * 20 - 110, 0);
                    }

                    if (i >= 2) {
                        graphics.drawImage(this.menuImages[4], 80, 120 + i * 20 - ((i << 4) + 16), 0);
                    }
                }

                // Once fully open, a 7-pixel slice of the background row closes the panel just
                // above the end piece. These closing draws sit inside the entry loop, so they
                // repeat for each entry.
                if (this.scrollOffset == 115) {
                    graphics.setClip(50, 124 + this.scrollOffset, 140, 7);
                    graphics.drawImage(this.menuImages[3], 50, 124 + this.scrollOffset - 7, 0);
                }

                graphics.setClip(50, 131 + this.scrollOffset, 140, 8);
                graphics.drawImage(this.menuImages[2], 50, 124 + this.scrollOffset, 0);
                // The clip is reset to the full screen at the end of each entry.
                graphics.setClip(0, 0, this.screen.width, this.screen.height);
            }

        }
    }

    /**
     * Scrolls the closing text upwards 2 pixels per frame from 20 pixels above the bottom, then
     * returns to the main menu; pageIndex holds the scroll distance.
     */
    private void renderEndingText(Graphics graphics) {
        if (sealKey12 == SplashCanvas.codes[12]) {
            this.assets.clearScreen(graphics, 0);

            try {
                graphics.setColor(2945724);
                graphics.setFont(Font.getFont(0, 0, 8));
                if (this.endingLines == null) {
                    this.endingLines = new String[]{"     \u7ed3\u675f\u8bed     ", "                ",
                            "\u5929\u4e0b\u5927\u52bf\u5206\u4e45\u5fc5", "\u5408\uff0c\u5408\u4e45\u5fc5\u5206\u3002",
                            "\u867d\u7136\u6682\u65f6\u5f52\u4e8e\u4e00", "\u7edf\uff0c\u4f46\u5386\u53f2\u7684\u811a",
                            "\u6b65\u4ece\u4e0d\u505c\u606f\u3002\u656c", "\u8bf7\u671f\u5f85\u201c\u6218\u56fd\u4e89",
                            "\u97382\u201d......"};
                }

                // The last of the nine lines sits at height - 20 - pageIndex + 160, and the scroll
                // continues while that plus 20 is above 0. On a 320-pixel screen pageIndex runs 0,
                // 2, ... 478, which is 240 frames, and the main menu follows at 480.
                if (this.screen.height - 20 - this.pageIndex + this.endingLines.length * 20 > 0) {
                    for(int i = 0; i < this.endingLines.length; ++i) {
                        graphics.setColor(2945724);
                        graphics.drawString(this.endingLines[i], this.screen.width / 2, this.screen.height - 20 - this.pageIndex + i * 20, 17);
                    }

                    this.pageIndex += 2;
                } else {
                    // Releasing the lines and clearing pageIndex lets the screen run again later
                    // and leaves help on page 0.
                    this.endingLines = null;
                    this.pageIndex = 0;
                    this.gameState = 3;
                }

                // A black band over the top 30 pixels hides lines as they scroll off.
                graphics.setColor(0);
                graphics.fillRect(0, 0, this.screen.width, 30);
            } catch (Exception e) {
                // Any failure here only prints a line; the screen stays in state 11 and tries
                // again next frame.
                System.out.println("ffffffffffffffffffffffff");
            }

        }
    }

    /**
     * Draws the world map: node icons by status, an animated strip at selectedStage, the target
     * marker at attackStage once the chosen node is taken, and a top band with a hint line. The
     * first frame only loads the five images.
     */
    private void renderWorldMap(Graphics graphics) {
        if (sealKey10 == SplashCanvas.codes[10]) {
            this.assets.clearScreen(graphics, 0);
            if (this.mapImages == null) {
                Image[] images = new Image[5];

                for(int i = 0; i < images.length; ++i) {
                    images[i] = this.assets.loadPng("/BigMap" + i);
                }

                this.mapImages = images;
            } else if (this.mapImages != null) {
                // The 176 by 208 map image is centred on the screen.
                graphics.drawImage(this.mapImages[0], (this.screen.width - 176) / 2, (this.screen.height - 208) / 2, 0);
                ++this.mapFrame;
                if (this.mapFrame > 2) {
                    this.mapFrame = 0;
                }

                int i;
                // Once the chosen node is taken, every node is first drawn with the second icon
                // frame (image shifted 19 pixels left under a 19 by 16 clip), then the chosen node
                // again with the first.
                if (this.stageNodes[this.selectedStage][2] == 1) {
                    for(i = 0; i < this.stageNodes.length; ++i) {
                        graphics.setClip(this.stageNodes[i][0] - 8, this.stageNodes[i][1] - 8, 19, 16);
                        graphics.drawImage(this.mapImages[1], this.stageNodes[i][0] - 7 - 19, this.stageNodes[i][1] - 7, 0);
                    }

                    graphics.setClip(this.stageNodes[this.selectedStage][0] - 8, this.stageNodes[this.selectedStage][1] - 8, 19, 16);
                    graphics.drawImage(this.mapImages[1], this.stageNodes[this.selectedStage][0] - 7, this.stageNodes[this.selectedStage][1] - 7, 0);
                }

                // Then each taken node (1) gets the first icon frame and each node with status 2
                // the second.
                for(i = 0; i < this.stageNodes.length; ++i) {
                    if (this.stageNodes[i][2] == 1) {
                        graphics.setClip(this.stageNodes[i][0] - 8, this.stageNodes[i][1] - 8, 19, 16);
                        graphics.drawImage(this.mapImages[1], this.stageNodes[i][0] - 7, this.stageNodes[i][1] - 7, 0);
                    } else if (this.stageNodes[i][2] == 2) {
                        graphics.setClip(this.stageNodes[i][0] - 8, this.stageNodes[i][1] - 8, 19, 16);
                        graphics.drawImage(this.mapImages[1], this.stageNodes[i][0] - 7 - 19, this.stageNodes[i][1] - 7, 0);
                    }
                }

                // The 25 by 25 clip sits just above and right of the node; the strip is anchored
                // LEFT | BOTTOM (36) and moved 25 pixels left per frame, so frame 2 shows x 50 to
                // 74 of the image.
                graphics.setClip(this.stageNodes[this.selectedStage][0], this.stageNodes[this.selectedStage][1] - 25, 25, 25);
                graphics.drawImage(this.mapImages[2], this.stageNodes[this.selectedStage][0] - this.mapFrame * 25, this.stageNodes[this.selectedStage][1], 36);
                // The target marker appears only after the chosen node has been taken.
                if (this.stageNodes[this.selectedStage][2] == 1) {
                    graphics.setClip(this.stageNodes[this.attackStage][0], this.stageNodes[this.attackStage][1], 20, 20);
                    graphics.drawImage(this.mapImages[4], this.stageNodes[this.attackStage][0], this.stageNodes[this.attackStage][1], 0);
                }

                // The top band is one of the 18-pixel bands stacked in mapImages[3]: band n lands
                // in the clip at y 20 by drawing the image n × 18 higher, so band 3 is drawn at y
                // -34. It follows selectedStage until the chosen node is taken and attackStage
                // after that.
                if (this.stageNodes[this.selectedStage][2] != 1) {
                    graphics.setClip((this.screen.width - 175) / 2, 20, 175, 18);
                    graphics.drawImage(this.mapImages[3], this.screen.width / 2, 20 - this.selectedStage * 18, 17);
                    graphics.setClip(0, 0, this.screen.width, this.screen.height);
                    GameResources.drawText(graphics, "\u6309\u5de6\u53f3\u62164,6\u9009\u62e9\u56fd\u5bb6", 16777215, Font.SIZE_SMALL, 0, this.screen.height, 36);
                } else {
                    graphics.setClip((this.screen.width - 175) / 2, 20, 175, 18);
                    graphics.drawImage(this.mapImages[3], this.screen.width / 2, 20 - this.attackStage * 18, 17);
                    graphics.setClip(0, 0, this.screen.width, this.screen.height);
                    GameResources.drawText(graphics, "\u6309\u5de6\u53f3\u62164,6\u9009\u62e9\u8fdb\u653b\u7684\u56fd\u5bb6", 16777215, Font.SIZE_SMALL, 0, this.screen.height, 36);
                }
            }

        }
    }

    /**
     * Draws the army picker: a tiled frame, five roster slots along the top, a 3 by 3 grid of
     * kinds, the cursor and, from y 160 down, the description and large picture of the kind in
     * focus. Each image group loads on its first frame and is drawn from the next.
     */
    private void renderArmySelect(Graphics graphics) {
        if (sealKey11 == SplashCanvas.codes[11]) {
            this.assets.clearScreen(graphics, 0);
            if (this.backImages == null) {
                Image[] images = new Image[9];

                for(int i = 0; i < images.length; ++i) {
                    images[i] = this.assets.loadPng("/Back" + i);
                }

                this.backImages = images;
            } else {
                graphics.drawImage(this.backImages[0], 0, 0, 0);
                graphics.drawImage(this.backImages[2], this.screen.width - 20, 0, 0);
                graphics.drawImage(this.backImages[6], 0, this.screen.height - 20, 0);
                graphics.drawImage(this.backImages[8], this.screen.width - 20, this.screen.height - 20, 0);

                int i;
                for(i = 0; i < 10; ++i) {
                    graphics.drawImage(this.backImages[1], 20 + i * 20, 0, 0);
                }

                for(i = 0; i < 10; ++i) {
                    graphics.drawImage(this.backImages[7], 20 + i * 20, this.screen.height - 20, 0);
                }

                for(i = 0; i < 14; ++i) {
                    graphics.drawImage(this.backImages[3], 0, 20 + i * 20, 0);
                }

                for(i = 0; i < 14; ++i) {
                    graphics.drawImage(this.backImages[5], this.screen.width - 20, 20 + i * 20, 0);
                }

                graphics.setClip(0, 0, this.screen.width, this.screen.height);
                graphics.setColor(15126142);
                // Divider lines frame the band from y 70 to 150 and split it down the middle.
                graphics.drawLine(20, 70, this.screen.width - 20, 70);
                graphics.drawLine(this.screen.width / 2, 70, this.screen.width / 2, 150);
                graphics.drawLine(20, 150, this.screen.width - 20, 150);
            }

            if (this.armImages == null) {
                Image[] images = new Image[13];

                for(int i = 0; i < images.length; ++i) {
                    images[i] = this.assets.loadPng("/ChoiceArms" + i);
                }

                this.armImages = images;
            } else {
                GameResources.drawText(graphics, "\u51fa\u5f81", 16759318, Font.SIZE_SMALL, 10, 10, 20);

                int i;
                // Empty slot frames at x 30, 70, 110, 150 and 190, 40 pixels apart.
                for(i = 0; i < 5; ++i) {
                    graphics.drawImage(this.armImages[11], 30 + i * 40, 40, 0);
                }

                // armImages[1] is a strip of 20-pixel icons in kind order, so drawing it 20 ×
                // shape pixels left under a 20 by 20 clip shows the unit's kind; kind 3 needs a
                // shift of 60.
                for(i = 0; i < this.units.size(); ++i) {
                    graphics.setClip(30 + i * 40, 40, 20, 20);
                    graphics.drawImage(this.armImages[1], 30 + i * 40 - 20 * ((Unit)this.units.elementAt(i)).shape, 40, 0);
                }

                // armImages[0] holds the nine kind icons in one row; grid row j draws it 60 × j
                // pixels left so column i shows icon 3j + i. For i = 1, j = 2 the clip is at x 60
                // and the image at -80, giving image x 140, icon 7.
                for(i = 0; i < 3; ++i) {
                    for(int j = 0; j < 3; ++j) {
                        graphics.setClip(40 + i * 20, 80 + j * 20, 20, 20);
                        graphics.drawImage(this.armImages[0], 40 - j * 60, 80 + j * 20, 0);
                    }
                }

                graphics.setClip(0, 0, this.screen.width, this.screen.height);
                // Grid selections redraw their cell from armImages[1] with the same shifts; roster
                // selections 9 to 13 mark the slot and describe the unit in it, if there is one.
                switch(this.armSelection) {
                    case 0:
                        graphics.setClip(40, 80, 20, 20);
                        graphics.drawImage(this.armImages[1], 40, 80, 0);
                        // 160 is the top of the description text.
                        this.renderUnitDescription(graphics, this.armSelection, 160);
                        this.renderArmSprite(graphics, this.armSelection);
                        break;
                    case 1:
                        graphics.setClip(60, 80, 20, 20);
                        graphics.drawImage(this.armImages[1], 40, 80, 0);
                        this.renderUnitDescription(graphics, this.armSelection, 160);
                        this.renderArmSprite(graphics, this.armSelection);
                        break;
                    case 2:
                        graphics.setClip(80, 80, 20, 20);
                        graphics.drawImage(this.armImages[1], 40, 80, 0);
                        this.renderUnitDescription(graphics, this.armSelection, 160);
                        this.renderArmSprite(graphics, this.armSelection);
                        break;
                    case 3:
                        graphics.setClip(40, 100, 20, 20);
                        graphics.drawImage(this.armImages[1], -20, 100, 0);
                        this.renderUnitDescription(graphics, this.armSelection, 160);
                        this.renderArmSprite(graphics, this.armSelection);
                        break;
                    case 4:
                        graphics.setClip(60, 100, 20, 20);
                        graphics.drawImage(this.armImages[1], -20, 100, 0);
                        this.renderUnitDescription(graphics, this.armSelection, 160);
                        this.renderArmSprite(graphics, this.armSelection);
                        break;
                    case 5:
                        graphics.setClip(80, 100, 20, 20);
                        graphics.drawImage(this.armImages[1], -20, 100, 0);
                        this.renderUnitDescription(graphics, this.armSelection, 160);
                        this.renderArmSprite(graphics, this.armSelection);
                        break;
                    case 6:
                        graphics.setClip(40, 120, 20, 20);
                        graphics.drawImage(this.armImages[1], -80, 120, 0);
                        this.renderUnitDescription(graphics, this.armSelection, 160);
                        this.renderArmSprite(graphics, this.armSelection);
                        break;
                    case 7:
                        graphics.setClip(60, 120, 20, 20);
                        graphics.drawImage(this.armImages[1], -80, 120, 0);
                        this.renderUnitDescription(graphics, this.armSelection, 160);
                        this.renderArmSprite(graphics, this.armSelection);
                        break;
                    case 8:
                        graphics.setClip(80, 120, 20, 20);
                        graphics.drawImage(this.armImages[1], -80, 120, 0);
                        this.renderUnitDescription(graphics, this.armSelection, 160);
                        this.renderArmSprite(graphics, this.armSelection);
                        break;
                    case 9:
                        // Roster slot 0 is marked at x 30; the description and picture use that
                        // unit's shape rather than the cursor value.
                        graphics.drawImage(this.armImages[12], 30, 40, 0);
                        if (this.units.size() >= 1) {
                            this.renderUnitDescription(graphics, ((Unit)this.units.elementAt(0)).shape, 160);
                            this.renderArmSprite(graphics, ((Unit)this.units.elementAt(0)).shape);
                        }
                        break;
                    case 10:
                        graphics.drawImage(this.armImages[12], 70, 40, 0);
                        if (this.units.size() >= 2) {
                            this.renderUnitDescription(graphics, ((Unit)this.units.elementAt(1)).shape, 160);
                            this.renderArmSprite(graphics, ((Unit)this.units.elementAt(1)).shape);
                        }
                        break;
                    case 11:
                        graphics.drawImage(this.armImages[12], 110, 40, 0);
                        if (this.units.size() >= 3) {
                            this.renderUnitDescription(graphics, ((Unit)this.units.elementAt(2)).shape, 160);
                            this.renderArmSprite(graphics, ((Unit)this.units.elementAt(2)).shape);
                        }
                        break;
                    case 12:
                        graphics.drawImage(this.armImages[12], 150, 40, 0);
                        if (this.units.size() >= 4) {
                            this.renderUnitDescription(graphics, ((Unit)this.units.elementAt(3)).shape, 160);
                            this.renderArmSprite(graphics, ((Unit)this.units.elementAt(3)).shape);
                        }
                        break;
                    case 13:
                        graphics.drawImage(this.armImages[12], 190, 40, 0);
                        if (this.units.size() >= 5) {
                            this.renderUnitDescription(graphics, ((Unit)this.units.elementAt(4)).shape, 160);
                            this.renderArmSprite(graphics, ((Unit)this.units.elementAt(4)).shape);
                        }
                }

            }
        }
    }

    /**
     * Draws the large picture for a kind: kind k uses armImages[k + 2], anchored LEFT | BOTTOM
     * (36) at y 140, at x 160 except kind 0 at 140. Values outside 0 to 8 draw nothing.
     */
    private void renderArmSprite(Graphics graphics, int kind) {
        if (sealKey13 == SplashCanvas.codes[13]) {
            graphics.setClip(0, 0, this.screen.width, this.screen.height);
            switch(kind) {
                case 0:
                    graphics.drawImage(this.armImages[2], 140, 140, 36);
                    break;
                case 1:
                    graphics.drawImage(this.armImages[3], 160, 140, 36);
                    break;
                case 2:
                    graphics.drawImage(this.armImages[4], 160, 140, 36);
                    break;
                case 3:
                    graphics.drawImage(this.armImages[5], 160, 140, 36);
                    break;
                case 4:
                    graphics.drawImage(this.armImages[6], 160, 140, 36);
                    break;
                case 5:
                    graphics.drawImage(this.armImages[7], 160, 140, 36);
                    break;
                case 6:
                    graphics.drawImage(this.armImages[8], 160, 140, 36);
                    break;
                case 7:
                    graphics.drawImage(this.armImages[9], 160, 140, 36);
                    break;
                case 8:
                    graphics.drawImage(this.armImages[10], 160, 140, 36);
            }

        }
    }

    /**
     * Writes six lines for a kind from y top, 17 pixels apart. The table holds 54 lines, six per
     * kind in kind order 0 to 8, and its figures are plain text, so changing a stat in
     * loadBattleAssets or the picker leaves these lines as they are.
     */
    private void renderUnitDescription(Graphics graphics, int kind, int top) {
        if (sealKey10 == SplashCanvas.codes[10]) {
            graphics.setClip(0, 0, this.screen.width, this.screen.height);
            String[] lines = new String[]{"\u9a91\u5175", "", "\u751f\u547d\uff1a100", "\u653b\u51fb\u529b\uff1a20",
                    "\u514b\u75af\u725b\u3001\u523a\u5ba2", "\u88ab\u67aa\u5175\u514b", "\u5927\u5251\u5175", "",
                    "\u751f\u547d\uff1a100", "\u653b\u51fb\u529b\uff1a22", "\u514b\u67aa\u5175", "\u88ab\u5f13\u624b\u514b",
                    "\u67aa\u5175", "", "\u751f\u547d\uff1a100", "\u653b\u51fb\u529b\uff1a20", "\u514b\u9a91\u5175",
                    "\u88ab\u5927\u5251\u5175\u514b", "\u76fe\u724c\u5175", "", "\u751f\u547d\uff1a140",
                    "\u653b\u51fb\u529b\uff1a18 ", "\u514b\u5f13\u624b,\u57ce\u5899", "\u88ab\u75af\u725b\u514b",
                    "\u5f13\u7bad\u624b", "", "\u751f\u547d\uff1a100", "\u653b\u51fb\u529b\uff1a18",
                    "\u514b\u5927\u5251\u5175", "\u88ab\u76fe\u724c\u5175\u514b", "\u70b8\u5f39\u5175", "",
                    "\u751f\u547d\uff1a100", "\u653b\u51fb\u529b\uff1a30", "\u514b\u57ce\u5899",
                    "\u88ab\u523a\u5ba2\uff0c\u7b56\u58eb\u514b", "\u523a\u5ba2", "", "\u751f\u547d\uff1a80",
                    "\u653b\u51fb\u529b\uff1a26", "\u514b\u7b56\u58eb\u3001\u70b8\u5f39\u5175", "\u88ab\u9a91\u5175\u514b",
                    "\u7b56\u58eb", "", "\u751f\u547d\uff1a100", "\u653b\u51fb\u529b\uff1a14", "\u514b\u70b8\u5f39\u5175",
                    "\u88ab\u523a\u5ba2\u3001\u75af\u725b\u514b", "\u75af\u725b", "", "\u751f\u547d\uff1a80",
                    "\u653b\u51fb\u529b\uff1a30", "\u514b\u76fe\u724c\u5175\u3001\u7b56\u58eb", "\u88ab\u9a91\u5175\u514b"};
            // 54 lines give (54 - 1) / 6 + 1 = 9 kinds; this also overwrites pageCount, the field
            // the help screen pages with.
            this.pageCount = (lines.length - 1) / 6 + 1;
            // Out-of-range kinds wrap: 9 becomes 0 and -1 becomes 8.
            if (kind >= this.pageCount || kind < 0) {
                kind = (kind + this.pageCount) % this.pageCount;
            }

            int first = kind * 6;

            for(int i = 0; i < 6 && first + i < lines.length; ++i) {
                if (i == 0) {
                    // The first line of each block is red (0xFF0000) and the rest white
                    // (0xFFFFFF).
                    graphics.setColor(16711680);
                } else {
                    graphics.setColor(16777215);
                }

                graphics.drawString(lines[first + i], this.screen.width >>> 1, top + i * 17, 17);
            }

        }
    }

    /**
     * Draws the command bar, cursors and attack exchange for the player's turn by hero.state: 5
     * slides the three command icons open, 7 shows the bar straight after a move, 6 and 8 show
     * cursors, and 10 runs the exchange between the active unit and its target.
     */
    private void renderBattleCommands(Graphics graphics) {
        if (sealKey13 == SplashCanvas.codes[13]) {
            if (this.hero.canMove && this.hero.state == 5) {
                if (this.icons == null) {
                    this.icons = this.assets.loadImageArray("/icon");
                }

                if (this.icons != null) {
                    // The icons slide 6 pixels per frame and are fully open after 4 frames.
                    this.iconOffset += 6;
                    if (this.iconOffset >= 24) {
                        this.iconOffset = 24;
                    }

                    // icons[3] holds three 24-pixel command icons side by side: the left clip at
                    // 108 - iconOffset shows offset 0, the centre clip at 108 shows offset 24 and
                    // the right clip at 108 + iconOffset shows offset 48, so when open they fill x
                    // 84 to 155.
                    graphics.setClip(108 + this.iconOffset, 148, 24, 24);
                    graphics.drawImage(this.icons[3], 60 + this.iconOffset, 148, 0);
                    graphics.setClip(108 - this.iconOffset, 148, 24, 24);
                    graphics.drawImage(this.icons[3], 108 - this.iconOffset, 148, 0);
                    graphics.setClip(108, 148, 24, 24);
                    graphics.drawImage(this.icons[3], 84, 148, 0);
                    // Once open, the selected cell is redrawn from the row 24 pixels lower in the
                    // image by drawing it at y 124 instead of 148.
                    if (this.iconOffset >= 24) {
                        graphics.setClip(84 + this.commandIndex * 24, 148, 24, 24);
                        graphics.drawImage(this.icons[3], 84, 124, 0);
                    }
                }

                // A black 72 by 24 band centred above the icons carries the label for
                // commandIndex.
                switch(this.commandIndex) {
                    case 0:
                        graphics.setColor(0);
                        graphics.setClip((this.screen.width - 72) / 2, 124, 72, 24);
                        graphics.fillRect((this.screen.width - 72) / 2, 124, 72, 24);
                        GameResources.drawText(graphics, "\u79fb\u52a8", 16777215, Font.SIZE_SMALL, this.screen.width / 2, 126, 17);
                        break;
                    case 1:
                        graphics.setColor(0);
                        graphics.setClip((this.screen.width - 72) / 2, 124, 72, 24);
                        graphics.fillRect((this.screen.width - 72) / 2, 124, 72, 24);
                        GameResources.drawText(graphics, "\u653b\u51fb", 16777215, Font.SIZE_SMALL, this.screen.width / 2, 126, 17);
                        break;
                    case 2:
                        graphics.setColor(0);
                        graphics.setClip((this.screen.width - 72) / 2, 124, 72, 24);
                        graphics.fillRect((this.screen.width - 72) / 2, 124, 72, 24);
                        GameResources.drawText(graphics, "\u4f11\u606f", 16777215, Font.SIZE_SMALL, this.screen.width / 2, 126, 17);
                        break;
                }
            } else if (this.hero.canMove && this.hero.state == 7) {
                // After a move the bar appears fully open at once: its first cell comes from the
                // image row 48 pixels down (drawn at y 100), the other two from the top row, and
                // the selection is redrawn from the row 24 pixels down.
                if (this.icons != null) {
                    graphics.setClip(84, 148, 24, 24);
                    graphics.drawImage(this.icons[3], 84, 100, 0);
                    graphics.setClip(108, 148, 48, 24);
                    graphics.drawImage(this.icons[3], 84, 148, 0);
                    graphics.setClip(84 + this.commandIndex * 24, 148, 24, 24);
                    graphics.drawImage(this.icons[3], 84, 124, 0);
                }

                switch(this.commandIndex) {
                    case 0:
                        graphics.setColor(0);
                        graphics.setClip((this.screen.width - 72) / 2, 124, 72, 24);
                        graphics.fillRect((this.screen.width - 72) / 2, 124, 72, 24);
                        GameResources.drawText(graphics, "\u79fb\u52a8", 16777215, Font.SIZE_SMALL, this.screen.width / 2, 126, 17);
                        break;
                    case 1:
                        graphics.setColor(0);
                        graphics.setClip((this.screen.width - 72) / 2, 124, 72, 24);
                        graphics.fillRect((this.screen.width - 72) / 2, 124, 72, 24);
                        GameResources.drawText(graphics, "\u653b\u51fb", 16777215, Font.SIZE_SMALL, this.screen.width / 2, 126, 17);
                        break;
                    case 2:
                        graphics.setColor(0);
                        graphics.setClip((this.screen.width - 72) / 2, 124, 72, 24);
                        graphics.fillRect((this.screen.width - 72) / 2, 124, 72, 24);
                        GameResources.drawText(graphics, "\u4f11\u606f", 16777215, Font.SIZE_SMALL, this.screen.width / 2, 126, 17);
                        break;
                }
            } else if (this.hero.canMove && this.hero.state == 6) {
                if (this.icons != null) {
                    // The target cursor uses frames 2 and 3 of the 26-pixel strip in icons[1] (52
                    // or 78 pixels left), switching every four frames; cursor state 4 uses frames
                    // 0 and 1.
                    graphics.setClip(this.cursorCol * 20 - 3 + this.mapOffsetX, this.cursorRow * 20 - 3 + this.mapOffsetY, 26, 26);
                    graphics.drawImage(this.icons[1], this.cursorCol * 20 - 3 - 52 - this.animTick / 4 % 2 * 26 + this.mapOffsetX, this.cursorRow * 20 - 3 + this.mapOffsetY, 0);
                }
            } else if (this.hero.canMove && (this.hero.state == 8 || this.hero.state == 10)) {
                try {
                    Unit unit = (Unit)this.units.elementAt(this.activeUnitIndex);
                    if (this.icons != null) {
                        // In state 8 the target mark sits on the cursor cell.
                        if (this.hero.state == 8) {
                            graphics.setClip(this.cursorCol * 20 + this.mapOffsetX, this.cursorRow * 20 + this.mapOffsetY, 20, 20);
                            graphics.drawImage(this.icons[2], this.cursorCol * 20 + this.mapOffsetX, this.cursorRow * 20 + this.mapOffsetY, 0);
                        } else if (this.hero.state == 10) {
                            // In state 10 strikes alternate: unit.ready true means the unit is
                            // striking the soldier under the cursor, false means that soldier,
                            // target, is striking back at the unit.
                            try {
                                Soldier target = (Soldier)this.enemies.elementAt(unit.enemyIndex);
                                // Once attackHits reaches attackHitsTotal, the unit is finished
                                // for the turn, the hero returns to cursor state 4 and the
                                // exchange counters are cleared.
                                if (this.attackHits >= this.attackHitsTotal) {
                                    this.hero.state = 4;
                                    unit.done = true;
                                    unit.ready = true;
                                    this.attackAnimTick = 0;
                                    this.attackHits = 0;
                                    this.attackHitsTotal = 0;
                                } else if (unit.ready) {
                                    // The unit strikes the enemy under the cursor.
                                    graphics.setClip(this.cursorCol * 20 + this.mapOffsetX, this.cursorRow * 20 + this.mapOffsetY, 20, 20);
                                    graphics.drawImage(this.icons[2], this.cursorCol * 20 + this.mapOffsetX, this.cursorRow * 20 + this.mapOffsetY, 0);
                                    // The hit image loads on the first frame that needs it, then
                                    // moves through bloodOffsets rows 0 to 3 as attackAnimTick
                                    // goes from 0 to 12.
                                    if (this.bloodImage == null) {
                                        this.bloodImage = this.assets.loadPng("/Blood");
                                    } else {
                                        graphics.setClip(this.cursorCol * 20 + this.mapOffsetX, this.cursorRow * 20 + this.mapOffsetY, 20, 20);
                                        graphics.drawImage(this.bloodImage, this.cursorCol * 20 - this.bloodOffsets[this.attackAnimTick / 4][0] + this.mapOffsetX, this.cursorRow * 20 - this.bloodOffsets[this.attackAnimTick / 4][1] + this.mapOffsetY, 0);
                                    }

                                    // A strike takes 13 frames; damage lands on the thirteenth.
                                    if (this.attackAnimTick < 12) {
                                        ++this.attackAnimTick;
                                    } else {
                                        // The unit's damage is its cost, doubled when the exchange
                                        // has two strikes: with cost 20 and attackHitsTotal 2, a
                                        // target at 100 drops to 60.
                                        if (this.attackHitsTotal == 2) {
                                            target.hp -= unit.cost * 2;
                                        } else {
                                            target.hp -= unit.cost;
                                        }

                                        // A target at 0 or below is marked dead and moved, and the
                                        // exchange stops without a counter strike.
                                        if (target.hp <= 0) {
                                            this.hero.state = 4;
                                            unit.done = true;
                                            target.dead = true;
                                            target.moved = true;
                                            unit.ready = true;
                                            this.attackAnimTick = 0;
                                            this.attackHits = 0;
                                            this.attackHitsTotal = 0;
                                        } else {
                                            // A surviving target strikes back next.
                                            unit.ready = false;
                                            this.attackAnimTick = 0;
                                            ++this.attackHits;
                                        }
                                    }
                                } else {
                                    // The enemy strikes back at the unit.
                                    graphics.setClip(unit.col * 20 + this.mapOffsetX, unit.row * 20 + this.mapOffsetY, 20, 20);
                                    graphics.drawImage(this.icons[2], unit.col * 20 + this.mapOffsetX, unit.row * 20 + this.mapOffsetY, 0);
                                    if (this.bloodImage == null) {
                                        this.bloodImage = this.assets.loadPng("/Blood");
                                    } else {
                                        graphics.setClip(unit.col * 20 + this.mapOffsetX, unit.row * 20 + this.mapOffsetY, 20, 20);
                                        graphics.drawImage(this.bloodImage, unit.col * 20 - this.bloodOffsets[this.attackAnimTick / 4][0] + this.mapOffsetX, unit.row * 20 - this.bloodOffsets[this.attackAnimTick / 4][1] + this.mapOffsetY, 0);
                                    }

                                    if (this.attackAnimTick < 12) {
                                        ++this.attackAnimTick;
                                    } else {
                                        // The counter strike deals the target's attackPower: 18
                                        // takes a unit at 100 down to 82.
                                        unit.health -= target.attackPower;
                                        // A unit at 0 or below dies and the exchange ends there.
                                        if (unit.health <= 0) {
                                            this.hero.state = 4;
                                            unit.done = true;
                                            unit.dead = true;
                                            unit.ready = true;
                                            this.attackAnimTick = 0;
                                            this.attackHits = 0;
                                            this.attackHitsTotal = 0;
                                        } else {
                                            // A surviving unit gets the next strike; the count
                                            // check at the start of the next frame decides whether
                                            // it happens. With attackHitsTotal 3 the order is
                                            // unit, soldier, unit.
                                            unit.ready = true;
                                            this.attackAnimTick = 0;
                                            ++this.attackHits;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                System.out.println("\u4e3b\u89d2\u653b\u51fb\u51fa\u9519" + e);
                            }
                        }
                    }
                } catch (Exception e) {
                    System.out.println("\u753b\u653b\u51fb\u56fe\u6807\u51fa\u9519" + e);
                }
            }

        }
    }

    /**
     * Draws range tiles and moves pieces along paths. On the player's turn it works by hero.state:
     * 4 draws the blinking cursor at heroCol, heroRow; 6 the move range; 8 the attack range; 9
     * steps the active unit one path node per frame. On the enemy turn, enemyAI.state 6 shows the
     * soldier's move range and 8 its attack range.
     */
    private void renderCombatUnits(Graphics graphics) {
        if (sealKey10 == SplashCanvas.codes[10]) {
            // Range tile images load on first use.
            if (this.icons == null) {
                this.icons = this.assets.loadImageArray("/icon");
            }

            if (this.redTile == null) {
                this.redTile = this.assets.loadPng("/Red");
            }

            if (this.hero.canMove) {
                switch(this.hero.state) {
                    case 4:
                        if (this.icons != null) {
                            graphics.setClip(this.heroCol * 20 - 3 + this.mapOffsetX, this.heroRow * 20 - 3 + this.mapOffsetY, 26, 26);
                            // Frames 0 and 1 of the 26-pixel cursor strip alternate every four
                            // frames; the clip reaches 3 pixels past the tile on each side.
                            graphics.drawImage(this.icons[1], this.heroCol * 20 - 3 - this.animTick / 4 % 2 * 26 + this.mapOffsetX, this.heroRow * 20 - 3 + this.mapOffsetY, 0);
                        }
                        break;
                    case 6: {
                        Unit unit = (Unit)this.units.elementAt(this.activeUnitIndex);
                        int col = unit.col;
                        int row = unit.row;
                        // moveMask must be sized for unit.moveRange, 2 × moveRange + 1 cells a
                        // side, because drawRangeTiles places its cells around the unit with that
                        // range.
                        this.drawRangeTiles(graphics, unit.moveRange, row, col, this.moveMask);
                        break;
                    }
                    case 8: {
                        Unit unit = (Unit)this.units.elementAt(this.activeUnitIndex);
                        int col = unit.col;
                        int row = unit.row;

                        try {
                            // hero.pattern is the attack mask, sized for unit.attackRange in the
                            // same way.
                            this.drawRangeTiles(graphics, unit.attackRange, row, col, this.hero.pattern);
                        } catch (Exception e) {
                            System.out.println("\u753b\u4e3b\u89d2\u653b\u51fb\u9519\u8bef" + e);
                        }
                        break;
                    }
                    case 9:
                        try {
                            Unit unit = (Unit)this.units.elementAt(this.activeUnitIndex);
                            // When the path is used up the unit stops, the hero moves to the
                            // post-move bar (state 7) and the attack command is preselected.
                            if (this.pathIndex < 0) {
                                this.hero.state = 7;
                                this.commandIndex = 1;
                            } else {
                                try {
                                    // findPath left pathIndex at the unit's own cell, the last
                                    // node, and walking downwards reaches the destination at index
                                    // 0. A four-node route takes four frames, the first of which
                                    // sets the unit onto its own cell.
                                    PathNode node = (PathNode)this.pathList.elementAt(this.pathIndex);
                                    unit.col = node.col + this.pathOffsetX;
                                    unit.row = node.row + this.pathOffsetY;
                                    --this.pathIndex;
                                } catch (Exception e) {
                                    System.out.println("\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a" + e);
                                }
                            }
                        } catch (Exception e) {
                            System.out.println("\u9519\u4e86\u9519\u4e86\u9519\u4e86" + e);
                        }
                }

                // animTick advances only on the player's turn.
                ++this.animTick;
            } else {
                switch(this.enemyAI.state) {
                    case 6:
                        try {
                            // Dead soldiers get no range drawn.
                            if (!((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).dead) {
                                Soldier soldier = (Soldier)this.enemies.elementAt(this.activeEnemyIndex);
                                int col = soldier.col;
                                int row = soldier.row;
                                this.drawAttackTiles(graphics, soldier.reach, row, col, this.moveMask);
                            }
                        } catch (Exception e) {
                            System.out.println("\u753b\u654c\u4eba\u79fb\u52a8\u9519\u8bef" + e);
                            return;
                        }
                        break;
                    // Enemy state 7 draws nothing and skips the rest of the method.
                    case 7:
                        return;
                    case 8:
                        try {
                            // The attack range uses enemyAI.attackPattern with the soldier's
                            // attackRange, so the pattern must be 2 × attackRange + 1 cells a
                            // side.
                            if (!((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).dead) {
                                Soldier soldier = (Soldier)this.enemies.elementAt(this.activeEnemyIndex);
                                this.drawAttackTiles(graphics, soldier.attackRange, soldier.row, soldier.col, this.enemyAI.attackPattern);
                            }
                        } catch (Exception e) {
                            System.out.println("\u753b\u654c\u4eba\u653b\u51fb\u9519\u8bef" + e);
                        }
                }
            }

        }
    }

    /**
     * Draws the in-battle overlay while hero.selected is set: a 160 by 200 tiled box centred on
     * the screen, with contents chosen by choiceState and the menuCursor entry redrawn in red
     * (0xFF0000) over the yellow (0xFFFF00) list.
     */
    private void renderChoiceGrid(Graphics graphics) {
        if (sealKey8 == SplashCanvas.codes[8]) {
            if (this.hero.selected) {
                // Loads the frame tiles itself, since the start prompt releases the picker's
                // copies when the battle begins.
                if (this.backImages == null) {
                    Image[] images = new Image[9];
                    for (int i = 0; i < images.length; ++i) {
                        images[i] = this.assets.loadPng("/Back" + i);
                    }
                    this.backImages = images;
                }

                this.backgroundGrid = new int[][]{{0, 1, 1, 1, 1, 1, 1, 2}, {3, 4, 4, 4, 4, 4, 4, 5}, {3, 4, 4, 4, 4, 4, 4, 5}, {3, 4, 4, 4, 4, 4, 4, 5}, {3, 4, 4, 4, 4, 4, 4, 5}, {3, 4, 4, 4, 4, 4, 4, 5}, {3, 4, 4, 4, 4, 4, 4, 5}, {3, 4, 4, 4, 4, 4, 4, 5}, {3, 4, 4, 4, 4, 4, 4, 5}, {6, 7, 7, 7, 7, 7, 7, 8}};

                for(int i = 0; i < this.backgroundGrid.length; ++i) {
                    for(int j = 0; j < this.backgroundGrid[0].length; ++j) {
                        // Column j and row i of the grid land at x width / 2 - 80 + 20j and y
                        // height / 2 - 100 + 20i.
                        graphics.drawImage(this.backImages[this.backgroundGrid[i][j]], this.screen.width / 2 - 80 + j * 20, i * 20 + this.screen.height / 2 - 100, 0);
                    }
                }

                graphics.setFont(Font.getFont(0, 0, 8));
                if (this.choiceState == 0) {
                    graphics.setColor(16776960);
                    graphics.drawString("\u662f\u5426\u7ed3\u675f\u672c\u6b21\u56de\u5408", this.screen.width / 2, this.screen.height / 2 - 30, 33);
                    graphics.drawString("\u5173\u95ed/\u5f00\u542f\u6218\u6597\u52a8\u753b", this.screen.width / 2, this.screen.height / 2, 33);
                    graphics.drawString("\u67e5\u770b\u5175\u79cd\u5c5e\u6027", this.screen.width / 2, this.screen.height / 2 + 30, 33);
                    // The hint sits 3 pixels above the box's bottom edge: height / 2 - 100 + 10 ×
                    // 20 - 3 = height / 2 + 97.
                    graphics.drawString("\u53f3\u8f6f\u952e\u8fd4\u56de", this.screen.width / 2, this.screen.height / 2 - 100 + this.backgroundGrid.length * 20 - 3, 33);
                    graphics.setColor(16711680);
                    if (this.menuCursor == 0) {
                        graphics.drawString("\u662f\u5426\u7ed3\u675f\u672c\u6b21\u56de\u5408", this.screen.width / 2, this.screen.height / 2 - 30, 33);
                    } else if (this.menuCursor == 1) {
                        graphics.drawString("\u5173\u95ed/\u5f00\u542f\u6218\u6597\u52a8\u753b", this.screen.width / 2, this.screen.height / 2, 33);
                    } else if (this.menuCursor == 2) {
                        graphics.drawString("\u67e5\u770b\u5175\u79cd\u5c5e\u6027", this.screen.width / 2, this.screen.height / 2 + 30, 33);
                    }
                } else if (this.choiceState == 1) {
                    graphics.setColor(16776960);
                    graphics.drawString("\u7ed3\u675f\u672c\u6b21\u56de\u5408", this.screen.width / 2, this.screen.height / 2 - 30, 33);
                    graphics.drawString("\u662f", this.screen.width / 2, this.screen.height / 2, 33);
                    graphics.drawString("\u5426", this.screen.width / 2, this.screen.height / 2 + 30, 33);
                    graphics.setColor(16711680);
                    if (this.menuCursor == 0) {
                        graphics.drawString("\u662f", this.screen.width / 2, this.screen.height / 2, 33);
                    } else if (this.menuCursor == 1) {
                        graphics.drawString("\u5426", this.screen.width / 2, this.screen.height / 2 + 30, 33);
                    }
                } else if (this.choiceState == 2) {
                    graphics.setColor(16776960);
                    graphics.drawString("\u6218\u6597\u52a8\u753b", this.screen.width / 2, this.screen.height / 2 - 30, 33);
                    graphics.drawString("\u6253\u5f00", this.screen.width / 2, this.screen.height / 2, 33);
                    graphics.drawString("\u5173\u95ed", this.screen.width / 2, this.screen.height / 2 + 30, 33);
                    graphics.setColor(16711680);
                    if (this.menuCursor == 0) {
                        graphics.drawString("\u6253\u5f00", this.screen.width / 2, this.screen.height / 2, 33);
                    } else if (this.menuCursor == 1) {
                        graphics.drawString("\u5173\u95ed", this.screen.width / 2, this.screen.height / 2 + 30, 33);
                    }
                } else if (this.choiceState == 3) {
                    // Kind viewer: the top row shows four icons (kinds 0 to 3) from x width / 2 -
                    // 40 and the second row five (kinds 4 to 8) from width / 2 - 50, the second
                    // drawn 80 pixels further left so it starts at kind 4. menuCursor 5 puts the
                    // marker at width / 2 - 30 on the second row.
                    if (this.choiceImages == null) {
                        Image[] images;
                        (images = new Image[2])[0] = this.assets.loadPng("/ChoiceArms0");
                        images[1] = this.assets.loadPng("/ChoiceArms12");
                        this.choiceImages = images;
                    }

                    graphics.setClip(this.screen.width / 2 - 40, this.screen.height / 2 - 90, 80, 20);
                    graphics.drawImage(this.choiceImages[0], this.screen.width / 2 - 40, this.screen.height / 2 - 90, 0);
                    graphics.setClip(this.screen.width / 2 - 50, this.screen.height / 2 - 70, 100, 20);
                    graphics.drawImage(this.choiceImages[0], this.screen.width / 2 - 50 - 80, this.screen.height / 2 - 70, 0);
                    graphics.setClip(0, 0, this.screen.width, this.screen.height);
                    if (this.menuCursor <= 3) {
                        graphics.drawImage(this.choiceImages[1], this.screen.width / 2 - 40 + this.menuCursor * 20, this.screen.height / 2 - 90, 0);
                    } else {
                        graphics.drawImage(this.choiceImages[1], this.screen.width / 2 - 50 + (this.menuCursor - 4) * 20, this.screen.height / 2 - 70, 0);
                    }

                    graphics.setFont(Font.getFont(0, 0, 8));
                    // The description shown is for the kind under the cursor, starting 40 pixels
                    // above the centre.
                    this.renderUnitDescription(graphics, this.menuCursor, this.screen.height / 2 - 40);
                    graphics.setColor(16776960);
                    graphics.drawString("\u53f3\u8f6f\u952e\u8fd4\u56de", this.screen.width / 2, this.screen.height / 2 - 100 + this.backgroundGrid.length * 20 - 3, 33);
                }
            }

        }
    }

    /**
     * Scrolls the battle map one tile (20 pixels) at a time to keep a cell near the middle: a cell
     * left of the half-screen column scrolls the view back right while it is scrolled, and a cell
     * at or past it scrolls left while columns remain beyond the right edge; rows work the same
     * way. On a 240-pixel screen the half column is 6, so a cell at column 8 with offset 0 moves
     * the map 20 pixels left.
     */
    public final void keepCameraInView(int col, int row) {
        if (sealKey10 == SplashCanvas.codes[10]) {
            if (this.mapOffsetX < 0) {
                if (col + this.mapOffsetX / 20 < this.screen.width / 2 / 20) {
                    this.mapOffsetX += 20;
                    System.out.println("111111111eeeeeeeeee");
                }
            }

            // tiles[0].length is taken as the column count and tiles.length as the row count;
            // scrolling stops once the right or bottom edge of the map is on screen.
            if (-this.mapOffsetX / 20 < this.levelMap.tiles[0].length - this.screen.width / 20) {
                System.out.println("/////////aaaaaaaaa");
                if (this.mapOffsetX / 20 + col >= this.screen.width / 2 / 20) {
                    this.mapOffsetX -= 20;
                    System.out.println("111111111rrrrrrrr");
                }
            }

            if (this.mapOffsetY < 0) {
                if (row + this.mapOffsetY / 20 < this.screen.height / 2 / 20) {
                    this.mapOffsetY += 20;
                    System.out.println("111111111eeeeeeeeee");
                }
            }

            if (-this.mapOffsetY / 20 < this.levelMap.tiles.length - this.screen.height / 20) {
                System.out.println("/////////aaaaaaaaa");
                if (this.mapOffsetY / 20 + row >= this.screen.height / 2 / 20) {
                    this.mapOffsetY -= 20;
                    System.out.println("111111111rrrrrrrr");
                }
            }

        }
    }

    /**
     * Advances one tick for the states that move on their own: the logo timing, the intro and
     * title timers, the load wipe, the battle (state 13) and the battle scene (state 19). In
     * battle it keeps the camera on the active cell, hands the turn to the enemy when every unit
     * is finished, steps the enemy machine and then checks for a win or a loss.
     */
    public final void updateGame() {
        if (sealKey12 == SplashCanvas.codes[12]) {
            // previousState is frozen while paused, so resuming returns to the state before the
            // pause.
            if (this.gameState != 8) {
                this.previousState = this.gameState;
            }

            if (this.gameState == 3) {
                this.inBattleMode = false;
            }

            if (this.gameState == 13) {
                this.inBattleMode = true;
            }

            // Logo sequence: /logo0 shows for ticks 0 to 19 and /logo1 for 20 to 39, and at 40 the
            // music question (state 2) begins. The timer is set to 0 and then incremented below,
            // so state 2 starts with stateTimer 1.
            if (this.gameState == 0) {
                if (this.stateTimer < 20) {
                    if (this.stateTimer == 0) {
                        if (this.logoImage != null) {
                            this.logoImage = null;
                        }

                        if (this.logoImage == null) {
                            this.logoImage = this.assets.loadPng("/logo0");
                        }
                    }
                } else if (this.stateTimer < 40) {
                    if (this.stateTimer == 20) {
                        if (this.logoImage != null) {
                            this.logoImage = null;
                        }

                        if (this.logoImage == null) {
                            this.logoImage = this.assets.loadPng("/logo1");
                        }
                    }
                } else {
                    this.gameState = 2;
                    this.stateTimer = 0;
                    this.logoImage = null;
                    System.gc();
                }

                ++this.stateTimer;
            }

            // The intro's timer is advanced by render; after 80 the title follows, and the state 1
            // block below runs in the same call.
            if (this.gameState == 10) {
                if (this.introImages == null) {
                    this.introImages = this.assets.loadImageArray("/Cartoon");
                }

                if (this.stateTimer > 80) {
                    this.gameState = 1;
                    this.stateTimer = 0;
                }
            }

            // The title lasts 90 ticks before the main menu unless a key skips it.
            if (this.gameState == 1) {
                if (this.introImages == null) {
                    this.introImages = this.assets.loadImageArray("/Cartoon");
                }

                ++this.stateTimer;
                if (this.stateTimer > 90) {
                    this.stateTimer = 0;
                    this.gameState = 3;
                }
            }

            // The load wipe takes width / 10 ticks: 24 on a 240-pixel screen.
            if (this.gameState == 12) {
                this.loadWipeWidth += 10;
                if (this.loadWipeWidth >= this.screen.width) {
                    this.gameState = 16;
                    this.loadWipeWidth = 0;
                }
            }

            if (this.gameState == 13) {
                // The camera follows the hero cursor in state 4 and the target cursor in states 6
                // and 8.
                if (this.hero.canMove) {
                    if (this.hero.state == 4) {
                        this.keepCameraInView(this.heroCol, this.heroRow);
                    } else if (this.hero.state == 8 || this.hero.state == 6) {
                        this.keepCameraInView(this.cursorCol, this.cursorRow);
                    }
                }

                // The player's turn ends once every unit is dead or has acted.
                int unitsFinished = 1;

                for(int i = 0; i < this.units.size(); ++i) {
                    Unit unit = (Unit)this.units.elementAt(i);
                    if (!unit.dead && !unit.done) {
                        unitsFinished = 0;
                        break;
                    }
                }

                // With an empty roster the flag stays 1, so the turn passes to the enemy at once.
                if (unitsFinished != 0) {
                    this.hero.canMove = false;
                }

                // Enemy machine: 0 picks a soldier and plans its range, 6 waits and decides, 1
                // moves, 8 strikes a unit, 10 lowers levelMap.bottomValue, and 9 finishes that
                // soldier's turn.
                if (!this.hero.canMove) {
                    try {
                        Soldier enemyAI = this.enemyAI;
                        switch(enemyAI.state) {
                            case 0: {
                                // The first soldier that has neither moved nor died becomes
                                // active. If none is found, activeEnemyIndex keeps its old value
                                // and the state stays 0.
                                for(int i = 0; i < this.enemies.size(); ++i) {
                                    Soldier candidate = (Soldier)this.enemies.elementAt(i);
                                    if (!candidate.moved && !candidate.dead) {
                                        this.activeEnemyIndex = i;
                                        enemyAI.state = 6;
                                        break;
                                    }
                                }

                                Soldier soldier = (Soldier)this.enemies.elementAt(this.activeEnemyIndex);
                                if (!soldier.dead) {
                                    int[][] mask;
                                    // Each kind gets a fresh diamond mask of the cells within its
                                    // reach by row plus column distance: reach 4 gives 9 by 9,
                                    // reach 2 gives 5 by 5, reach 1 gives 3 by 3 and reach 3 gives
                                    // 7 by 7. A new array is built every time because
                                    // markAttackRange and planEnemyPath overwrite its cells.
                                    switch(soldier.shape) {
                                        case 0:
                                            mask = new int[][]{{0, 0, 0, 0, 1, 0, 0, 0, 0}, {0, 0, 0, 1, 1, 1, 0, 0, 0}, {0, 0, 1, 1, 1, 1, 1, 0, 0}, {0, 1, 1, 1, 1, 1, 1, 1, 0}, {1, 1, 1, 1, 1, 1, 1, 1, 1}, {0, 1, 1, 1, 1, 1, 1, 1, 0}, {0, 0, 1, 1, 1, 1, 1, 0, 0}, {0, 0, 0, 1, 1, 1, 0, 0, 0}, {0, 0, 0, 0, 1, 0, 0, 0, 0}};
                                            this.moveMask = mask;
                                            break;
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 7:
                                        case 8:
                                            mask = new int[][]{{0, 0, 1, 0, 0}, {0, 1, 1, 1, 0}, {1, 1, 1, 1, 1}, {0, 1, 1, 1, 0}, {0, 0, 1, 0, 0}};
                                            this.moveMask = mask;
                                            break;
                                        case 5:
                                            mask = new int[][]{{0, 1, 0}, {1, 1, 1}, {0, 1, 0}};
                                            this.moveMask = mask;
                                            break;
                                        case 6:
                                            mask = new int[][]{{0, 0, 0, 1, 0, 0, 0}, {0, 0, 1, 1, 1, 0, 0}, {0, 1, 1, 1, 1, 1, 0}, {1, 1, 1, 1, 1, 1, 1}, {0, 1, 1, 1, 1, 1, 0}, {0, 0, 1, 1, 1, 0, 0}, {0, 0, 0, 1, 0, 0, 0}};
                                            this.moveMask = mask;
                                    }

                                    try {
                                        // Marks occupied and closed cells first, so planEnemyPath
                                        // then only has to clear free cells the soldier cannot
                                        // reach by a path.
                                        this.markAttackRange(soldier.reach, soldier.row, soldier.col, this.moveMask);
                                    } catch (Exception e) {
                                        System.out.println("LookUpMoveRe\u51fa\u95192222222222222" + e);
                                    }

                                    this.planEnemyPath(soldier.reach, this.moveMask);
                                }

                                // The camera follows the soldier being planned.
                                this.keepCameraInView(soldier.col, soldier.row);
                                break;
                            }
                            case 1: {
                                Soldier soldier = (Soldier)this.enemies.elementAt(this.activeEnemyIndex);
                                if (!soldier.dead) {
                                    // With no direction the soldier walks the path findPath
                                    // prepared; with a direction it steps one cell per tick: 0 up,
                                    // 1 down, 2 left, 3 right.
                                    if (soldier.moveDirection == -1) {
                                        this.moveEnemyAlongPath(soldier);
                                    } else {
                                        switch(soldier.moveDirection) {
                                            case 0:
                                                // A step needs a cell free of both sides, walkable
                                                // and open, and must stay within reach of
                                                // moveFromRow and inside the map; otherwise
                                                // enemyAI.moveAway takes over.
                                                if (!enemyAI.hasSoldierAt(soldier.col, soldier.row - 1) && !this.hasUnitAt(soldier.col, soldier.row - 1) && this.levelMap.isWalkable(soldier.row - 1, soldier.col) && this.levelMap.isOpenCell(soldier.row - 1, soldier.col)) {
                                                    // row - 1 > 0 keeps the soldier off row 0.
                                                    if (soldier.row > soldier.moveFromRow - soldier.reach && soldier.row - 1 > 0) {
                                                        --soldier.row;
                                                    } else {
                                                        enemyAI.moveAway(soldier);
                                                    }
                                                } else {
                                                    enemyAI.moveAway(soldier);
                                                }
                                                break;
                                            case 1:
                                                if (!enemyAI.hasSoldierAt(soldier.col, soldier.row + 1) && !this.hasUnitAt(soldier.col, soldier.row + 1) && this.levelMap.isWalkable(soldier.row + 1, soldier.col)) {
                                                    // The lower bound is the screen height in tiles, 16
                                                    // on a 320-pixel screen.
                                                    if (soldier.row < soldier.reach + soldier.moveFromRow && soldier.row + 1 < this.screen.height / 20) {
                                                        ++soldier.row;
                                                    } else {
                                                        enemyAI.moveAway(soldier);
                                                    }
                                                } else {
                                                    enemyAI.moveAway(soldier);
                                                }
                                                break;
                                            case 2:
                                                if (!enemyAI.hasSoldierAt(soldier.col - 1, soldier.row) && !this.hasUnitAt(soldier.col - 1, soldier.row) && this.levelMap.isWalkable(soldier.row, soldier.col - 1) && this.levelMap.isOpenCell(soldier.row, soldier.col - 1)) {
                                                    // Left moves stop at reach columns from moveFromCol
                                                    // and keep the soldier off column 0.
                                                    if (soldier.col > soldier.moveFromCol - soldier.reach && soldier.col - 1 > 0) {
                                                        --soldier.col;
                                                    } else {
                                                        enemyAI.moveAway(soldier);
                                                    }
                                                } else {
                                                    enemyAI.moveAway(soldier);
                                                }
                                                break;
                                            case 3:
                                                if (!enemyAI.hasSoldierAt(soldier.col + 1, soldier.row) && !this.hasUnitAt(soldier.col + 1, soldier.row) && this.levelMap.isWalkable(soldier.row, soldier.col + 1) && this.levelMap.isOpenCell(soldier.row, soldier.col + 1)) {
                                                    // The right bound is the screen width in tiles, 12
                                                    // on a 240-pixel screen.
                                                    if (soldier.col < soldier.reach + soldier.moveFromCol && soldier.col + 1 < this.screen.width / 20) {
                                                        ++soldier.col;
                                                    } else {
                                                        enemyAI.moveAway(soldier);
                                                    }
                                                } else {
                                                    enemyAI.moveAway(soldier);
                                                }
                                        }
                                    }
                                }

                                this.keepCameraInView(soldier.col, soldier.row);
                                break;
                            }
                            case 6: {
                                Soldier soldier = (Soldier)this.enemies.elementAt(this.activeEnemyIndex);
                                if (!soldier.dead) {
                                    // A soldier waits five ticks before deciding: stepCount goes
                                    // from 1 to 5, and the sixth tick acts.
                                    if (soldier.stepCount < 5) {
                                        ++soldier.stepCount;
                                    } else if (soldier.moveDirection == -1) {
                                        // Decisions depend on the stage pair: 1 and 3, 2 and 4, or
                                        // 5 and 6.
                                        switch(this.stageIndex) {
                                            case 1:
                                            case 3:
                                                // On the listed cells (row 1 outside columns 4 to 7,
                                                // or row 2 within them) a soldier strikes whenever a
                                                // target is in range, whatever its hp; the same
                                                // cells heal in state 9.
                                                if ((((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).row == 1
                                                        && ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col != 4
                                                        && ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col != 5
                                                        && ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col != 6
                                                        && ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col != 7
                                                        || ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).row == 2
                                                        && (((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col == 4
                                                        || ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col == 5
                                                        || ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col == 6
                                                        || ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col == 7)) && enemyAI.hasTargetInRange(soldier)) {
                                                    enemyAI.strikeTarget(soldier);
                                                    break;
                                                }

                                                // Elsewhere a soldier attacks only while it has at
                                                // least half its maxHp. Example: with a maximum of
                                                // 100 it attacks at 50 or more.
                                                if (enemyAI.hasTargetInRange(soldier) && soldier.hp >= soldier.maxHp / 2) {
                                                    enemyAI.strikeTarget(soldier);
                                                    break;
                                                }

                                                // Otherwise the soldier heads upwards if that cell
                                                // is open, or ends its turn.
                                                if (this.levelMap.isOpenCell(soldier.row - 1, soldier.col)) {
                                                    soldier.moveDirection = 0;
                                                    enemyAI.state = 1;
                                                } else {
                                                    enemyAI.state = 9;
                                                }

                                                // The current cell becomes the origin that limits
                                                // the move to reach cells in each direction.
                                                soldier.moveFromCol = soldier.col;
                                                soldier.moveFromRow = soldier.row;
                                                soldier.stepCount = 0;
                                                break;
                                            case 2:
                                            case 4:
                                                // Stages 2 and 4: the soldier approaches while row +
                                                // attackRange is at most 14 and moves away
                                                // otherwise; on row 12 with range 2 it still
                                                // approaches, on row 13 it does not.
                                                if (soldier.row + soldier.attackRange <= 14) {
                                                    enemyAI.approachTarget(soldier);
                                                } else {
                                                    enemyAI.moveAway(soldier);
                                                }

                                                soldier.moveFromCol = soldier.col;
                                                soldier.moveFromRow = soldier.row;
                                                soldier.stepCount = 0;
                                                break;
                                            case 5:
                                            case 6:
                                                // Stages 5 and 6: on the listed cells the soldier
                                                // turns on the nearest target and strikes.
                                                if (((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).row == 1
                                                        && ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col != 4
                                                        && ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col != 5
                                                        && ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col != 6
                                                        && ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col != 7
                                                        || ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).row == 2
                                                        && (((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col == 4
                                                        || ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col == 5
                                                        || ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col == 6
                                                        || ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col == 7)) {
                                                    enemyAI.targetNearest(soldier);
                                                    enemyAI.strikeTarget(soldier);
                                                    break;
                                                }

                                                // Below half maxHp, with integer division, it
                                                // retreats instead: 39 of 80 retreats, 40 does not.
                                                if (soldier.hp < soldier.maxHp / 2) {
                                                    // Retreat towards the first reachable cell of the move mask.
                                                    int targetRow = 0;
                                                    int targetCol = 0;

                                                    // The row-major scan takes the first 1 in the mask,
                                                    // and setting i to 100 ends the outer loop too. With
                                                    // reach 2 and a first free cell at mask (0, 2), the
                                                    // target is two rows straight up.
                                                    for(int i = 0; i < this.moveMask.length; ++i) {
                                                        for(int j = 0; j < this.moveMask[0].length; ++j) {
                                                            if (this.moveMask[i][j] == 1) {
                                                                targetRow = soldier.row - soldier.reach + i;
                                                                targetCol = soldier.col - soldier.reach + j;
                                                                i = 100;
                                                                break;
                                                            }
                                                        }
                                                    }

                                                    // Mode 1 walks only through free cells. With a route
                                                    // longer than one node the soldier moves (state 1);
                                                    // otherwise the state stays 6 and, since stepCount
                                                    // is still 5, it decides again next tick.
                                                    this.findPath(targetRow, targetCol, soldier.row, soldier.col, soldier.reach, this.moveMask, 1);
                                                    if (this.pathList.size() > 1) {
                                                        enemyAI.state = 1;
                                                    }
                                                    break;
                                                }

                                                // A healthy soldier off the listed cells on stages 5
                                                // and 6 targets the nearest unit and strikes.
                                                enemyAI.targetNearest(soldier);
                                                enemyAI.strikeTarget(soldier);
                                                break;
                                        }
                                    }
                                }

                                this.keepCameraInView(soldier.col, soldier.row);
                                break;
                            }
                            case 8: {
                                Soldier soldier = (Soldier)this.enemies.elementAt(this.activeEnemyIndex);
                                Unit target;
                                // An attack needs both the soldier and its target alive; it then
                                // waits 20 ticks on its cooldown before striking.
                                if (!soldier.dead && !(target = (Unit)this.units.elementAt(soldier.targetIndex)).dead) {
                                    if (soldier.cooldown < 20) {
                                        ++soldier.cooldown;
                                    } else {
                                        enemyAI.setAttackRange(soldier, target, false);
                                        // fightAnimationEnabled chooses between the animated
                                        // strike (gameState 20, the panel sequence in render) and
                                        // the direct one (enemy state 12). It is switched from
                                        // choiceState 2 in handleKey.
                                        if (this.fightAnimationEnabled) {
                                            enemyAI.strikeEnemy(soldier, target);
                                            this.gameState = 20;
                                        } else {
                                            System.out.println("\u8fdb\u5165\u5173\u95ed\u52a8\u753b\u540e\u7684\u653b\u51fb\u72b6\u6001\u4e86");
                                            enemyAI.state = 12;
                                        }
                                    }
                                }

                                // The camera follows the attack target's cell.
                                this.keepCameraInView(enemyAI.targetCol, enemyAI.targetRow);
                                break;
                            }
                            case 9: {
                                if (!((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).dead) {
                                    // Standing on one of these cells heals a soldier 10 hp per
                                    // finished turn, capped at maxHp.
                                    if (((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).row == 1 && ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col != 4 && ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col != 5 && ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col != 6 && ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col != 7) {
                                        ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).hp += 10;
                                        // Example: 75 of 80 plus 10 is 85, cut back to 80.
                                        if (((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).hp >= ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).maxHp) {
                                            ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).hp = ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).maxHp;
                                        }
                                    } else if (((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).row == 2 && (((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col == 4 || ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col == 5 || ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col == 6 || ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col == 7)) {
                                        ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).hp += 10;
                                        if (((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).hp >= ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).maxHp) {
                                            ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).hp = ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).maxHp;
                                        }
                                    }
                                }

                                ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).targetIndex = -1;
                                this.enemies.elementAt(this.activeEnemyIndex);
                                ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).cooldown = 0;
                                ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).targetRow = 0;
                                ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).targetCol = 0;
                                ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).moveFromRow = 0;
                                ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).moveFromCol = 0;
                                ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).moveDirection = -1;
                                this.hero.resetTurn();
                                ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).moved = true;
                                // The machine returns to 0 to pick the next soldier; the per-turn
                                // fields cleared above leave this one ready for the next round.
                                enemyAI.state = 0;
                                // Once enemyAI.allFinished() holds, control returns to the player
                                // and the next enemy round starts again from index 0.
                                if (enemyAI.allFinished()) {
                                    this.hero.canMove = true;
                                    this.activeEnemyIndex = 0;
                                    enemyAI.resetAll();
                                    this.hero.update();
                                }

                                // The camera then moves to the soldier now at activeEnemyIndex.
                                this.keepCameraInView(((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).col, ((Soldier)this.enemies.elementAt(this.activeEnemyIndex)).row);
                                break;
                            }
                            case 10: {
                                Soldier soldier = (Soldier)this.enemies.elementAt(this.activeEnemyIndex);
                                // The strike on levelMap.bottomValue waits 20 ticks, then lowers
                                // it by the soldier's attackPower: 100 with attackPower 30 becomes
                                // 70. The soldier's turn then closes in state 9.
                                if (soldier.cooldown < 20) {
                                    ++soldier.cooldown;
                                } else {
                                    this.battleScene.enemyPhase = false;
                                    enemyAI.blocked = true;
                                    this.levelMap.bottomValue = this.levelMap.bottomValue - soldier.attackPower;
                                    enemyAI.state = 9;
                                }

                                this.keepCameraInView(soldier.col, soldier.row);
                                break;
                            }
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        System.out.println("EnemyAI\u9519\u8bef" + e);
                    }
                }

                // The battle is lost when hero.allDone() holds or bottomValue is 0 or less. It is
                // won when enemyAI.allDead() holds or topValue is 0 or less. Otherwise it goes
                // on. The check runs on every tick of state 13, after the enemy step.
                if (!this.hero.allDone() && this.levelMap.bottomValue > 0) {
                    if (!this.enemyAI.allDead() && this.levelMap.topValue > 0) {
                        return;
                    }

                    // Stages 1 to 5 lead to the win screen and the next stage, marking the
                    // attacked node as taken; winning stage 6 goes to the closing text instead.
                    if (this.stageIndex < 6) {
                        ++this.stageIndex;
                        this.gameState = 22;
                        this.stageNodes[this.attackStage][2] = 1;
                        this.releaseBattleAssets();
                        this.units.removeAllElements();
                        this.enemies.removeAllElements();
                        // Both map values return to their maximums and the battle lists are
                        // emptied, so the next loadBattleAssets starts from empty lists.
                        this.levelMap.bottomValue = this.levelMap.bottomMax;
                        this.levelMap.topValue = this.levelMap.topMax;
                        this.enemyAI.blocked = false;
                        this.hero.moved = false;
                    } else {
                        this.gameState = 11;
                        this.releaseBattleAssets();
                        this.units.removeAllElements();
                        this.enemies.removeAllElements();
                        this.levelMap.bottomValue = this.levelMap.bottomMax;
                        this.levelMap.topValue = this.levelMap.topMax;
                        this.enemyAI.blocked = false;
                        this.hero.moved = false;
                    }
                } else {
                    // A loss shows the defeat screen and marks the attacked node untaken;
                    // stageIndex stays the same, so the same battle can be fought again.
                    this.gameState = 23;
                    this.stageNodes[this.attackStage][2] = 0;
                    this.releaseBattleAssets();
                    this.units.removeAllElements();
                    this.enemies.removeAllElements();
                    this.levelMap.bottomValue = this.levelMap.bottomMax;
                    this.levelMap.topValue = this.levelMap.topMax;
                    this.enemyAI.blocked = false;
                    this.hero.moved = false;
                }
                // Every battle tick ends by returning here or above, so the state 19 step below
                // never runs in the same call.
                return;
            }

            if (this.gameState == 19) {
                this.battleScene.updateBattle();
            }

        }
    }

    /**
     * Enters pause (state 8) and stops the player only when it is running.
     * musicPlaying is left unchanged, so leaving pause restarts the music only if it was on.
     */
    public final void stopMusic() {
        if (sealKey11 == SplashCanvas.codes[11]) {
            this.gameState = 8;
            if (this.music.getState() == Player.STARTED) {
                try {
                    this.music.stop();
                } catch (Exception e) {
                    System.out.println("\u6302\u8d77\u7684\u65f6\u5019.\u5173\u95ed\u97f3\u4e50\u51fa\u9519! " + e);
                }
            }

        }
    }

    /**
     * True when a living unit stands on the cell; dead units do not block.
     */
    public final boolean hasUnitAt(int col, int row) {
        if (sealKey12 == SplashCanvas.codes[12]) {
            for(int i = 0; i < this.units.size(); ++i) {
                Unit unit = (Unit)this.units.elementAt(i);
                if (!unit.dead && col == unit.col && row == unit.row) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * True when any cell of moveMask is still 1, free and, after planEnemyPath, reachable; false
     * for a mask with no free cell.
     */
    public final boolean hasMoveCells() {
        if (sealKey13 == SplashCanvas.codes[13]) {
            for(int i = 0; i < this.moveMask.length; ++i) {
                for(int j = 0; j < this.moveMask[0].length; ++j) {
                    if (this.moveMask[i][j] == 1) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Marks the player's range: in each non-zero cell, a living unit gives 2, a soldier 3, a cell
     * isOpenCell rejects 4, and a cell that is not walkable or has a negative coordinate 0; other
     * cells keep their value.
     */
    public final void markReachable(int reach, int row, int col, int[][] moveMask) {
        if (sealKey13 == SplashCanvas.codes[13]) {
            for (int i = 0; i < moveMask.length; i++) {
                for (int j = 0; j < moveMask[0].length; j++) {
                    if (moveMask[i][j] != 0) {
                        // Cell (i, j) maps to map column col - reach + j and row row - reach + i;
                        // with reach 2 at column 5, j = 0 is column 3.
                        int targetCol = col - reach + j;
                        int targetRow = row - reach + i;
                        if (hasUnitAt(targetCol, targetRow)) {
                            moveMask[i][j] = 2;
                        } else if (enemyAI.hasSoldierAt(targetCol, targetRow)) {
                            moveMask[i][j] = 3;
                        } else if (!levelMap.isOpenCell(targetRow, targetCol)) {
                            moveMask[i][j] = 4;
                        } else if (!levelMap.isWalkable(targetRow, targetCol) || targetCol < 0 || targetRow < 0) {
                            moveMask[i][j] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks the enemy's range with the side codes swapped: a unit gives 3 and a soldier 2; a
     * walkable cell isOpenCell rejects gives 4; walkable, open cells with non-negative coordinates
     * keep their value; all others become 0.
     */
    public final void markAttackRange(int reach, int row, int col, int[][] moveMask) {
        if (sealKey12 == SplashCanvas.codes[12]) {
            for (int i = 0; i < moveMask.length; i++) {
                for (int j = 0; j < moveMask[0].length; j++) {
                    if (moveMask[i][j] != 0) {
                        int targetCol = col - reach + j;
                        int targetRow = row - reach + i;
                        if (hasUnitAt(targetCol, targetRow)) {
                            moveMask[i][j] = 3;
                        } else if (enemyAI.hasSoldierAt(targetCol, targetRow)) {
                            moveMask[i][j] = 2;
                        } else {
                            // isWalkable and isOpenCell take the row first, then the column.
                            if (levelMap.isWalkable(targetRow, targetCol)) {
                                if (!levelMap.isOpenCell(targetRow, targetCol)) {
                                    moveMask[i][j] = 4;
                                    continue;
                                }
                                if (targetCol >= 0 && targetRow >= 0) {
                                    continue;
                                }
                            }
                            moveMask[i][j] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears each free cell that cannot be reached from the mask centre: it searches from the cell
     * to the centre (moveRange, moveRange) through free cells only, and a one-node pathList means
     * no route. Cells are tried in row-major order and cleared cells stay cleared, which changes
     * nothing because an unreachable cell can never lie on another cell's route.
     */
    public final void planEnemyPath(int moveRange, int[][] moveMaskLocal) {
        if (sealKey11 == SplashCanvas.codes[11]) {
            for (int i = 0; i < moveMaskLocal.length; i++) {
                for (int j = 0; j < moveMaskLocal[0].length; j++) {
                    if (moveMaskLocal[i][j] != 0 && moveMaskLocal[i][j] != 2 &&
                        moveMaskLocal[i][j] != 3 && moveMaskLocal[i][j] != 4) {
                        // pathOffsetX and pathOffsetY are not set here, so the pathList left by
                        // these checks is not meant for walking.
                        searchPath(j, i, moveRange, moveRange, moveMaskLocal, 1);
                        if (pathList.size() <= 1) {
                            moveMaskLocal[i][j] = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds a route from (startRow, startCol) to (endRow, endCol) inside a mask centred on the
     * start. It stores the mask's map origin in pathOffsetX and pathOffsetY, converts the end cell
     * to mask coordinates, searches from there to the centre, and points pathIndex at the last
     * node, the start cell. Example: start column 7, range 2, end column 6 gives offset 5 and mask
     * column 1.
     */
    public final void findPath(int endRow, int endCol, int startRow, int startCol, int moveRange, int[][] moveMaskLocal, int pathMode) {
        if (sealKey13 == SplashCanvas.codes[13]) {
            pathOffsetX = startCol - moveRange;
            pathOffsetY = startRow - moveRange;
            searchPath(endCol - (startCol - moveRange), endRow - (startRow - moveRange), moveRange, moveRange, moveMaskLocal, pathMode);
            pathIndex = pathList.size() - 1;
        }
    }

    /**
     * Moves the soldier one path node per call, from pathIndex downwards, translating node cells
     * with pathOffsetX and pathOffsetY; when the path is used up enemyAI.moveAway takes over.
     */
    public final void moveEnemyAlongPath(Soldier soldier) {
        if (sealKey12 == SplashCanvas.codes[12]) {
            try {
                if (pathIndex < 0) {
                    enemyAI.moveAway(soldier);
                } else {
                    try {
                        PathNode node = (PathNode) pathList.elementAt(pathIndex);
                        soldier.col = node.col + pathOffsetX;
                        soldier.row = node.row + pathOffsetY;
                        --pathIndex;
                    } catch (Exception ex) {
                        System.out.println("enemy\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a\u554a" + ex);
                    }
                }
            } catch (Exception ex) {
                System.out.println("enemy\u9519\u4e86\u9519\u4e86\u9519\u4e86" + ex);
            }
        }
    }

    /**
     * Draws a mask around a centre cell: cells marked 1 get icons[0] and cells marked 3 or 4 the
     * red tile, each through its own 20 by 20 clip, while 0 and 2 stay plain. A range of 0 draws
     * nothing. Cell (i, j) goes to ((centerCol - range + j) × 20 + mapOffsetX, (centerRow - range
     * + i) × 20 + mapOffsetY).
     */
    private void drawRangeTiles(Graphics graphics, int range, int centerRow, int centerCol, int[][] tileMask) {
        if (sealKey9 == SplashCanvas.codes[9] && range != 0) {
            for (int i = 0; i < tileMask.length; i++) {
                for (int j = 0; j < tileMask[0].length; j++) {
                    if (tileMask[i][j] == 1) {
                        graphics.setClip((centerCol - range + j) * 20 + mapOffsetX,
                                          (centerRow - range + i) * 20 + mapOffsetY, 20, 20);
                        graphics.drawImage(icons[0],
                                           (centerCol - range + j) * 20 + mapOffsetX,
                                           (centerRow - range + i) * 20 + mapOffsetY, 0);
                    } else if (tileMask[i][j] == 3 || tileMask[i][j] == 4) {
                        graphics.setClip((centerCol - range + j) * 20 + mapOffsetX,
                                          (centerRow - range + i) * 20 + mapOffsetY, 20, 20);
                        graphics.drawImage(redTile,
                                           (centerCol - range + j) * 20 + mapOffsetX,
                                           (centerRow - range + i) * 20 + mapOffsetY, 0);
                    }
                }
            }
        }
    }

    /**
     * Same drawing as drawRangeTiles, used here for the enemy soldier's move and attack ranges.
     */
    private void drawAttackTiles(Graphics graphics, int range, int centerRow, int centerCol, int[][] tileMask) {
        if (sealKey11 == SplashCanvas.codes[11] && range != 0) {
            for (int i = 0; i < tileMask.length; i++) {
                for (int j = 0; j < tileMask[0].length; j++) {
                    if (tileMask[i][j] == 1) {
                        graphics.setClip((centerCol - range + j) * 20 + mapOffsetX,
                                          (centerRow - range + i) * 20 + mapOffsetY, 20, 20);
                        graphics.drawImage(icons[0],
                                           (centerCol - range + j) * 20 + mapOffsetX,
                                           (centerRow - range + i) * 20 + mapOffsetY, 0);
                    } else if (tileMask[i][j] == 3 || tileMask[i][j] == 4) {
                        graphics.setClip((centerCol - range + j) * 20 + mapOffsetX,
                                          (centerRow - range + i) * 20 + mapOffsetY, 20, 20);
                        graphics.drawImage(redTile,
                                           (centerCol - range + j) * 20 + mapOffsetX,
                                           (centerRow - range + i) * 20 + mapOffsetY, 0);
                    }
                }
            }
        }
    }

    /**
     * Puts the target cursor on the active unit's cell.
     */
    public final void syncCursorToUnit() {
        if (sealKey9 == SplashCanvas.codes[9]) {
            Unit unit = (Unit) units.elementAt(activeUnitIndex);
            cursorCol = unit.col;
            cursorRow = unit.row;
        }
    }

    // A* search from the goal cell back to the start cell over the given mask; the result is left in pathList.
    private void searchPath(int startCol, int startRow, int goalCol, int goalRow, int[][] moveMaskLocal, int pathMode) {
        // Steps cost 10 and the heuristic is the row plus column distance in cells to the start
        // cell, so it weighs far less than the cost. pathMode 1 passes only cells marked 1, and
        // pathMode 2 also passes cells marked 3.
        if (sealKey13 == SplashCanvas.codes[13]) {
            startNode = new PathNode(this);
            startNode.col = startCol;
            startNode.row = startRow;
            startNode.childCount = 0;

            goalNode = new PathNode(this);
            goalNode.col = goalCol;
            goalNode.row = goalRow;
            goalNode.cost = 0;
            // Example: start (1, 0) and goal (2, 2) give a heuristic of 1 + 2 = 3.
            goalNode.heuristic = Math.abs(startNode.col - goalNode.col) + Math.abs(startNode.row - goalNode.row);
            goalNode.total = goalNode.cost + goalNode.heuristic;

            openList = new Vector();
            closedList = new Vector();
            pathList = new Vector();

            openList.addElement(goalNode);

            while (true) {
                if (!openList.isEmpty()) {
                    // Linear scan for the lowest total; on ties the earlier node stays.
                    currentNode = (PathNode)openList.elementAt(0);
                    for (int i = 1; i < openList.size(); i++) {
                        PathNode node = (PathNode)openList.elementAt(i);
                        if (currentNode.total > node.total) {
                            currentNode = node;
                        }
                    }
                }

                // Reaching the start cell succeeds; startNode is replaced by the node actually
                // found so its parent chain leads back to goalNode.
                if (currentNode.col == startNode.col && currentNode.row == startNode.row) {
                    startNode = findNode(openList, startNode.col, startNode.row);
                    break;
                }
                // An empty open list ends the search with startNode still the fresh node, so
                // pathList will hold only that one node.
                if (openList.isEmpty()) {
                    break;
                }

                openList.removeElement(currentNode);
                closedList.addElement(currentNode);

                // Neighbours are tried right, up, left, down.
                for (int dir = 0; dir < 4; dir++) {
                    int newCol = 0;
                    int newRow = 0;
                    int newCost = 0;

                    switch (dir) {
                        case 0:
                            newCol = currentNode.col + 1;
                            newRow = currentNode.row;
                            newCost = currentNode.cost + 10;
                            break;
                        case 1:
                            newCol = currentNode.col;
                            newRow = currentNode.row - 1;
                            newCost = currentNode.cost + 10;
                            break;
                        case 2:
                            newCol = currentNode.col - 1;
                            newRow = currentNode.row;
                            newCost = currentNode.cost + 10;
                            break;
                        case 3:
                            newCol = currentNode.col;
                            newRow = currentNode.row + 1;
                            newCost = currentNode.cost + 10;
                            break;
                    }

                    if (pathMode == 1) {
                        if (!(newCol >= 0 && newCol < moveMaskLocal[0].length &&
                               newRow >= 0 && newRow < moveMaskLocal.length &&
                               moveMaskLocal[newRow][newCol] == 1)) {
                            continue;
                        }
                    } else if (pathMode == 2) {
                        if (!(newCol >= 0 && newCol < moveMaskLocal[0].length &&
                               newRow >= 0 && newRow < moveMaskLocal.length &&
                               (moveMaskLocal[newRow][newCol] == 1 ||
                               moveMaskLocal[newRow][newCol] == 3))) {
                            continue;
                        }
                    }

                    PathNode existing = null;
                    // A neighbour already open is recorded as a child; if this route is cheaper it
                    // is re-parented and its total updated.
                    if ((existing = findNode(openList, newCol, newRow)) != null) {
                        currentNode.children[currentNode.childCount++] = existing;
                        if (newCost < existing.cost) {
                            existing.parent = currentNode;
                            existing.cost = newCost;
                            existing.total = newCost + existing.heuristic;
                        }
                    } else if ((existing = findNode(closedList, newCol, newRow)) != null) {
                        currentNode.children[currentNode.childCount++] = existing;
                        if (newCost < existing.cost) {
                            existing.parent = currentNode;
                            existing.cost = newCost;
                            existing.total = newCost + existing.heuristic;
                            relaxChildren(existing);
                        }
                    } else {
                        // A new cell is added to openList; each node is expanded once, so it
                        // records at most four children.
                        PathNode newNode = new PathNode(this, newCol, newRow);
                        newNode.parent = currentNode;
                        newNode.cost = newCost;
                        newNode.heuristic = Math.abs(startNode.col - newCol) + Math.abs(startNode.row - newRow);
                        newNode.total = newNode.cost + newNode.heuristic;

                        openList.addElement(newNode);
                        currentNode.children[currentNode.childCount++] = newNode;
                    }
                }
            }

            // Following parents from startNode fills pathList from the searched-for cell back to
            // goalNode.
            for (PathNode node = startNode; node != null; node = node.parent) {
                pathList.addElement(node);
            }
        }
    }

    /**
     * Re-parents each direct child of parent whose cost is more than parent's cost plus one step
     * of 10, and recomputes that child's total; grandchildren are not revisited.
     */
    private static void relaxChildren(PathNode parent) {
        if (sealKey10 == SplashCanvas.codes[10]) {
            int parentCost = parent.cost;
            int childCount = parent.childCount;
            PathNode child = null;

            for (int i = 0; i < childCount; i++) {
                child = parent.children[i];
                if (parentCost + 10 < child.cost) {
                    child.cost = parentCost + 1;
                    child.total = child.cost + child.heuristic;
                    child.parent = parent;
                }
            }
        }
    }

    /**
     * Linear search of a node list for a cell; null when no node matches.
     */
    private static PathNode findNode(Vector nodeList, int col, int row) {
        if (sealKey8 == SplashCanvas.codes[8]) {
            for (int i = 0; i < nodeList.size(); i++) {
                PathNode node = (PathNode)nodeList.elementAt(i);
                if (node.col == col && node.row == row) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Handles one key code for the current gameState. Menu screens use -1 and -2 to move, -5 to
     * confirm and -6 and -7 for their two corner choices; in battle and on the map, -1 to -5 are
     * paired with KEY_NUM2, KEY_NUM8, KEY_NUM4, KEY_NUM6 and KEY_NUM5.
     */
    public final void handleKey(int key) {
        if (sealKey11 != SplashCanvas.codes[11]) {
            return;
        }

        switch (gameState) {
            case 0:
                break;

            // Any key skips the title to the main menu and releases the intro images.
            case 1:
                stateTimer = 0;
                gameState = 3;
                if (introImages != null) {
                    introImages = null;
                }
                break;

            case 2:
                switch (key) {
                    // State 2 is the music question: -7 leaves music off, -6 turns it on, and both
                    // go on to the intro (state 10).
                    case -7:
                        if (music.getState() == Player.STARTED) {
                            try {
                                music.stop();
                            } catch (Exception e) {
                                System.out.println("\u63d0\u793a\u662f\u5426\u5f00\u542f\u97f3\u4e50\u7684\u65f6\u5019. \u9009\u62e9\u4e0d\u5f00\u542f. \u51fa\u9519! " + e);
                            }
                        }
                        musicPlaying = false;
                        gameState = 10;
                        break;
                    case -6:
                        if (music.getState() != Player.STARTED) {
                            try {
                                music.start();
                            } catch (Exception e) {
                                System.out.println("\u63d0\u793a\u662f\u5426\u5f00\u542f\u97f3\u4e50\u7684\u65f6\u5019. \u9009\u62e9\u5f00\u542f. \u51fa\u9519! " + e);
                            }
                        }
                        musicPlaying = true;
                        gameState = 10;
                        break;
                }
                break;

            case 3:
                switch (key) {
                    // Moving is ignored while the menu is still unrolling, and the selection wraps
                    // between 0 and 5.
                    case -1:
                        if (menuSelection > 0) {
                            if (menuRevealHeight >= 120) menuSelection--;
                        } else if (menuRevealHeight >= 120) {
                            menuSelection = 5;
                        }
                        break;
                    case -2:
                        if (menuSelection < 5) {
                            if (menuRevealHeight >= 120) menuSelection++;
                        } else if (menuRevealHeight >= 120) {
                            menuSelection = 0;
                        }
                        break;
                    case -5:
                        if (menuRevealHeight >= 120) {
                            switch (menuSelection) {
                                case 0:
                                    // New game: back to stage 1 through the load screen, which
                                    // clears progress.
                                    stageIndex = 1;
                                    gameState = 12;
                                    break;
                                case 1: {
                                    // Load game: record 1 of the store "aaa" holds ten ints in
                                    // this order: the seven node statuses, selectedStage,
                                    // attackStage and stageIndex.
                                    RecordStore store = null;
                                    try {
                                        store = RecordStore.openRecordStore("aaa", true);
                                    } catch (Exception e) {
                                        System.out.println("open error = " + e);
                                    }
                                    try {
                                        // An empty store leads to the no-save screen (53); a read
                                        // error is printed and the menu stays.
                                        if (store.getNumRecords() > 0) {
                                            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
                                            DataInputStream dis = new DataInputStream(bais);
                                            this.stageNodes[0][2] = dis.readInt();
                                            this.stageNodes[1][2] = dis.readInt();
                                            this.stageNodes[2][2] = dis.readInt();
                                            this.stageNodes[3][2] = dis.readInt();
                                            this.stageNodes[4][2] = dis.readInt();
                                            this.stageNodes[5][2] = dis.readInt();
                                            this.stageNodes[6][2] = dis.readInt();
                                            this.selectedStage = dis.readInt();
                                            this.attackStage = dis.readInt();
                                            this.stageIndex = dis.readInt();

                                            // The streams and store are closed before the map
                                            // opens.
                                            bais.close();
                                            dis.close();
                                            store.closeRecordStore();
                                            System.gc();

                                            this.gameState = 16;
                                        } else {
                                            store.closeRecordStore();
                                            this.gameState = 53;
                                        }
                                    } catch (Exception e) {
                                        System.out.println("read error = " + e);
                                        try {
                                            store.closeRecordStore();
                                        } catch (Exception e1) {
                                            System.out.println("ssssssssss");
                                        }
                                    }
                                    break;
                                }
                                case 2:
                                    gameState = 4;
                                    break;
                                case 3:
                                    gameState = 5;
                                    break;
                                case 4:
                                    gameState = 6;
                                    break;
                                case 5:
                                    gameState = 7;
                                    break;
                            }
                            // Any confirmed entry resets the selection and restarts the reveal.
                            menuSelection = 0;
                            menuRevealHeight = 0;
                        }
                        break;
                }
                break;

            case 4:
                switch (key) {
                    case -6:
                        // Either answer returns to the in-battle menu when a battle is running and
                        // to the main menu otherwise; -6 starts the music and -7 stops it, and
                        // musicPlaying records the choice.
                        if (inBattleMode) {
                            gameState = 9;
                        } else {
                            gameState = 3;
                        }
                        if (music.getState() != Player.STARTED) {
                            try {
                                music.start();
                            } catch (Exception e) {
                                System.out.println("\u5f00\u542f\u97f3\u4e50\u51fa\u9519\uff01\uff01\uff01\uff01\uff01");
                            }
                        }
                        musicPlaying = true;
                        break;
                    case -7:
                        if (inBattleMode) {
                            gameState = 9;
                        } else {
                            gameState = 3;
                        }
                        if (music.getState() == Player.STARTED) {
                            try {
                                music.stop();
                            } catch (Exception e) {
                                System.out.println("\u5173\u95ed\u97f3\u4e50\u51fa\u9519\uff01\uff01\uff01");
                            }
                        }
                        musicPlaying = false;
                        break;
                }
                break;

            case 5:
                switch (key) {
                    case -7:
                        if (inBattleMode) {
                            gameState = 9;
                        } else {
                            gameState = 3;
                        }
                        break;
                    case -6:
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        // Left and right page through the help without wrapping, using the
                        // pageCount set when the help was drawn.
                        if (pageIndex > 0) pageIndex--;
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        if (pageIndex < pageCount - 1) pageIndex++;
                        break;
                }

                break;

            case 6:
                switch (key) {
                    case -7:
                        if (inBattleMode) {
                            gameState = 9;
                        } else {
                            gameState = 3;
                        }
                        break;
                }
                break;

            case 7:
                break;

            case 8:
                // Only -7 leaves pause, restoring previousState and restarting the music if it had
                // been on.
                switch (key) {
                    case -7:
                        gameState = previousState;
                        if (musicPlaying && music.getState() != Player.STARTED) {
                            try {
                                music.start();
                            } catch (Exception e) {
                                System.out.println("\u6682\u505c\u6062\u590d\u540e.\u5f00\u542f\u97f3\u4e50\u51fa\u9519.! " + e);
                            }
                        }
                        break;
                }
                break;

            case 9:
                // Same movement as the main menu, gated on the menu having unrolled to 115.
                switch (key) {
                    case -1:
                        if (menuSelection > 0) {
                            if (scrollOffset >= 115) menuSelection--;
                        } else if (scrollOffset >= 115) {
                            menuSelection = 5;
                        }
                        break;
                    case -2:
                        if (menuSelection < 5) {
                            if (scrollOffset >= 115) menuSelection++;
                        } else if (scrollOffset >= 115) {
                            menuSelection = 0;
                        }
                        break;
                    case -5:
                        if (scrollOffset >= 115) {
                            switch (menuSelection) {
                                // 0 returns to the battle, 1 to the main menu, and 2 to 5 open the
                                // music, help, about and exit screens.
                                case 0:
                                    gameState = 13;
                                    break;
                                case 1:
                                    gameState = 3;
                                    break;
                                case 2:
                                    gameState = 4;
                                    break;
                                case 3:
                                    gameState = 5;
                                    break;
                                case 4:
                                    gameState = 6;
                                    break;
                                case 5:
                                    gameState = 7;
                                    break;
                            }
                            menuSelection = 0;
                            scrollOffset = 0;
                        }
                        break;
                }
                break;

            case 10:
                // Any key skips the intro to the title; updateGame reloads the images the title
                // needs.
                gameState = 1;
                stateTimer = 0;
                if (introImages != null) {
                    introImages = null;
                    System.gc();
                }
                break;

            case 11:
                break;

            case 12:
                break;

            case 13:
                switch (key) {
                    case -7:
                        // -7 pauses when no overlay is open and it is the enemy's turn; with the
                        // overlay on its top page or kind viewer it closes the overlay instead.
                        if (!hero.selected && !hero.canMove) {
                            gameState = 8;
                            break;
                        }
                        if (choiceState == 0 || choiceState == 3) {
                            hero.selected = false;
                            choiceState = 0;
                            menuCursor = 0;
                        }
                        break;
                    case -6:
                        // -6 opens the in-battle menu unless the overlay is open.
                        if (!hero.selected) {
                            gameState = 9;
                        }
                        break;
                    case -3: case Canvas.KEY_NUM4:
                        // In the kind viewer left and right move through kinds 0 to 8 with
                        // wrapping; up and down move within the list pages.
                        if (hero.selected && choiceState == 3) {
                            menuCursor--;
                            if (menuCursor < 0) {
                                menuCursor = 8;
                            }
                        }
                        break;
                    case -1: case Canvas.KEY_NUM2:
                        if (hero.selected) {
                            if (choiceState == 0) {
                                menuCursor--;
                                if (menuCursor < 0) {
                                    menuCursor = 2;
                                }
                            } else if (choiceState == 1 || choiceState == 2) {
                                menuCursor--;
                                if (menuCursor < 0) {
                                    menuCursor = 1;
                                }
                            }
                        }
                        break;
                    case -2: case Canvas.KEY_NUM8:
                        if (hero.selected) {
                            if (choiceState == 0) {
                                menuCursor++;
                                if (menuCursor > 2) {
                                    menuCursor = 0;
                                }
                            } else if (choiceState == 1 || choiceState == 2) {
                                menuCursor++;
                                if (menuCursor > 1) {
                                    menuCursor = 0;
                                }
                            }
                        }
                        break;
                    case -5: case Canvas.KEY_NUM5:
                        if (hero.selected) {
                            // Confirm on the top page opens page 1, 2 or 3 with the cursor at 0.
                            if (choiceState == 0) {
                                switch (menuCursor) {
                                    case 0:
                                        choiceState = 1;
                                        menuCursor = 0;
                                        break;
                                    case 1:
                                        choiceState = 2;
                                        menuCursor = 0;
                                        break;
                                    case 2:
                                        choiceState = 3;
                                        menuCursor = 0;
                                        break;
                                }
                            } else if (choiceState == 1) {
                                switch (menuCursor) {
                                    case 0:
                                        // Answer 0 ends the turn; answer 1 only closes the
                                        // overlay.
                                        choiceState = 0;
                                        menuCursor = 0;
                                        // Ending the turn heals idle units standing on rows 14 and 15.
                                        for (int i = 0; i < this.units.size(); i++) {
                                            Unit unit = (Unit)this.units.elementAt(i);
                                            if ((unit.row == 14 || unit.row == 15) && !unit.done) {
                                                unit.health += 10;
                                                // Healing is capped at maxHealth, which the army
                                                // table sets to the unit's starting health.
                                                if (unit.health >= unit.maxHealth) {
                                                    unit.health = unit.maxHealth;
                                                }
                                            }
                                            unit.done = true;
                                        }
                                        // Clearing canMove hands the next updateGame call to the
                                        // enemy machine.
                                        hero.canMove = false;
                                        hero.selected = false;
                                        break;
                                    case 1:
                                        choiceState = 0;
                                        menuCursor = 0;
                                        hero.selected = false;
                                        break;
                                }
                            } else if (choiceState == 2) {
                                // Answer 0 turns fight animations on and 1 off; either way the
                                // overlay closes.
                                switch (menuCursor) {
                                    case 0:
                                        fightAnimationEnabled = true;
                                        choiceState = 0;
                                        menuCursor = 0;
                                        break;
                                    case 1:
                                        fightAnimationEnabled = false;
                                        choiceState = 0;
                                        menuCursor = 0;
                                        break;
                                }
                                choiceState = 0;
                                menuCursor = 0;
                                hero.selected = false;
                            } else if (choiceState == 3) {
                                choiceState = 0;
                                menuCursor = 0;
                                hero.selected = false;
                            }
                        }
                        break;
                    case -4: case Canvas.KEY_NUM6:
                        if (hero.selected && choiceState == 3) {
                            menuCursor++;
                            if (menuCursor > 8) {
                                menuCursor = 0;
                            }
                        }
                        break;
                }

                // Every battle key, including the ones the overlay used, is also passed to
                // hero.handleKey.
                try {
                    hero.handleKey(key);
                } catch (Exception e) {
                    System.out.println("\u4e3b\u89d2\u6309\u952e\u9519\u8bef" + e);
                }
                break;

            case 14:
                break;

            case 15:
                break;

            case 16:
                switch (key) {
                    case -5: case Canvas.KEY_NUM5:
                        // Confirming an untaken node takes it (status 1), which switches the map
                        // to choosing a target.
                        if (stageNodes[selectedStage][2] == 0) {
                            switch (selectedStage) {
                                case 0:
                                    stageNodes[0][2] = 1;
                                    break;
                                case 1:
                                    stageNodes[1][2] = 1;
                                    break;
                                case 2:
                                    stageNodes[2][2] = 1;
                                    break;
                                case 3:
                                    stageNodes[3][2] = 1;
                                    break;
                                case 4:
                                    stageNodes[4][2] = 1;
                                    break;
                                case 5:
                                    stageNodes[5][2] = 1;
                                    break;
                                case 6:
                                    stageNodes[6][2] = 1;
                                    break;
                            }
                        } else if (stageNodes[selectedStage][2] == 1) {
                            if (selectedStage == attackStage) {
                                return;
                            }
                            if (stageNodes[attackStage][2] == 1) {
                                return;
                            }
                            gameState = 17;
                            if (mapImages != null) {
                                mapImages = null;
                            }
                        }
                        break;
                    case -4: case Canvas.KEY_NUM6:
                        // Left and right move selectedStage until it is taken and attackStage
                        // after, wrapping over the seven nodes.
                        if (stageNodes[selectedStage][2] == 0) {
                            if (selectedStage < 6) {
                                selectedStage++;
                            } else {
                                selectedStage = 0;
                            }
                        } else if (attackStage < 6) {
                            attackStage++;
                        } else {
                            attackStage = 0;
                        }
                        break;
                    case -3: case Canvas.KEY_NUM4:
                        if (stageNodes[selectedStage][2] == 0) {
                            if (selectedStage > 0) {
                                selectedStage--;
                            } else {
                                selectedStage = 6;
                            }
                        } else if (attackStage > 0) {
                            attackStage--;
                        } else {
                            attackStage = 6;
                        }
                        break;
                }
                break;

            case 17:
                switch (key) {
                    case -4: case Canvas.KEY_NUM6:
                        // Left and right step through all 14 positions with wrapping.
                        if (armSelection < 13) {
                            armSelection++;
                        } else {
                            armSelection = 0;
                        }
                        break;
                    case -3: case Canvas.KEY_NUM4:
                        if (armSelection > 0) {
                            armSelection--;
                        } else {
                            armSelection = 13;
                        }
                        break;
                    // Down moves one grid row (+3), from the bottom row to the roster (7 to 9) and
                    // from the roster back to 0.
                    case -2: case Canvas.KEY_NUM8:
                        if (armSelection < 9) {
                            if (armSelection < 6) {
                                armSelection += 3;
                            } else {
                                armSelection = 9;
                            }
                        } else {
                            armSelection = 0;
                        }
                        break;
                    // Up moves one grid row (-3), from the top row to the roster (1 to 9) and from
                    // the roster to 0.
                    case -1: case Canvas.KEY_NUM2:
                        if (armSelection > 2) {
                            if (armSelection < 9) {
                                armSelection -= 3;
                            } else {
                                armSelection = 0;
                            }
                        } else {
                            armSelection = 9;
                        }
                        break;
                    case -5: case Canvas.KEY_NUM5:
                        // On a roster slot confirm removes that unit if it exists, and later units
                        // move up one slot.
                        switch (armSelection) {
                            case 9:
                                if (units.size() >= 1) {
                                    units.removeElementAt(0);
                                }
                                break;
                            case 10:
                                if (units.size() >= 2) {
                                    units.removeElementAt(1);
                                }
                                break;
                            case 11:
                                if (units.size() >= 3) {
                                    units.removeElementAt(2);
                                }
                                break;
                            case 12:
                                if (units.size() >= 4) {
                                    units.removeElementAt(3);
                                }
                                break;
                            case 13:
                                if (units.size() >= 5) {
                                    units.removeElementAt(4);
                                }
                                break;
                        }

                        // On a grid kind, confirm adds a unit of that kind while the roster has
                        // room; with five units it sets battleReady and opens the start prompt. A
                        // removal always leaves fewer than five, so it never starts the battle.
                        if (units.size() < 5 && armSelection <= 8) {
                            Unit newUnit = new Unit(this);
                            switch (armSelection) {
                                case 0:
                                    // These stats match the soldier table in loadBattleAssets kind
                                    // for kind. health and maxHealth take the soldier's hp and
                                    // maxHp, cost its attackPower, moveRange its reach, and
                                    // attackRange its attackRange.
                                    newUnit.health = 100;
                                    newUnit.maxHealth = 100;
                                    newUnit.cost = 20;
                                    newUnit.moveRange = 4;
                                    newUnit.extra = 0;
                                    newUnit.attackRange = 1;
                                    newUnit.done = false;
                                    newUnit.acted = false;
                                    break;
                                case 1:
                                    newUnit.health = 100;
                                    newUnit.maxHealth = 100;
                                    newUnit.cost = 22;
                                    newUnit.moveRange = 2;
                                    newUnit.extra = 0;
                                    newUnit.attackRange = 1;
                                    newUnit.done = false;
                                    newUnit.acted = false;
                                    break;
                                case 2:
                                    newUnit.health = 100;
                                    newUnit.maxHealth = 100;
                                    newUnit.cost = 20;
                                    newUnit.moveRange = 2;
                                    newUnit.extra = 0;
                                    newUnit.attackRange = 2;
                                    newUnit.done = false;
                                    newUnit.acted = false;
                                    break;
                                case 3:
                                    newUnit.health = 140;
                                    newUnit.maxHealth = 140;
                                    newUnit.cost = 18;
                                    newUnit.moveRange = 2;
                                    newUnit.extra = 0;
                                    newUnit.attackRange = 1;
                                    newUnit.done = false;
                                    newUnit.acted = false;
                                    break;
                                case 4:
                                    newUnit.health = 100;
                                    newUnit.maxHealth = 100;
                                    newUnit.cost = 18;
                                    newUnit.moveRange = 2;
                                    newUnit.extra = 0;
                                    newUnit.attackRange = 3;
                                    newUnit.done = false;
                                    newUnit.acted = false;
                                    break;
                                case 5:
                                    newUnit.health = 100;
                                    newUnit.maxHealth = 100;
                                    newUnit.cost = 30;
                                    newUnit.moveRange = 1;
                                    newUnit.extra = 0;
                                    newUnit.attackRange = 2;
                                    newUnit.done = false;
                                    newUnit.acted = false;
                                    break;
                                case 6:
                                    newUnit.health = 80;
                                    newUnit.maxHealth = 80;
                                    newUnit.cost = 26;
                                    newUnit.moveRange = 3;
                                    newUnit.extra = 0;
                                    newUnit.attackRange = 1;
                                    newUnit.done = false;
                                    newUnit.acted = false;
                                    break;
                                case 7:
                                    newUnit.health = 100;
                                    newUnit.maxHealth = 100;
                                    newUnit.cost = 14;
                                    newUnit.moveRange = 2;
                                    newUnit.extra = 0;
                                    newUnit.attackRange = 2;
                                    newUnit.done = false;
                                    newUnit.acted = false;
                                    break;
                                case 8:
                                    newUnit.health = 80;
                                    newUnit.maxHealth = 80;
                                    newUnit.cost = 30;
                                    newUnit.moveRange = 2;
                                    newUnit.extra = 0;
                                    newUnit.attackRange = 1;
                                    newUnit.done = false;
                                    newUnit.acted = false;
                                    break;
                            }
                            // shape records the kind, used for the roster icons and descriptions.
                            newUnit.shape = armSelection;
                            units.addElement(newUnit);
                        } else if (units.size() == 5) {
                            battleReady = true;
                            gameState = 24;
                        }
                        break;
                }
                break;

            case 18:
                break;

            case 19:
                break;

            case 24:
                switch (key) {
                    // -7 goes back to the picker; -6 starts the battle only after a full roster
                    // has been confirmed.
                    case -7:
                        gameState = 17;
                        break;
                    case -6:
                        if (battleReady) {
                            gameState = 13;
                            // Battle assets load before the picker images are dropped;
                            // renderChoiceGrid reloads the frame tiles when the overlay needs
                            // them.
                            loadBattleAssets();
                            battleReady = false;
                            if (backImages != null) {
                                backImages = null;
                            }
                            if (armImages != null) {
                                armImages = null;
                            }
                        }
                        break;
                }
                break;

            case 53:
                switch (key) {
                    case -7:
                        // -7 leaves the no-save screen for the main menu.
                        gameState = 3;
                        break;
                }
                break;
        }
    }
}
