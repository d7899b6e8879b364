/*
 * Runs a side-view skirmish between two squads of three rows each, player on the left and enemy on
 * the right. initPlayerUnits and initEnemyUnits build the rows, loadUnitImages and
 * loadBattleImages fetch the sprite sheets through game.assets, updateBattle advances one tick,
 * and drawAll paints the map, the HUD, both squads and any projectiles. A unit is a 20-column int
 * row and a projectile a 12-column short row, both addressed through the index fields. drawUnit
 * writes each frame's size back into its row for the collision tests, and drawMapAndHud copies hp
 * into the game's Unit and Soldier objects, so drawing and updating must both run every tick.
 * Every method except the constructor first compares one gateCheck value with SplashCanvas.codes
 * and returns early when they differ.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
    // Column indices into a unit row
    private short typeIdx = 0;
    /**
     * 1 while the row takes part in updates, drawing and contact tests, 0 once it has left the
     * field or finished dying; the setup ticks in updateBattle set it back to 1 for rows whose hp
     * is above 0.
     */
    private short activeIdx = 1;
    private short xIdx = 2;
    private short yIdx = 3;
    /**
     * Pixels moved per tick by moveEnemyLeft or movePlayerRight, set per shape by the init
     * methods, for example 8 for shape 0 and 4 for player shape 5.
     */
    private short speedIdx = 4;
    /**
     * Right-hand limit for player rows, taken from the maxSteps argument; movePlayerRight clears
     * the active flag once x passes it, and the end test of the player-moving phase counts a row
     * as done when x is no longer below it.
     */
    private short maxXIdx = 5;
    /**
     * Left-hand limit for enemy rows, written as 0 by initEnemyUnits, so with that value an enemy
     * row is deactivated once x + 60 drops below 0, that is at x -61 or less.
     */
    private short minXIdx = 6;
    /**
     * Column 7 has no index field; the init methods put 1 there for player rows and 0 for enemy
     * rows. Column 8 holds the damage applyHitDamage subtracts, and it is read only from row 0 of
     * the attacking side.
     */
    private short damageIdx = 8;
    /**
     * Hit points, seeded from the priority argument. applyHitDamage lowers all three rows by the
     * same amount, and updateBattle copies row 0's value into playerHp or enemyHp at the end of
     * every tick, so row 0 stands for the squad.
     */
    private short hpIdx = 9;
    /**
     * Columns 10 to 14 are per-state animation counters. Each state's branch in updateBattle
     * counts its own counter up to a limit, derives frameIdx from it and then resets it to 0;
     * walkTickIdx is also zeroed whenever a row is respawned.
     */
    private short idleTickIdx = 10;
    private short walkTickIdx = 11;
    private short attackTickIdx = 12;
    private short hurtTickIdx = 13;
    private short deathTickIdx = 14;
    /**
     * Behaviour state, judged by the updateBattle branches: 0 stands and loops a short cycle, 1
     * advances, 2 attacks, 3 plays the hurt blink, 4 plays the death cycle and then deactivates
     * the row. drawEnemies and drawPlayers switch shapes 1 to 5 to the shared death sheet while it
     * is 4.
     */
    private short stateIdx = 15;
    /**
     * Index into the frame table that drawUnit is given for this shape; it must stay within that
     * table. The last entry of each table is {0, 0, 0, 0}, which the hurt branches use to make the
     * unit blink.
     */
    private short frameIdx = 16;
    /**
     * Horizontal nudge in pixels that drawUnit adds to x, set on some attack or walk frames, for
     * example -10 for enemy shape 1 on frame 5. The contact tests use x without it.
     */
    private short offsetXIdx = 17;
    /**
     * Width and height of the last drawn frame, written by drawUnit and read by the contact and
     * projectile tests, so a row's hit box follows the previous draw and is 0 by 0 until the row
     * has been drawn once.
     */
    private short widthIdx = 18;
    private short heightIdx = 19;
    // Sine and cosine per degree, scaled by 10000
    private static int[] sinTable;
    /**
     * offsetX and offsetY index these arrays by an angle in degrees; an index outside them throws,
     * which both methods catch and then return 0.
     */
    private static int[] cosTable;

    /**
     * Owner canvas: supplies the asset loader, the screen size, the shared unit and soldier lists
     * and the hero and enemyAI objects whose state is set when the battle ends.
     */
    private GameCanvas2 game;
    /**
     * Number of phases to run. updateBattle compares waveIndex against it and sets it back to 0
     * when the battle ends; left at 0, the battle ends after ten idle ticks of phaseTick.
     */
    public byte waveCount = 0;
    /**
     * Phases finished so far, raised by one each time the moving side has cleared the field or,
     * with projectiles in play, every shot of the phase has finished.
     */
    private byte waveIndex = 0;
    /**
     * Ticks within a phase. Values 0 to 9 are setup ticks that respawn the standing side; on
     * reaching 10 the hit flag is cleared and the counter is parked at 11 while the moving side
     * acts. After the last phase it counts to 10 again before the battle ends.
     */
    private byte phaseTick = 0;
    /**
     * True while enemy rows stand and player rows advance, false for the reverse. drawAll also
     * uses it for draw order, painting the advancing side last so it appears on top.
     */
    public boolean enemyPhase = true;
    /**
     * Set by the init methods for shapes 4, 5 and 7, whose attacks use the projectile pool; while
     * true, updateBattle moves projectiles, drawAll draws them and a phase can end through
     * checkBattleResult.
     */
    private boolean hasBoss = false;
    /**
     * Only slot 0 is tested. applyHitDamage deals its damage only while it is 0 and then sets it
     * to 1, and updateBattle clears it at phaseTick 10, so each phase deals at most one round of
     * damage between both squads.
     */
    private byte[] hitFlags = {0, 0, 0};
    /**
     * Row-0 hp of the player squad as copied at the end of the previous tick. drawMapAndHud draws
     * the bar from it and writes it into the Unit, and a value of 0 or less ends the battle.
     */
    private int playerHp = 1;
    /**
     * Row-0 hp of the enemy squad as copied at the end of the previous tick; drawMapAndHud draws
     * the right-hand bar from it and writes it into the Soldier's hp.
     */
    private int enemyHp = 1;
    /**
     * Each sheet is loaded only while its field is null and all are set back to null by
     * releaseImages, so a later battle loads them again; drawing code touches only the ones the
     * current shapes need.
     */
    private Image mapImage = null;
    private Image playerBloodImage = null;
    private Image enemyBloodImage = null;
    private Image enemyHeadImage = null;
    private Image playerHeadImage = null;
    private Image playerBombImage = null;
    private Image enemyBombImage = null;
    private Image fengBombImage = null;
    private Image jianBombImage = null;
    /**
     * Explosion sheet, drawn by drawEffects after an arcing shot hits; loadUnitImages fetches it
     * for shape 5 on either side.
     */
    private Image enemy10Image = null;
    private Image enemy0Image = null;
    private Image enemy2Image = null;
    private Image enemy3Image = null;
    private Image enemy4Image = null;
    private Image enemy5Image = null;
    private Image enemy6Image = null;
    private Image enemy7Image = null;
    private Image enemy8Image = null;
    private Image enemy9Image = null;
    private Image enemy1Image = null;
    private Image player0Image = null;
    private Image player2Image = null;
    private Image player3Image = null;
    private Image player4Image = null;
    private Image player5Image = null;
    private Image player6Image = null;
    private Image player7Image = null;
    private Image player8Image = null;
    private Image player9Image = null;
    private Image player1Image = null;
    /**
     * Pool of three projectile slots, allocated once by initEffects and kept across battles.
     * updateBattle tests slot i only against unit row i of the target side.
     */
    private short[][] effects = null;
    /**
     * Column 0 is 1 while the projectile is in flight and 0 when the slot is free; the code uses
     * the literal 0 rather than this field.
     */
    private short effKindIdx = 0;
    private short effXIdx = 1;
    private short effYIdx = 2;
    /**
     * Projectile kind: 0 is a straight shot drawn from the jian sheet, 1 a straight shot animated
     * from the feng sheet, 2 an arcing shot that explodes on a hit. spawnEffect fills it from its
     * third argument.
     */
    private short effTypeIdx = 3;
    /**
     * Direction: 0 for shots from player rows, which move right and are tested against enemy rows,
     * 1 for enemy shots, which move left and are tested against player rows. Filled from
     * spawnEffect's fourth argument.
     */
    private short effSubIdx = 4;
    /**
     * 1 once a slot has been used in the current phase; only clearEffects sets it back to 0.
     * updateUnitStates holds ranged rows back while any slot is in flight or carries this flag,
     * and checkBattleResult returns -1 once every slot is free with it set.
     */
    private short effFlagIdx = 5;
    /**
     * Explosion step for kind 2 shots, 0 when none is playing; a hit sets it to 1, and drawEffects
     * steps it up to 5 and back to 0.
     */
    private short effFrameIdx = 6;
    /**
     * Counts 0, 1, 2 and repeats, one step per draw; kind 1 uses it to pick one of three 30 px
     * wide source regions.
     */
    private short effTickIdx = 7;
    /**
     * Angle in degrees along the arc of a kind 2 shot: player shots count up from 0 in steps of
     * 10, enemy shots count down from 180.
     */
    private short effProgressIdx = 8;
    /**
     * Holds the arc radius passed to offsetX and offsetY, half the horizontal gap between the
     * shooter's launch point and its target.
     */
    private short effAngleIdx = 9;
    /**
     * Columns 10 and 11 hold the centre of a kind 2 shot's arc, in screen pixels.
     */
    private short effTargetXIdx = 10;
    private short effTargetYIdx = 11;
    /**
     * Per-shape row arrays written by both init methods. If both sides use the same shape, the
     * later call replaces the field, while playerUnits or enemyUnits keeps the array it was given.
     */
    private int[][] type0Units = null, type1Units = null, type2Units = null;
    private int[][] type3Units = null, type4Units = null, type5Units = null;
    private int[][] type6Units = null, type7Units = null, type8Units = null;
    /**
     * The enemy squad's three rows, laid out by the column fields above. Rows 0 and 2 sit at y 158
     * and 272 and row 1 at y 215, starting 15 px further into the field than the other two; the
     * player squad uses the same layout.
     */
    private int[][] enemyUnits = null;
    private int[][] playerUnits = null;
    /**
     * One row per frame. drawUnit passes the four columns in order to drawClippedImage after the
     * screen position and copies columns 2 and 3 into the unit's width and height. Shape n above 0
     * draws with table n + 1 on both sides, shape 0 uses table 0, and player shape 4 has its own
     * copy in playerFrameTable5.
     */
    private short[][] playerFrameTable0 = {
            {7, 10, 45, 48}, {52, 10, 52, 48}, {107, 9, 49, 49}, {157, 9, 51, 49},
            {209, 9, 51, 49}, {260, 1, 51, 58}, {311, 0, 47, 57}, {358, 8, 59, 49},
            {417, 18, 45, 39}, {463, 9, 45, 49}, {508, 11, 45, 47}, {0, 0, 0, 0}
    };
    private short[][] enemyFrameTable0 = {
            {0, 10, 45, 48}, {52, 10, 52, 48}, {104, 9, 49, 49}, {156, 9, 51, 49},
            {208, 9, 51, 49}, {260, 1, 51, 58}, {311, 0, 47, 57}, {358, 8, 59, 49},
            {417, 18, 45, 39}, {463, 9, 45, 49}, {508, 11, 45, 47}, {0, 0, 0, 0}
    };
    private short[][] enemyFrameTable2 = {
            {0, 6, 21, 45}, {27, 6, 19, 45}, {48, 7, 22, 44}, {75, 6, 19, 45},
            {96, 0, 19, 51}, {116, 18, 31, 33}, {147, 8, 21, 43}, {168, 9, 21, 42}, {0, 0, 0, 0}
    };
    private short[][] enemyFrameTable3 = {
            {0, 0, 31, 37}, {31, 0, 31, 37}, {62, 0, 31, 37}, {93, 0, 31, 37},
            {124, 4, 39, 33}, {163, 7, 43, 30}, {206, 0, 31, 37}, {237, 1, 31, 36}, {0, 0, 0, 0}
    };
    private short[][] enemyFrameTable4 = {
            {0, 0, 23, 33}, {27, 0, 20, 33}, {47, 1, 24, 32}, {75, 1, 21, 32},
            {96, 1, 21, 32}, {117, 3, 33, 30}, {150, 0, 21, 33}, {171, 0, 21, 33}, {0, 0, 0, 0}
    };
    /**
     * Same frames as enemyFrameTable5 except for the first column of frames 1 to 4 and the width
     * of frame 1, 28 instead of 27.
     */
    private short[][] playerFrameTable5 = {
            {0, 0, 20, 33}, {24, 1, 28, 32}, {55, 1, 22, 32}, {77, 0, 20, 33}, {97, 1, 20, 32}, {0, 0, 0, 0}
    };
    private short[][] enemyFrameTable5 = {
            {0, 0, 20, 33}, {20, 1, 27, 32}, {47, 1, 22, 32}, {69, 0, 20, 33}, {89, 1, 20, 32}, {0, 0, 0, 0}
    };
    private short[][] enemyFrameTable6 = {
            {0, 0, 23, 33}, {23, 0, 26, 33}, {50, 1, 24, 32}, {74, 0, 23, 33}, {97, 1, 23, 32}, {0, 0, 0, 0}
    };
    private short[][] enemyFrameTable7 = {
            {1, 0, 22, 31}, {29, 0, 10, 31}, {54, 0, 5, 31}, {75, 0, 23, 31},
            {100, 3, 28, 28}, {128, 4, 24, 27}, {152, 21, 31, 10}, {1, 0, 22, 31}, {183, 1, 22, 30}, {0, 0, 0, 0}
    };
    private short[][] enemyFrameTable8 = {
            {0, 16, 20, 33}, {20, 16, 20, 33}, {40, 16, 19, 33}, {20, 16, 20, 33},
            {60, 24, 22, 25}, {81, 39, 35, 10}, {116, 0, 21, 49}, {137, 2, 21, 47},
            {158, 1, 20, 48}, {0, 16, 20, 33}, {179, 16, 20, 33}, {0, 0, 0, 0}
    };
    private short[][] enemyFrameTable9 = {
            {0, 0, 48, 38}, {48, 0, 48, 38}, {96, 0, 48, 38}, {144, 0, 48, 38}, {192, 8, 50, 30}, {0, 0, 0, 0}
    };
    /**
     * Two-frame death animation for shapes 1 to 5, drawn from the shared enemy1 or player1 sheet;
     * the dying branches map deathTick 0 to 7 onto frames 0 and 1.
     */
    private short[][] bulletFrameTable = {
            {0, 0, 20, 28}, {20, 17, 34, 11}
    };
    /**
     * Indexed by effFrameIdx / 3, so explosion steps 1 and 2 show frame 0 and steps 3 to 5 show
     * frame 1.
     */
    private short[][] explosionFrameTable = {
            {0, 0, 27, 24}, {27, 0, 48, 42}
    };

    // Each method runs only while its value matches the matching entry of SplashCanvas.codes
    public static int gateCheck0 = 46015;
    public static int gateCheck1 = 17115;
    public static int gateCheck2 = 44508;
    public static int gateCheck3 = 20545;
    public static int gateCheck4 = 19119;
    public static int gateCheck5 = 33736;
    public static int gateCheck6 = 33922;
    public static int gateCheck7 = 47665;

    /**
     * Stores only the canvas; unit arrays, images and the projectile pool stay null until the init
     * and load methods run.
     */
    public BattleScene(GameCanvas2 game) {
        this.game = game;
    }

    /**
     * Loads, if not yet held, the sheets that soldier.shape needs for the enemy side and
     * unit.shape needs for the player side. Shapes 1 to 5 also need their side's shared death
     * sheet, shape 4 the jian shot, shape 5 the bomb and explosion sheets and shape 7 the feng
     * shot. Each return inside the second switch follows the last load of its case, so it ends the
     * method just as the break would. A shape outside 0 to 8 loads nothing for that side.
     */
    public final void loadUnitImages(Soldier soldier, Unit unit) {
        if (gateCheck0 != SplashCanvas.codes[0]) return;
        switch (soldier.shape) {
            case 0:
                if (enemy0Image == null) enemy0Image = game.assets.loadPng("/enemy0");
                break;
            case 1:
                if (enemy2Image == null) enemy2Image = game.assets.loadPng("/enemy2");
                if (enemy1Image == null) enemy1Image = game.assets.loadPng("/enemy1");
                break;
            case 2:
                if (enemy3Image == null) enemy3Image = game.assets.loadPng("/enemy3");
                if (enemy1Image == null) enemy1Image = game.assets.loadPng("/enemy1");
                break;
            case 3:
                if (enemy4Image == null) enemy4Image = game.assets.loadPng("/enemy4");
                if (enemy1Image == null) enemy1Image = game.assets.loadPng("/enemy1");
                break;
            case 4:
                if (enemy5Image == null) enemy5Image = game.assets.loadPng("/enemy5");
                if (enemy1Image == null) enemy1Image = game.assets.loadPng("/enemy1");
                if (jianBombImage == null) jianBombImage = game.assets.loadPng("/bombjian");
                break;
            case 5:
                if (enemy6Image == null) enemy6Image = game.assets.loadPng("/enemy6");
                if (enemy1Image == null) enemy1Image = game.assets.loadPng("/enemy1");
                if (enemy10Image == null) enemy10Image = game.assets.loadPng("/enemy10");
                if (enemyBombImage == null) enemyBombImage = game.assets.loadPng("/bombEnemy");
                break;
            case 6:
                if (enemy7Image == null) enemy7Image = game.assets.loadPng("/enemy7");
                break;
            case 7:
                if (enemy8Image == null) enemy8Image = game.assets.loadPng("/enemy8");
                if (fengBombImage == null) fengBombImage = game.assets.loadPng("/bombfeng");
                break;
            case 8:
                if (enemy9Image == null) enemy9Image = game.assets.loadPng("/enemy9");
                break;
        }
        switch (unit.shape) {
            case 0:
                if (player0Image == null) {
                    player0Image = game.assets.loadPng("/Player0");
                    return;
                }
                break;
            case 1:
                if (player2Image == null) player2Image = game.assets.loadPng("/Player2");
                if (player1Image == null) {
                    player1Image = game.assets.loadPng("/Player1");
                    return;
                }
                break;
            case 2:
                if (player3Image == null) player3Image = game.assets.loadPng("/Player3");
                if (player1Image == null) {
                    player1Image = game.assets.loadPng("/Player1");
                    return;
                }
                break;
            case 3:
                if (player4Image == null) player4Image = game.assets.loadPng("/Player4");
                if (player1Image == null) {
                    player1Image = game.assets.loadPng("/Player1");
                    return;
                }
                break;
            case 4:
                if (player5Image == null) player5Image = game.assets.loadPng("/Player5");
                if (player1Image == null) player1Image = game.assets.loadPng("/Player1");
                if (jianBombImage == null) {
                    jianBombImage = game.assets.loadPng("/bombjian");
                    return;
                }
                break;
            case 5:
                if (player6Image == null) player6Image = game.assets.loadPng("/Player6");
                if (player1Image == null) player1Image = game.assets.loadPng("/Player1");
                if (playerBombImage == null) playerBombImage = game.assets.loadPng("/bombPlayer");
                if (enemy10Image == null) {
                    enemy10Image = game.assets.loadPng("/enemy10");
                    return;
                }
                break;
            case 6:
                if (player7Image == null) {
                    player7Image = game.assets.loadPng("/Player7");
                    return;
                }
                break;
            case 7:
                if (player8Image == null) player8Image = game.assets.loadPng("/Player8");
                if (fengBombImage == null) {
                    fengBombImage = game.assets.loadPng("/bombfeng");
                    return;
                }
                break;
            case 8:
                if (player9Image == null) {
                    player9Image = game.assets.loadPng("/Player9");
                    return;
                }
                break;
        }
    }

    /**
     * Drops every image reference the scene holds, the map, bars and portraits included, then
     * calls System.gc(). The unit arrays and the projectile pool are kept. Because both load
     * methods test each field for null, the next battle loads fresh copies.
     */
    private void releaseImages() {
        if (gateCheck3 != SplashCanvas.codes[3]) return;
        if (enemy0Image != null) enemy0Image = null;
        if (enemy2Image != null) enemy2Image = null;
        if (enemy1Image != null) enemy1Image = null;
        if (enemy3Image != null) enemy3Image = null;
        if (enemy1Image != null) enemy1Image = null;
        if (enemy4Image != null) enemy4Image = null;
        if (enemy1Image != null) enemy1Image = null;
        if (enemy5Image != null) enemy5Image = null;
        if (enemy1Image != null) enemy1Image = null;
        if (enemy6Image != null) enemy6Image = null;
        if (enemy1Image != null) enemy1Image = null;
        if (enemy10Image != null) enemy10Image = null;
        if (enemyBombImage != null) enemyBombImage = null;
        if (enemy7Image != null) enemy7Image = null;
        if (enemy8Image != null) enemy8Image = null;
        if (enemy9Image != null) enemy9Image = null;
        if (player0Image != null) player0Image = null;
        if (player2Image != null) player2Image = null;
        if (player1Image != null) player1Image = null;
        if (player3Image != null) player3Image = null;
        if (player1Image != null) player1Image = null;
        if (player4Image != null) player4Image = null;
        if (player1Image != null) player1Image = null;
        if (player5Image != null) player5Image = null;
        if (player1Image != null) player1Image = null;
        if (player6Image != null) player6Image = null;
        if (player1Image != null) player1Image = null;
        if (playerBombImage != null) playerBombImage = null;
        if (enemy10Image != null) enemy10Image = null;
        if (player7Image != null) player7Image = null;
        if (player8Image != null) player8Image = null;
        if (player9Image != null) player9Image = null;
        if (mapImage != null) mapImage = null;
        if (playerBloodImage != null) playerBloodImage = null;
        if (enemyBloodImage != null) enemyBloodImage = null;
        if (enemyHeadImage != null) enemyHeadImage = null;
        if (playerHeadImage != null) playerHeadImage = null;
        if (playerBombImage != null) playerBombImage = null;
        if (enemyBombImage != null) enemyBombImage = null;
        if (fengBombImage != null) fengBombImage = null;
        if (jianBombImage != null) jianBombImage = null;
        System.gc();
    }

    /**
     * Builds the three player rows for the given shape and points playerUnits at them. All rows
     * get the same damage, hp from priority and right limit from maxSteps, and start active in
     * state 0 at x 0, 15 and 0. Speed is 8 for shape 0, 4 for shape 5, 6 for shapes 6 and 7 and 5
     * for the rest. Shapes 4, 5 and 7 also prepare the projectile pool and set hasBoss.
     */
    public final void initPlayerUnits(int shape, int homeOrGoalX, int goalX, int damage, int priority, int maxSteps, int enemyIndex) {
        if (gateCheck5 != SplashCanvas.codes[5]) return;
        // Set here so the first drawMapAndHud, which can run before updateBattle copies row 0's
        // hp, shows the new squad's value instead of one left from an earlier battle.
        playerHp = priority;
        // A shape outside 0 to 8 matches no case and leaves playerUnits as it was.
        switch (shape) {
            case 0:
                type0Units = new int[][]{
                        {0, 1, 0, 158, 8, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {0, 1, 15, 215, 8, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {0, 1, 0, 272, 8, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                playerUnits = type0Units;
                return;
            case 1:
                type1Units = new int[][]{
                        {1, 1, 0, 158, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {1, 1, 15, 215, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {1, 1, 0, 272, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                playerUnits = type1Units;
                return;
            case 2:
                type2Units = new int[][]{
                        {2, 1, 0, 158, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {2, 1, 15, 215, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {2, 1, 0, 272, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                playerUnits = type2Units;
                return;
            case 3:
                type3Units = new int[][]{
                        {3, 1, 0, 158, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {3, 1, 15, 215, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {3, 1, 0, 272, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                playerUnits = type3Units;
                return;
            case 4:
                type4Units = new int[][]{
                        {4, 1, 0, 158, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {4, 1, 15, 215, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {4, 1, 0, 272, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                playerUnits = type4Units;
                // Shapes 4, 5 and 7 fire projectiles, so the pool has to exist before
                // updateUnitStates scans it for these rows.
                initEffects();
                hasBoss = true;
                return;
            case 5:
                type5Units = new int[][]{
                        {5, 1, 0, 158, 4, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {5, 1, 15, 215, 4, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {5, 1, 0, 272, 4, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                playerUnits = type5Units;
                initEffects();
                hasBoss = true;
                return;
            case 6:
                type6Units = new int[][]{
                        {6, 1, 0, 158, 6, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {6, 1, 15, 215, 6, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {6, 1, 0, 272, 6, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                playerUnits = type6Units;
                return;
            case 7:
                type7Units = new int[][]{
                        {7, 1, 0, 158, 6, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {7, 1, 15, 215, 6, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {7, 1, 0, 272, 6, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                playerUnits = type7Units;
                hasBoss = true;
                initEffects();
                return;
            case 8:
                type8Units = new int[][]{
                        {8, 1, 0, 158, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {8, 1, 15, 215, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {8, 1, 0, 272, 5, maxSteps, 0, 1, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                playerUnits = type8Units;
                break;
        }
    }

    /**
     * Enemy counterpart of initPlayerUnits. Rows start at homeOrGoalX minus an offset, 50, 65, 50
     * for shapes 0 and 8, 35, 50, 35 for shape 2 and 25, 40, 25 for the rest, so row 1 starts 15
     * px further left. The left limit and column 7 are 0. Speeds match the player side except
     * shape 5, which moves 5 instead of 4. Example: homeOrGoalX 240 with shape 2 places the rows
     * at x 205, 190 and 205.
     */
    public final void initEnemyUnits(int shape, int homeOrGoalX, int goalX, int damage, int priority, int maxSteps, int enemyIndex) {
        if (gateCheck0 != SplashCanvas.codes[0]) return;
        // Seeded here for the same reason as playerHp, so the enemy bar is right before the first
        // updateBattle copy.
        enemyHp = priority;
        switch (shape) {
            case 0:
                type0Units = new int[][]{
                        {0, 1, homeOrGoalX - 50, 158, 8, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {0, 1, homeOrGoalX - 65, 215, 8, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {0, 1, homeOrGoalX - 50, 272, 8, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                enemyUnits = type0Units;
                return;
            case 1:
                type1Units = new int[][]{
                        {1, 1, homeOrGoalX - 25, 158, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {1, 1, homeOrGoalX - 40, 215, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {1, 1, homeOrGoalX - 25, 272, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                enemyUnits = type1Units;
                return;
            case 2:
                type2Units = new int[][]{
                        {2, 1, homeOrGoalX - 35, 158, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {2, 1, homeOrGoalX - 50, 215, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {2, 1, homeOrGoalX - 35, 272, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                enemyUnits = type2Units;
                return;
            case 3:
                type3Units = new int[][]{
                        {3, 1, homeOrGoalX - 25, 158, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {3, 1, homeOrGoalX - 40, 215, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {3, 1, homeOrGoalX - 25, 272, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                enemyUnits = type3Units;
                return;
            case 4:
                type4Units = new int[][]{
                        {4, 1, homeOrGoalX - 25, 158, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {4, 1, homeOrGoalX - 40, 215, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {4, 1, homeOrGoalX - 25, 272, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                enemyUnits = type4Units;
                initEffects();
                hasBoss = true;
                return;
            case 5:
                type5Units = new int[][]{
                        {5, 1, homeOrGoalX - 25, 158, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {5, 1, homeOrGoalX - 40, 215, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {5, 1, homeOrGoalX - 25, 272, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                enemyUnits = type5Units;
                initEffects();
                hasBoss = true;
                return;
            case 6:
                type6Units = new int[][]{
                        {6, 1, homeOrGoalX - 25, 158, 6, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {6, 1, homeOrGoalX - 40, 215, 6, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {6, 1, homeOrGoalX - 25, 272, 6, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                enemyUnits = type6Units;
                return;
            case 7:
                type7Units = new int[][]{
                        {7, 1, homeOrGoalX - 25, 158, 6, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {7, 1, homeOrGoalX - 40, 215, 6, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {7, 1, homeOrGoalX - 25, 272, 6, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                enemyUnits = type7Units;
                initEffects();
                hasBoss = true;
                return;
            case 8:
                type8Units = new int[][]{
                        {8, 1, homeOrGoalX - 50, 158, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {8, 1, homeOrGoalX - 65, 215, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
                        {8, 1, homeOrGoalX - 50, 272, 5, maxSteps, 0, 0, damage, priority, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}
                };
                enemyUnits = type8Units;
                break;
        }
    }

    /**
     * Loads the background chosen by game.stageIndex, 1 or 4 giving map1, 2 or 5 map2 and 3 or 6
     * map3, then the two bar frames and the two portraits. Any other stageIndex leaves mapImage
     * null and drawMapAndHud then skips the background. The portrait paths append attackStage and
     * selectedStage as decimal numbers, so attackStage 3 gives /HeadEnemy3.
     */
    public final void loadBattleImages() {
        if (gateCheck7 != SplashCanvas.codes[7]) return;
        switch (game.stageIndex) {
            case 1:
            case 4:
                if (mapImage == null) mapImage = game.assets.loadPng("/map1");
                break;
            case 2:
            case 5:
                if (mapImage == null) mapImage = game.assets.loadPng("/map2");
                break;
            case 3:
            case 6:
                if (mapImage == null) mapImage = game.assets.loadPng("/map3");
                break;
        }
        if (enemyBloodImage == null) enemyBloodImage = game.assets.loadPng("/bloodEnemy");
        if (playerBloodImage == null) playerBloodImage = game.assets.loadPng("/bloodPlayer");
        if (enemyHeadImage == null) enemyHeadImage = game.assets.loadPng("/HeadEnemy" + game.attackStage);
        if (playerHeadImage == null) playerHeadImage = game.assets.loadPng("/Head" + game.selectedStage);
    }

    /**
     * Paints one frame: background and HUD, both squads, then projectiles when hasBoss. Each part
     * runs in its own try, so an exception in one, for example from a null sheet or an index out
     * of range, is printed and the others still draw. With enemyPhase true the players are drawn
     * after the enemies and so over them; otherwise the order is reversed.
     */
    public final void drawAll(Graphics graphics) {
        if (gateCheck5 != SplashCanvas.codes[5]) return;
        graphics.setClip(0, 0, game.screen.width, game.screen.height);
        try {
            drawMapAndHud(graphics);
        } catch (Exception ex) {
            System.out.println("画作战地图错误" + ex);
        }
        if (enemyPhase) {
            try {
                drawEnemies(graphics);
            } catch (Exception ex) {
                System.out.println("画作战敌人错误" + ex);
            }
            try {
                drawPlayers(graphics);
            } catch (Exception ex) {
                System.out.println("画作战主角错误" + ex);
            }
        } else {
            try {
                drawPlayers(graphics);
            } catch (Exception ex) {
                System.out.println("画作战主角错误" + ex);
            }
            try {
                drawEnemies(graphics);
            } catch (Exception ex) {
                System.out.println("画作战敌人错误" + ex);
            }
        }
        try {
            // hasBoss is only set together with initEffects, so effects is allocated whenever
            // drawEffects runs.
            if (hasBoss) drawEffects(graphics);
        } catch (Exception ex) {
            System.out.println("画箭错误" + ex);
        }
    }

    /**
     * Draws the background, the two hp bars and the two portraits, and also pushes the scene's hp
     * into the game objects: the Soldier's hp takes enemyHp and the Unit's health takes playerHp,
     * and either reaching 0 or below marks that object dead. Which pair is updated depends on
     * hero.canMove.
     */
    public final void drawMapAndHud(Graphics graphics) {
        if (gateCheck4 != SplashCanvas.codes[4]) return;
        // Anchor 0 is treated by the Graphics API as TOP | LEFT, so the map is placed by its
        // top-left corner at the origin.
        if (mapImage != null) {
            graphics.drawImage(mapImage, 0, 0, 0);
        }
        // The bars and the hp sync need both bar frames, so this block is skipped before
        // loadBattleImages and after releaseImages.
        if (enemyBloodImage != null && playerBloodImage != null) {
            // With hero.canMove the pair is the unit at activeUnitIndex and the soldier it names
            // through enemyIndex; otherwise the soldier at activeEnemyIndex and the unit it names
            // through targetIndex.
            if (game.hero.canMove) {
                Unit unit = (Unit) game.units.elementAt(game.activeUnitIndex);
                Soldier soldier = (Soldier) game.enemies.elementAt(unit.enemyIndex);
                graphics.setColor(295930);
                // The player bar is 76 px at full hp, scaled by playerHp / unit.maxHealth.
                // Multiplying first keeps integer precision. Example: 45 of 60 gives 57 px.
                graphics.fillRect(31, 2, 76 * playerHp / unit.maxHealth, 10);
                graphics.setColor(16385073);
                // The enemy bar empties toward the right: its x adds the empty part, 76 minus the
                // fill, so the fill always ends at the same x. Example: enemyHp 15 of maxHp 60
                // fills 19 px starting 57 px right of width - image width + 3. A maxHp of 0 throws
                // ArithmeticException, which drawAll catches, skipping the rest of this method for
                // the frame.
                graphics.fillRect(game.screen.width - enemyBloodImage.getWidth() + 3 + (76 - 76 * enemyHp / soldier.maxHp), 2, 76 * enemyHp / soldier.maxHp, 10);
                // The sync happens while drawing, so Soldier.hp and Unit.health follow
                // updateBattle one draw later, and the dead flags are set here rather than in
                // updateBattle.
                soldier.hp = enemyHp;
                if (soldier.hp <= 0) {
                    soldier.dead = true;
                    soldier.moved = true;
                }
                unit.health = playerHp;
                if (unit.health <= 0) {
                    unit.dead = true;
                    unit.done = true;
                }
                // While hero.state is 4, a living unit in row 14 or 15 gains 10 health on each pass
                // through here, capped at unit.maxHealth.
                if (game.hero.state == 4 && !unit.dead && (unit.row == 14 || unit.row == 15)) {
                    unit.health += 10;
                    if (unit.health >= unit.maxHealth) {
                        unit.health = unit.maxHealth;
                    }
                }
            } else {
                // Same bar, sync and heal steps as the branch above; only the way the Unit and
                // Soldier are found differs.
                Soldier soldier = (Soldier) game.enemies.elementAt(game.activeEnemyIndex);
                Unit unit = (Unit) game.units.elementAt(soldier.targetIndex);
                graphics.setColor(295930);
                graphics.fillRect(31, 2, 76 * playerHp / unit.maxHealth, 10);
                graphics.setColor(16385073);
                graphics.fillRect(game.screen.width - enemyBloodImage.getWidth() + 3 + (76 - 76 * enemyHp / soldier.maxHp), 2, 76 * enemyHp / soldier.maxHp, 10);
                soldier.hp = enemyHp;
                if (soldier.hp <= 0) {
                    soldier.dead = true;
                    soldier.moved = true;
                }
                unit.health = playerHp;
                if (unit.health <= 0) {
                    unit.dead = true;
                    unit.done = true;
                }
                if (game.hero.state == 4 && !unit.dead && (unit.row == 14 || unit.row == 15)) {
                    unit.health += 10;
                    if (unit.health >= unit.maxHealth) {
                        unit.health = unit.maxHealth;
                    }
                }
            }
            // The bar frames are drawn after the fills so they sit on top. Anchor 24 is TOP |
            // RIGHT, which puts the enemy frame's right edge on the screen's right edge.
            graphics.drawImage(playerBloodImage, 0, 0, 0);
            graphics.drawImage(enemyBloodImage, game.screen.width, 0, 24);
        }
        graphics.setClip(0, 0, game.screen.width, game.screen.height);
        if (playerHeadImage != null) {
            graphics.drawImage(playerHeadImage, 1, 1, 0);
        }
        if (enemyHeadImage != null) {
            // Anchor 24 right-aligns the enemy portrait 1 px inside the right edge, mirroring the
            // player portrait at x 1.
            graphics.drawImage(enemyHeadImage, game.screen.width - 1, 1, 24);
        }
    }

    /**
     * Draws row unitIndex at x + drawOffsetY and y using the frame frameIdx selects, then stores
     * that frame's width and height in the row, which is where the contact and projectile tests
     * get their sizes. The anchor 36 passed on equals BOTTOM | LEFT in Graphics constants. A
     * frameIdx outside the table throws, which only the callers' try blocks or drawAll catch.
     */
    private void drawUnit(Graphics graphics, int unitIndex, int[][] units,
                          short[][] frameTable, Image sprite, int drawOffsetY) {
        if (gateCheck1 != SplashCanvas.codes[1]) return;
        game.assets.drawClippedImage(graphics, sprite,
                units[unitIndex][xIdx] + drawOffsetY, units[unitIndex][yIdx],
                frameTable[units[unitIndex][frameIdx]][0], frameTable[units[unitIndex][frameIdx]][1],
                frameTable[units[unitIndex][frameIdx]][2], frameTable[units[unitIndex][frameIdx]][3], 36);
        units[unitIndex][widthIdx] = frameTable[units[unitIndex][frameIdx]][2];
        units[unitIndex][heightIdx] = frameTable[units[unitIndex][frameIdx]][3];
    }

    /**
     * Draws every active enemy row with the table and sheet for its shape; rows with active 0 are
     * neither drawn nor given a new size. Shapes 1 to 5 in state 4 switch to bulletFrameTable on
     * the shared enemy1 sheet, shifted 9 px left. Shape 1's calls and shape 2's death call are
     * wrapped in try, so a failure there does not stop the later rows.
     */
    private void drawEnemies(Graphics graphics) {
        if (gateCheck1 != SplashCanvas.codes[1]) return;
        for (int i = 0; i < enemyUnits.length; i++) {
            if (enemyUnits[i][activeIdx] == 1) {
                switch (enemyUnits[i][0]) {
                    case 0:
                        drawUnit(graphics, i, enemyUnits, enemyFrameTable0, enemy0Image, enemyUnits[i][offsetXIdx]);
                        break;
                    case 1:
                        if (enemyUnits[i][stateIdx] == 4) {
                            try {
                                drawUnit(graphics, i, enemyUnits, bulletFrameTable, enemy1Image, enemyUnits[i][offsetXIdx] - 9);
                            } catch (Exception ex) {
                                System.out.println("大剑兵死亡错误" + ex);
                            }
                        } else {
                            try {
                                drawUnit(graphics, i, enemyUnits, enemyFrameTable2, enemy2Image, enemyUnits[i][offsetXIdx]);
                            } catch (Exception ex) {
                                System.out.println("画大剑兵错误" + ex);
                            }
                        }
                        break;
                    case 2:
                        if (enemyUnits[i][stateIdx] == 4) {
                            try {
                                drawUnit(graphics, i, enemyUnits, bulletFrameTable, enemy1Image, enemyUnits[i][offsetXIdx] - 9);
                            } catch (Exception ex) {
                                System.out.println("枪兵死亡错误" + ex);
                            }
                        } else {
                            drawUnit(graphics, i, enemyUnits, enemyFrameTable3, enemy3Image, enemyUnits[i][offsetXIdx]);
                        }
                        break;
                    case 3:
                        if (enemyUnits[i][stateIdx] == 4) {
                            drawUnit(graphics, i, enemyUnits, bulletFrameTable, enemy1Image, enemyUnits[i][offsetXIdx] - 9);
                        } else {
                            drawUnit(graphics, i, enemyUnits, enemyFrameTable4, enemy4Image, enemyUnits[i][offsetXIdx]);
                        }
                        break;
                    case 4:
                        if (enemyUnits[i][stateIdx] == 4) {
                            drawUnit(graphics, i, enemyUnits, bulletFrameTable, enemy1Image, enemyUnits[i][offsetXIdx] - 9);
                        } else {
                            drawUnit(graphics, i, enemyUnits, enemyFrameTable5, enemy5Image, enemyUnits[i][offsetXIdx]);
                        }
                        break;
                    case 5:
                        if (enemyUnits[i][stateIdx] == 4) {
                            drawUnit(graphics, i, enemyUnits, bulletFrameTable, enemy1Image, enemyUnits[i][offsetXIdx] - 9);
                        } else {
                            drawUnit(graphics, i, enemyUnits, enemyFrameTable6, enemy6Image, enemyUnits[i][offsetXIdx]);
                        }
                        break;
                    case 6:
                        drawUnit(graphics, i, enemyUnits, enemyFrameTable7, enemy7Image, enemyUnits[i][offsetXIdx]);
                        break;
                    case 7:
                        drawUnit(graphics, i, enemyUnits, enemyFrameTable8, enemy8Image, enemyUnits[i][offsetXIdx]);
                        break;
                    case 8:
                        drawUnit(graphics, i, enemyUnits, enemyFrameTable9, enemy9Image, enemyUnits[i][offsetXIdx]);
                        break;
                }
            }
        }
    }

    /**
     * Player counterpart of drawEnemies: shapes 1 to 5 in state 4 use bulletFrameTable on the
     * player1 sheet without the 9 px shift, and player shape 4 uses playerFrameTable5. There is no
     * per-row try, so an exception stops the remaining rows for this frame through drawAll's
     * catch.
     */
    private void drawPlayers(Graphics graphics) {
        if (gateCheck4 != SplashCanvas.codes[4]) return;
        for (int i = 0; i < playerUnits.length; i++) {
            if (playerUnits[i][activeIdx] == 1) {
                switch (playerUnits[i][0]) {
                    case 0:
                        drawUnit(graphics, i, playerUnits, playerFrameTable0, player0Image, playerUnits[i][offsetXIdx]);
                        break;
                    case 1:
                        if (playerUnits[i][stateIdx] == 4) {
                            drawUnit(graphics, i, playerUnits, bulletFrameTable, player1Image, playerUnits[i][offsetXIdx]);
                        } else {
                            drawUnit(graphics, i, playerUnits, enemyFrameTable2, player2Image, playerUnits[i][offsetXIdx]);
                        }
                        break;
                    case 2:
                        if (playerUnits[i][stateIdx] == 4) {
                            drawUnit(graphics, i, playerUnits, bulletFrameTable, player1Image, playerUnits[i][offsetXIdx]);
                        } else {
                            drawUnit(graphics, i, playerUnits, enemyFrameTable3, player3Image, playerUnits[i][offsetXIdx]);
                        }
                        break;
                    case 3:
                        if (playerUnits[i][stateIdx] == 4) {
                            drawUnit(graphics, i, playerUnits, bulletFrameTable, player1Image, playerUnits[i][offsetXIdx]);
                        } else {
                            drawUnit(graphics, i, playerUnits, enemyFrameTable4, player4Image, playerUnits[i][offsetXIdx]);
                        }
                        break;
                    case 4:
                        if (playerUnits[i][stateIdx] == 4) {
                            drawUnit(graphics, i, playerUnits, bulletFrameTable, player1Image, playerUnits[i][offsetXIdx]);
                        } else {
                            drawUnit(graphics, i, playerUnits, playerFrameTable5, player5Image, playerUnits[i][offsetXIdx]);
                        }
                        break;
                    case 5:
                        if (playerUnits[i][stateIdx] == 4) {
                            drawUnit(graphics, i, playerUnits, bulletFrameTable, player1Image, playerUnits[i][offsetXIdx]);
                        } else {
                            drawUnit(graphics, i, playerUnits, enemyFrameTable6, player6Image, playerUnits[i][offsetXIdx]);
                        }
                        break;
                    case 6:
                        drawUnit(graphics, i, playerUnits, enemyFrameTable7, player7Image, playerUnits[i][offsetXIdx]);
                        break;
                    case 7:
                        drawUnit(graphics, i, playerUnits, enemyFrameTable8, player8Image, playerUnits[i][offsetXIdx]);
                        break;
                    case 8:
                        drawUnit(graphics, i, playerUnits, enemyFrameTable9, player9Image, playerUnits[i][offsetXIdx]);
                        break;
                }
            }
        }
    }

    /**
     * Applies one round of damage from row 0 of sources to all three rows of targets, at most once
     * until updateBattle clears hitFlags at phaseTick 10. If row 0 of targets falls to 0 or below,
     * all three rows restart at frame 0 in state 4. Example: hp 30 on each row and damage 12 give
     * 18, then 6, then -6 over three phases, and the third round starts the squad's death.
     */
    private void applyHitDamage(int[][] targets, int[][] sources) {
        if (gateCheck6 != SplashCanvas.codes[6]) return;
        // hitFlags[0] is shared by both sides, so within a phase only the squad whose row 0
        // finishes a hurt animation first is damaged.
        if (hitFlags[0] == 0) {
            hitFlags[0] = 1;
            targets[0][hpIdx] -= sources[0][damageIdx];
            targets[1][hpIdx] -= sources[0][damageIdx];
            targets[2][hpIdx] -= sources[0][damageIdx];
            // Only row 0 decides death; every row loses the same damage and the init methods give
            // them equal hp, so the rows stay equal.
            if (targets[0][hpIdx] <= 0) {
                targets[0][frameIdx] = 0;
                targets[0][stateIdx] = 4;
                targets[1][frameIdx] = 0;
                targets[1][stateIdx] = 4;
                targets[2][frameIdx] = 0;
                targets[2][stateIdx] = 4;
            }
        }
    }

    /**
     * Starts the moving side of a phase: each active row standing in state 0 with a melee shape
     * goes to state 1 and starts advancing. Rows of shapes 4, 5 and 7 go to state 2 and attack
     * instead, but only when hasBoss is set and no slot is in flight or already used this phase.
     * Called every tick from phaseTick 10 on, so a melee row returning to state 0 after a hurt
     * advances again next tick.
     */
    private void updateUnitStates(int[][] units) {
        if (gateCheck0 != SplashCanvas.codes[0]) return;
        for (int i = 0; i < units.length; i++) {
            if (units[i][activeIdx] == 1 && units[i][stateIdx] == 0) {
                if (units[i][0] == 4 || units[i][0] == 5 || units[i][0] == 7) {
                    // Scans the pool; hasActive becomes 1 at the first slot in flight or marked
                    // used. All three rows are checked in the same tick before any of them fires,
                    // so they can start attacking together, and once their shots mark the slots,
                    // no ranged row attacks again until clearEffects runs in the next phase's
                    // setup.
                    int scan = 0;
                    int hasActive;
                    while (true) {
                        if (scan >= effects.length) { hasActive = 0; break; }
                        if (effects[scan][0] == 1 || effects[scan][effFlagIdx] == 1) { hasActive = 1; break; }
                        scan++;
                    }
                    if (hasActive == 0 && hasBoss) {
                        units[i][stateIdx] = 2;
                    }
                } else {
                    units[i][stateIdx] = 1;
                }
            }
        }
    }

    /**
     * Checks slots in order and returns 0 at the first slot in flight, 1 at the first free slot
     * not used this phase, and -1 only when every slot is free and used, meaning all shots of the
     * phase have ended. Example: slots free-and-used, in flight, free-and-unused return 0 at slot
     * 1. A failed gate check also returns 0.
     */
    private int checkBattleResult() {
        if (gateCheck7 != SplashCanvas.codes[7]) return 0;
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][0] == 1) {
                return 0;
            }
            if (effects[i][0] == 0 && effects[i][effFlagIdx] == 0) {
                return 1;
            }
        }
        return -1;
    }

    /**
     * Frees every slot and clears its used flag, which both cancels shots still in flight and lets
     * ranged rows attack again. An explosion step in effFrameIdx is left as it is, so an explosion
     * already playing finishes.
     */
    private void clearEffects() {
        if (gateCheck2 != SplashCanvas.codes[2]) return;
        for (int i = 0; i < effects.length; i++) {
            effects[i][effFlagIdx] = 0;
            effects[i][0] = 0;
        }
    }

    /**
     * Tests player row i against enemy row i only, using the sizes from the last draw. On overlap
     * the player row switches to state 2, and the enemy row switches to state 3 only if it is
     * standing in state 0; an enemy already hurt, attacking or dying keeps its state. Damage
     * itself comes later, when row 0's hurt animation ends.
     */
    private void checkPlayerHitsEnemy(int unitIndex) {
        if (gateCheck1 != SplashCanvas.codes[1]) return;
        if (enemyUnits[unitIndex][activeIdx] == 1 && playerUnits[unitIndex][activeIdx] == 1 && GameResources.collides(
                playerUnits[unitIndex][xIdx], playerUnits[unitIndex][yIdx],
                playerUnits[unitIndex][widthIdx], playerUnits[unitIndex][heightIdx],
                enemyUnits[unitIndex][xIdx], enemyUnits[unitIndex][yIdx],
                enemyUnits[unitIndex][widthIdx], enemyUnits[unitIndex][heightIdx])) {
            playerUnits[unitIndex][stateIdx] = 2;
            if (enemyUnits[unitIndex][stateIdx] == 0) {
                enemyUnits[unitIndex][stateIdx] = 3;
            }
        }
    }

    /**
     * Mirror of checkPlayerHitsEnemy: on overlap the enemy row attacks, and a standing player row
     * becomes hurt.
     */
    private void checkEnemyHitsPlayer(int unitIndex) {
        if (gateCheck5 != SplashCanvas.codes[5]) return;
        if (enemyUnits[unitIndex][activeIdx] == 1 && playerUnits[unitIndex][activeIdx] == 1 && GameResources.collides(
                playerUnits[unitIndex][xIdx], playerUnits[unitIndex][yIdx],
                playerUnits[unitIndex][widthIdx], playerUnits[unitIndex][heightIdx],
                enemyUnits[unitIndex][xIdx], enemyUnits[unitIndex][yIdx],
                enemyUnits[unitIndex][widthIdx], enemyUnits[unitIndex][heightIdx])) {
            enemyUnits[unitIndex][stateIdx] = 2;
            if (playerUnits[unitIndex][stateIdx] == 0) {
                playerUnits[unitIndex][stateIdx] = 3;
            }
        }
    }

    /**
     * Moves the row left by its speed and deactivates it once x + 60 falls below minX. Example
     * with minX 0 and speed 5: x -55 becomes -60 and stays active, the next step to -65
     * deactivates the row.
     */
    private void moveEnemyLeft(int unitIndex) {
        if (gateCheck2 != SplashCanvas.codes[2]) return;
        enemyUnits[unitIndex][xIdx] -= enemyUnits[unitIndex][speedIdx];
        if (enemyUnits[unitIndex][xIdx] + 60 < enemyUnits[unitIndex][minXIdx]) {
            enemyUnits[unitIndex][activeIdx] = 0;
        }
    }

    /**
     * Moves the row right by its speed and deactivates it once x exceeds maxX. Example: maxX 200,
     * speed 8 and x 196 give 204, so the row leaves play.
     */
    private void movePlayerRight(int unitIndex) {
        if (gateCheck3 != SplashCanvas.codes[3]) return;
        playerUnits[unitIndex][xIdx] += playerUnits[unitIndex][speedIdx];
        if (playerUnits[unitIndex][xIdx] > playerUnits[unitIndex][maxXIdx]) {
            playerUnits[unitIndex][activeIdx] = 0;
        }
    }

    /**
     * Allocates three 12-column slots the first time only; later calls keep the pool and whatever
     * state it holds. New slots start free but marked used, so ranged rows wait until the first
     * clearEffects, which runs during each phase's setup ticks.
     */
    private void initEffects() {
        if (gateCheck2 != SplashCanvas.codes[2]) return;
        if (effects == null) {
            effects = new short[3][12];
            for (int i = 0; i < effects.length; i++) {
                effects[i][effTypeIdx] = 0;
                effects[i][0] = 0;
                effects[i][effXIdx] = 0;
                effects[i][effYIdx] = 0;
                effects[i][effSubIdx] = 0;
                effects[i][effFlagIdx] = 1;
                effects[i][effTickIdx] = 0;
                effects[i][effFrameIdx] = 0;
                effects[i][effProgressIdx] = 0;
                effects[i][effAngleIdx] = 0;
                effects[i][effTargetXIdx] = 0;
                effects[i][effTargetYIdx] = 0;
            }
        }
    }

    /**
     * Puts a projectile in the lowest free slot and marks it in flight and used; with all three
     * slots busy the shot is dropped. Arguments land in columns by position, not by name: targetX
     * becomes the kind, targetY the direction, kind the starting angle, subType the radius and
     * refX, refY the arc centre.
     */
    private void spawnEffect(short x, short y, short targetX, short targetY,
                             short kind, short subType, short refX, short refY) {
        if (gateCheck4 != SplashCanvas.codes[4]) return;
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][0] == 0) {
                effects[i][0] = 1;
                effects[i][effXIdx] = x;
                effects[i][effYIdx] = y;
                effects[i][effTypeIdx] = targetX;
                effects[i][effSubIdx] = targetY;
                effects[i][effFlagIdx] = 1;
                effects[i][effFrameIdx] = 0;
                effects[i][effTickIdx] = 0;
                effects[i][effProgressIdx] = kind;
                effects[i][effAngleIdx] = subType;
                effects[i][effTargetXIdx] = refX;
                effects[i][effTargetYIdx] = refY;
                return;
            }
        }
    }

    /**
     * Draws each projectile in flight by its kind and, for a free kind 2 slot with an explosion
     * step above 0, the explosion. It also advances effTickIdx and the explosion step, so these
     * animations advance once per draw.
     */
    private void drawEffects(Graphics graphics) {
        if (gateCheck2 != SplashCanvas.codes[2]) return;
        graphics.setClip(0, 0, game.screen.width, game.screen.height);
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][0] == 1) {
                // From 0 the counter reads 1, 2, 0, 1 and so on; kind 1 then takes its source x as
                // tick × 30, giving 30, 60, 0.
                if (effects[i][effTickIdx] < 2) {
                    effects[i][effTickIdx]++;
                } else {
                    effects[i][effTickIdx] = 0;
                }
                switch (effects[i][effTypeIdx]) {
                    case 0:
                        // Kind 0 shows one fixed 16 by 2 region of the jian sheet.
                        game.assets.drawClippedImage(graphics, jianBombImage, effects[i][effXIdx], effects[i][effYIdx], 0, 0, 16, 2, 36);
                        break;
                    case 1:
                        game.assets.drawClippedImage(graphics, fengBombImage, effects[i][effXIdx], effects[i][effYIdx], effects[i][effTickIdx] * 30, 0, 30, 37, 36);
                        break;
                    case 2:
                        // Kind 2 picks the player or enemy bomb sheet by direction; both are 10 by
                        // 10 regions, the same size as the box updateBattle tests.
                        if (effects[i][effSubIdx] == 0) {
                            game.assets.drawClippedImage(graphics, playerBombImage, effects[i][effXIdx], effects[i][effYIdx], 0, 0, 10, 10, 36);
                        } else {
                            game.assets.drawClippedImage(graphics, enemyBombImage, effects[i][effXIdx], effects[i][effYIdx], 0, 0, 10, 10, 36);
                        }
                        break;
                }
            } else if (effects[i][effTypeIdx] == 2 && effects[i][effFrameIdx] > 0) {
                try {
                    System.out.println("");
                    // Steps 1 to 5 are drawn with frame index step / 3, giving 0, 0, 1, 1, 1,
                    // after which the step wraps to 0. The explosion stays where the shot was when
                    // it hit.
                    game.assets.drawClippedImage(graphics, enemy10Image, effects[i][effXIdx], effects[i][effYIdx],
                            explosionFrameTable[effects[i][effFrameIdx] / 3][0], explosionFrameTable[effects[i][effFrameIdx] / 3][1],
                            explosionFrameTable[effects[i][effFrameIdx] / 3][2], explosionFrameTable[effects[i][effFrameIdx] / 3][3], 36);
                    effects[i][effFrameIdx]++;
                    if (effects[i][effFrameIdx] > 5) {
                        effects[i][effFrameIdx] = 0;
                    }
                } catch (Exception ex) {
                    System.out.println("爆炸出错" + ex);
                }
            }
        }
    }

    /**
     * Returns centerX - radius × cos(angle) / 10000, the x of a point on a circle around centerX,
     * with angle 0 at the left end and 180 at the right end. Example: centerX 110 and radius 90
     * give 20 at angle 0, 110 at 90 and 200 at 180. The product is formed before the division,
     * which truncates toward zero. An angle outside the table, or a failed gate check, yields 0.
     */
    private static int offsetX(int angle, int centerX, int radius) {
        if (gateCheck2 != SplashCanvas.codes[2]) return 0;
        int result = 0;
        try {
            result = centerX - radius * cosTable[angle] / 10000;
        } catch (Exception ex) {}
        return result;
    }

    /**
     * Returns centerY - radius × sin(angle) / 10000. As screen y grows downward, angles between 0
     * and 180 give points above centerY, highest at 90. Example: centerY 136 and radius 90 give
     * 136 at angle 0 and 46 at angle 90. Errors and a failed gate check yield 0.
     */
    private static int offsetY(int angle, int centerY, int radius) {
        if (gateCheck0 != SplashCanvas.codes[0]) return 0;
        int result = 0;
        try {
            result = centerY - radius * sinTable[angle] / 10000;
        } catch (Exception ex) {}
        return result;
    }

    /**
     * Advances the battle one tick in fixed order: projectiles first when hasBoss, then each enemy
     * row's state machine, then each player row's, then the phase logic, and last playerHp and
     * enemyHp are copied from row 0 of each side. Because that copy comes last, the end test in
     * the phase logic sees hp from the previous tick. Both unit arrays must be built beforehand,
     * and the pool too when hasBoss.
     */
    public final void updateBattle() {
        if (gateCheck5 != SplashCanvas.codes[5]) return;
        if (hasBoss) {
            // Slot i is moved toward, and tested against, row i of the target side, whichever row
            // fired it.
            BattleScene self = this;
            for (int i = 0; i < self.effects.length; i++) {
                if (self.effects[i][0] == 1) {
                    if (self.effects[i][self.effTypeIdx] == 2) {
                        // A kind 2 shot from the player side climbs an arc from angle 0 over the
                        // top toward the enemy, then falls straight.
                        if (self.effects[i][self.effSubIdx] == 0) {
                            // From angle 160 on, the arc ends and the shot falls 10 px and drifts
                            // 4 px right per tick until it reaches the target row's y, where it is
                            // snapped to that y and freed.
                            if (self.effects[i][self.effProgressIdx] >= 160) {
                                if (self.effects[i][self.effYIdx] >= self.enemyUnits[i][self.yIdx]) {
                                    self.effects[i][self.effYIdx] = (short) self.enemyUnits[i][self.yIdx];
                                    self.effects[i][0] = 0;
                                } else {
                                    self.effects[i][self.effYIdx] = (short) (self.effects[i][self.effYIdx] + 10);
                                    self.effects[i][self.effXIdx] = (short) (self.effects[i][self.effXIdx] + 4);
                                }
                            } else {
                                // Before that the position is recomputed from the angle each tick
                                // rather than accumulated. Example: shooter x 0 and target x 200
                                // give a start of 20, radius 90 and centre 110, so at angle 90 the
                                // shot is at x 110, 90 px above the centre line.
                                self.effects[i][self.effXIdx] = (short) offsetX(self.effects[i][self.effProgressIdx], self.effects[i][self.effTargetXIdx], self.effects[i][self.effAngleIdx]);
                                self.effects[i][self.effYIdx] = (short) offsetY(self.effects[i][self.effProgressIdx], self.effects[i][self.effTargetYIdx], self.effects[i][self.effAngleIdx]);
                                // Adds one fortieth of y to y, so the shot sits a little lower the
                                // further down it is: y 120 becomes 123, y 40 becomes 41.
                                self.effects[i][self.effYIdx] = (short) (self.effects[i][self.effYIdx] + self.effects[i][self.effYIdx] / 40);
                                // Ten degrees per tick, so angles 0 to 150 are drawn on the arc,
                                // 16 ticks, before the fall starts at 160.
                                self.effects[i][self.effProgressIdx] = (short) (self.effects[i][self.effProgressIdx] + 10);
                            }
                            // The hit test runs after moving, even on the tick the shot was freed
                            // by landing, so a shot landing on the row still counts. A hit frees
                            // the slot, starts the explosion at step 1 and makes the target row
                            // hurt only if it was standing in state 0.
                            if (GameResources.collides(self.effects[i][self.effXIdx], self.effects[i][self.effYIdx], 10, 10,
                                    self.enemyUnits[i][self.xIdx], self.enemyUnits[i][self.yIdx], self.enemyUnits[i][self.widthIdx], self.enemyUnits[i][self.heightIdx])) {
                                self.effects[i][0] = 0;
                                self.effects[i][self.effFrameIdx] = 1;
                                if (self.enemyUnits[i][self.stateIdx] == 0) {
                                    self.enemyUnits[i][self.stateIdx] = 3;
                                }
                            }
                        } else {
                            // Enemy arcs run the angle down from 180, so they begin at the enemy's
                            // end and travel left; from 20 down the shot falls 10 px and drifts 4
                            // px left per tick.
                            if (self.effects[i][self.effProgressIdx] <= 20) {
                                if (self.effects[i][self.effYIdx] >= self.playerUnits[i][self.yIdx]) {
                                    self.effects[i][self.effYIdx] = (short) self.playerUnits[i][self.yIdx];
                                    self.effects[i][0] = 0;
                                } else {
                                    self.effects[i][self.effYIdx] = (short) (self.effects[i][self.effYIdx] + 10);
                                    self.effects[i][self.effXIdx] = (short) (self.effects[i][self.effXIdx] - 4);
                                }
                            } else {
                                self.effects[i][self.effXIdx] = (short) offsetX(self.effects[i][self.effProgressIdx], self.effects[i][self.effTargetXIdx], self.effects[i][self.effAngleIdx]);
                                self.effects[i][self.effYIdx] = (short) offsetY(self.effects[i][self.effProgressIdx], self.effects[i][self.effTargetYIdx], self.effects[i][self.effAngleIdx]);
                                self.effects[i][self.effYIdx] = (short) (self.effects[i][self.effYIdx] + self.effects[i][self.effYIdx] / 40);
                                self.effects[i][self.effProgressIdx] = (short) (self.effects[i][self.effProgressIdx] - 10);
                            }
                            if (GameResources.collides(self.effects[i][self.effXIdx], self.effects[i][self.effYIdx], 10, 10,
                                    self.playerUnits[i][self.xIdx], self.playerUnits[i][self.yIdx], self.playerUnits[i][self.widthIdx], self.playerUnits[i][self.heightIdx])) {
                                self.effects[i][0] = 0;
                                self.effects[i][self.effFrameIdx] = 1;
                                if (self.playerUnits[i][self.stateIdx] == 0) {
                                    self.playerUnits[i][self.stateIdx] = 3;
                                }
                            }
                        }
                    } else if (self.effects[i][self.effSubIdx] == 0) {
                        // Kinds 0 and 1 travel straight, 10 px per tick. A player shot moves right
                        // while x is left of the screen's right edge and y above its bottom, and
                        // is freed otherwise; a hit frees it without an explosion and hurts only a
                        // standing row.
                        if (self.effects[i][self.effXIdx] < self.game.screen.width && self.effects[i][self.effYIdx] < self.game.screen.height) {
                            self.effects[i][self.effXIdx] = (short) (self.effects[i][self.effXIdx] + 10);
                        } else {
                            self.effects[i][0] = 0;
                        }
                        if (GameResources.collides(self.effects[i][self.effXIdx], self.effects[i][self.effYIdx], 10, 10,
                                self.enemyUnits[i][self.xIdx], self.enemyUnits[i][self.yIdx], self.enemyUnits[i][self.widthIdx], self.enemyUnits[i][self.heightIdx])) {
                            self.effects[i][0] = 0;
                            if (self.enemyUnits[i][self.stateIdx] == 0) {
                                self.enemyUnits[i][self.stateIdx] = 3;
                            }
                        }
                    } else if (self.effects[i][self.effSubIdx] == 1) {
                        // An enemy shot moves left while x + 30 is above 0, so it is freed once x
                        // reaches -30 or less.
                        if (self.effects[i][self.effXIdx] + 30 > 0 && self.effects[i][self.effYIdx] < self.game.screen.height) {
                            self.effects[i][self.effXIdx] = (short) (self.effects[i][self.effXIdx] - 10);
                        } else {
                            self.effects[i][0] = 0;
                        }
                        if (GameResources.collides(self.effects[i][self.effXIdx], self.effects[i][self.effYIdx], 10, 10,
                                self.playerUnits[i][self.xIdx], self.playerUnits[i][self.yIdx], self.playerUnits[i][self.widthIdx], self.playerUnits[i][self.heightIdx])) {
                            self.effects[i][0] = 0;
                            if (self.playerUnits[i][self.stateIdx] == 0) {
                                self.playerUnits[i][self.stateIdx] = 3;
                            }
                        }
                    }
                }
            }
        }
        BattleScene self = this;
        // Enemy state machines. Each shape has branches only for the states its rows reach; a
        // state with no branch, such as 1 for shapes 4 and 5, leaves the row unchanged that tick.
        for (int i = 0; i < self.enemyUnits.length; i++) {
            if (self.enemyUnits[i][self.activeIdx] == 1) {
                switch (self.enemyUnits[i][0]) {
                    case 0:
                        switch (self.enemyUnits[i][self.stateIdx]) {
                            case 0:
                                // Shape 0 standing: idleTick 0 to 7 shows frames 9, 9, 9, 9, 10,
                                // 10, 10, 10; at 8 the counter is reset and that tick keeps the
                                // last frame, so a cycle spans 9 ticks. The other cycles below
                                // follow the same pattern.
                                if (self.enemyUnits[i][self.idleTickIdx] >= 0 && self.enemyUnits[i][self.idleTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.idleTickIdx] / 4 + 9);
                                    self.enemyUnits[i][self.idleTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.idleTickIdx] = 0;
                                }
                                break;
                            case 1:
                                // Advancing: walkTick 0 to 9 gives frames 0 to 4, two ticks each,
                                // while the move and the contact test run every tick whatever the
                                // frame.
                                if (self.enemyUnits[i][self.walkTickIdx] >= 0 && self.enemyUnits[i][self.walkTickIdx] < 10) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.walkTickIdx] / 2);
                                    self.enemyUnits[i][self.walkTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.walkTickIdx] = 0;
                                }
                                // Moving before the contact test means the test uses this tick's x
                                // with the width and height from the last draw.
                                self.moveEnemyLeft(i);
                                self.checkEnemyHitsPlayer(i);
                                break;
                            case 2:
                                // Attacking: attackTick 0 to 11 gives frames 5, 6, 7, four ticks
                                // each. The enemy row keeps state 2 after the cycle and keeps
                                // moving left, whereas melee player rows return to state 1.
                                if (self.enemyUnits[i][self.attackTickIdx] >= 0 && self.enemyUnits[i][self.attackTickIdx] < 12) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.attackTickIdx] / 4 + 5);
                                    self.enemyUnits[i][self.attackTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.attackTickIdx] = 0;
                                }
                                self.moveEnemyLeft(i);
                                self.checkEnemyHitsPlayer(i);
                                break;
                            case 3:
                                // Hurt: hurtTick 0 to 7 alternates frame 9 with frame 11, the
                                // table's zero-size last entry, two ticks each, so the row blinks
                                // and its stored size is 0 by 0 after each blank draw. At 8 the
                                // row stands again.
                                if (self.enemyUnits[i][self.hurtTickIdx] >= 0 && self.enemyUnits[i][self.hurtTickIdx] < 8) {
                                    if ((short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 0 || (short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 2) {
                                        self.enemyUnits[i][self.frameIdx] = 9;
                                    } else {
                                        self.enemyUnits[i][self.frameIdx] = 11;
                                    }
                                    self.enemyUnits[i][self.hurtTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.hurtTickIdx] = 0;
                                    self.enemyUnits[i][self.stateIdx] = 0;
                                    // Only row 0 triggers damage, and applyHitDamage then lowers
                                    // all three rows, so hurting row 1 or 2 alone costs no hp.
                                    if (i == 0) {
                                        self.applyHitDamage(self.enemyUnits, self.playerUnits);
                                    }
                                }
                                break;
                            case 4:
                                // Dying: frame 8 for four ticks, then the row is deactivated; its
                                // hp stays at or below 0, so the setup ticks never respawn it.
                                if (self.enemyUnits[i][self.deathTickIdx] >= 0 && self.enemyUnits[i][self.deathTickIdx] < 4) {
                                    self.enemyUnits[i][self.frameIdx] = 8;
                                    self.enemyUnits[i][self.deathTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.deathTickIdx] = 0;
                                    self.enemyUnits[i][self.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 1:
                        switch (self.enemyUnits[i][self.stateIdx]) {
                            case 0:
                                // Shape 1 standing: idleTick 0 to 7 gives frames 6 and 7.
                                if (self.enemyUnits[i][self.idleTickIdx] >= 0 && self.enemyUnits[i][self.idleTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.idleTickIdx] / 4 + 6);
                                    self.enemyUnits[i][self.idleTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.idleTickIdx] = 0;
                                }
                                break;
                            case 1:
                                // Shape 1 walk cycle: walkTick 0 to 7 gives frames 0 to 3, two
                                // ticks each.
                                if (self.enemyUnits[i][self.walkTickIdx] >= 0 && self.enemyUnits[i][self.walkTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.walkTickIdx] / 2);
                                    self.enemyUnits[i][self.walkTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.walkTickIdx] = 0;
                                }
                                self.moveEnemyLeft(i);
                                self.checkEnemyHitsPlayer(i);
                                break;
                            case 2:
                                // Shape 1 attack: attackTick 0 to 7 gives frames 4 and 5, and
                                // frame 5 is drawn 10 px further left through offsetXIdx.
                                if (self.enemyUnits[i][self.attackTickIdx] >= 0 && self.enemyUnits[i][self.attackTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.attackTickIdx] / 4 + 4);
                                    self.enemyUnits[i][self.attackTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.attackTickIdx] = 0;
                                }
                                if (self.enemyUnits[i][self.frameIdx] == 5) {
                                    self.enemyUnits[i][self.offsetXIdx] = -10;
                                } else {
                                    self.enemyUnits[i][self.offsetXIdx] = 0;
                                }
                                self.moveEnemyLeft(i);
                                self.checkEnemyHitsPlayer(i);
                                break;
                            case 3:
                                if (self.enemyUnits[i][self.hurtTickIdx] >= 0 && self.enemyUnits[i][self.hurtTickIdx] < 8) {
                                    if ((short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 0 || (short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 2) {
                                        // Hurt blinks between frame 6 and frame 8, the blank last
                                        // entry of enemyFrameTable2.
                                        self.enemyUnits[i][self.frameIdx] = 6;
                                    } else {
                                        self.enemyUnits[i][self.frameIdx] = 8;
                                    }
                                    self.enemyUnits[i][self.hurtTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.hurtTickIdx] = 0;
                                    self.enemyUnits[i][self.stateIdx] = 0;
                                    if (i == 0) {
                                        self.applyHitDamage(self.enemyUnits, self.playerUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self.enemyUnits[i][self.deathTickIdx] >= 0 && self.enemyUnits[i][self.deathTickIdx] < 8) {
                                    // Dying: frames 0 and 1 of bulletFrameTable, which drawEnemies
                                    // switches to while the state is 4.
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.deathTickIdx] / 4);
                                    self.enemyUnits[i][self.deathTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.deathTickIdx] = 0;
                                    self.enemyUnits[i][self.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 2:
                        switch (self.enemyUnits[i][self.stateIdx]) {
                            case 0:
                                if (self.enemyUnits[i][self.idleTickIdx] >= 0 && self.enemyUnits[i][self.idleTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.idleTickIdx] / 4 + 6);
                                    self.enemyUnits[i][self.idleTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.idleTickIdx] = 0;
                                }
                                break;
                            case 1:
                                if (self.enemyUnits[i][self.walkTickIdx] >= 0 && self.enemyUnits[i][self.walkTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.walkTickIdx] / 2);
                                    self.enemyUnits[i][self.walkTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.walkTickIdx] = 0;
                                }
                                self.moveEnemyLeft(i);
                                self.checkEnemyHitsPlayer(i);
                                break;
                            case 2:
                                if (self.enemyUnits[i][self.attackTickIdx] >= 0 && self.enemyUnits[i][self.attackTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.attackTickIdx] / 4 + 4);
                                    self.enemyUnits[i][self.attackTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.attackTickIdx] = 0;
                                }
                                // Same cycle as shape 1, but frame 5 of shape 2 is drawn 5 px
                                // left.
                                if (self.enemyUnits[i][self.frameIdx] == 5) {
                                    self.enemyUnits[i][self.offsetXIdx] = -5;
                                } else {
                                    self.enemyUnits[i][self.offsetXIdx] = 0;
                                }
                                self.moveEnemyLeft(i);
                                self.checkEnemyHitsPlayer(i);
                                break;
                            case 3:
                                if (self.enemyUnits[i][self.hurtTickIdx] >= 0 && self.enemyUnits[i][self.hurtTickIdx] < 8) {
                                    if ((short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 0 || (short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 2) {
                                        self.enemyUnits[i][self.frameIdx] = 6;
                                    } else {
                                        self.enemyUnits[i][self.frameIdx] = 8;
                                    }
                                    self.enemyUnits[i][self.hurtTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.hurtTickIdx] = 0;
                                    self.enemyUnits[i][self.stateIdx] = 0;
                                    if (i == 0) {
                                        self.applyHitDamage(self.enemyUnits, self.playerUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self.enemyUnits[i][self.deathTickIdx] >= 0 && self.enemyUnits[i][self.deathTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.deathTickIdx] / 4);
                                    self.enemyUnits[i][self.deathTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.deathTickIdx] = 0;
                                    self.enemyUnits[i][self.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 3:
                        switch (self.enemyUnits[i][self.stateIdx]) {
                            case 0:
                                if (self.enemyUnits[i][self.idleTickIdx] >= 0 && self.enemyUnits[i][self.idleTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.idleTickIdx] / 4 + 6);
                                    self.enemyUnits[i][self.idleTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.idleTickIdx] = 0;
                                }
                                break;
                            case 1:
                                if (self.enemyUnits[i][self.walkTickIdx] >= 0 && self.enemyUnits[i][self.walkTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.walkTickIdx] / 2);
                                    self.enemyUnits[i][self.walkTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.walkTickIdx] = 0;
                                }
                                self.moveEnemyLeft(i);
                                self.checkEnemyHitsPlayer(i);
                                break;
                            case 2:
                                if (self.enemyUnits[i][self.attackTickIdx] >= 0 && self.enemyUnits[i][self.attackTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.attackTickIdx] / 4 + 4);
                                    self.enemyUnits[i][self.attackTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.attackTickIdx] = 0;
                                }
                                // Shape 3 draws attack frame 5 12 px left.
                                if (self.enemyUnits[i][self.frameIdx] == 5) {
                                    self.enemyUnits[i][self.offsetXIdx] = -12;
                                } else {
                                    self.enemyUnits[i][self.offsetXIdx] = 0;
                                }
                                self.moveEnemyLeft(i);
                                self.checkEnemyHitsPlayer(i);
                                break;
                            case 3:
                                if (self.enemyUnits[i][self.hurtTickIdx] >= 0 && self.enemyUnits[i][self.hurtTickIdx] < 8) {
                                    if ((short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 0 || (short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 2) {
                                        self.enemyUnits[i][self.frameIdx] = 6;
                                    } else {
                                        self.enemyUnits[i][self.frameIdx] = 8;
                                    }
                                    self.enemyUnits[i][self.hurtTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.hurtTickIdx] = 0;
                                    self.enemyUnits[i][self.stateIdx] = 0;
                                    if (i == 0) {
                                        self.applyHitDamage(self.enemyUnits, self.playerUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self.enemyUnits[i][self.deathTickIdx] >= 0 && self.enemyUnits[i][self.deathTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.deathTickIdx] / 4);
                                    self.enemyUnits[i][self.deathTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.deathTickIdx] = 0;
                                    self.enemyUnits[i][self.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 4:
                        switch (self.enemyUnits[i][self.stateIdx]) {
                            case 0:
                                if (self.enemyUnits[i][self.idleTickIdx] >= 0 && self.enemyUnits[i][self.idleTickIdx] < 8) {
                                    // Shape 4 standing uses frames 3 and 4; it has no advancing
                                    // branch, since updateUnitStates sends it straight to state 2.
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.idleTickIdx] / 4 + 3);
                                    self.enemyUnits[i][self.idleTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.idleTickIdx] = 0;
                                }
                                break;
                            case 2:
                                // Shape 4 attack: 12 ticks over frames 0, 1, 2, ending back in
                                // state 0 so updateUnitStates can start another attack once the
                                // pool allows.
                                if (self.enemyUnits[i][self.attackTickIdx] >= 0 && self.enemyUnits[i][self.attackTickIdx] < 12) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.attackTickIdx] / 4);
                                    self.enemyUnits[i][self.attackTickIdx]++;
                                    // The shot leaves when attackTick reaches 7 after the
                                    // increment, on the seventh tick while frame 1 shows; it is a
                                    // kind 0 leftward shot starting 10 px left of and 19 px above
                                    // the row's x and y.
                                    if (self.enemyUnits[i][self.attackTickIdx] == 7) {
                                        self.spawnEffect((short) (self.enemyUnits[i][self.xIdx] - 10), (short) (self.enemyUnits[i][self.yIdx] - 19), (short) 0, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0);
                                    }
                                } else {
                                    self.enemyUnits[i][self.attackTickIdx] = 0;
                                    self.enemyUnits[i][self.stateIdx] = 0;
                                }
                                // Frame 1 is drawn 6 px left and frame 2 1 px left.
                                if (self.enemyUnits[i][self.frameIdx] == 1) {
                                    self.enemyUnits[i][self.offsetXIdx] = -6;
                                } else if (self.enemyUnits[i][self.frameIdx] == 2) {
                                    self.enemyUnits[i][self.offsetXIdx] = -1;
                                } else {
                                    self.enemyUnits[i][self.offsetXIdx] = 0;
                                }
                                break;
                            case 3:
                                if (self.enemyUnits[i][self.hurtTickIdx] >= 0 && self.enemyUnits[i][self.hurtTickIdx] < 8) {
                                    if ((short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 0 || (short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 2) {
                                        self.enemyUnits[i][self.frameIdx] = 3;
                                    } else {
                                        self.enemyUnits[i][self.frameIdx] = 5;
                                    }
                                    self.enemyUnits[i][self.hurtTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.hurtTickIdx] = 0;
                                    self.enemyUnits[i][self.stateIdx] = 0;
                                    if (i == 0) {
                                        self.applyHitDamage(self.enemyUnits, self.playerUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self.enemyUnits[i][self.deathTickIdx] >= 0 && self.enemyUnits[i][self.deathTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.deathTickIdx] / 4);
                                    self.enemyUnits[i][self.deathTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.deathTickIdx] = 0;
                                    self.enemyUnits[i][self.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 5:
                        switch (self.enemyUnits[i][self.stateIdx]) {
                            case 0:
                                if (self.enemyUnits[i][self.idleTickIdx] >= 0 && self.enemyUnits[i][self.idleTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.idleTickIdx] / 4 + 3);
                                    self.enemyUnits[i][self.idleTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.idleTickIdx] = 0;
                                }
                                break;
                            case 2:
                                // Shape 5 attack: 12 ticks over frames 0, 1, 2, with the arc shot
                                // leaving on the eleventh tick.
                                if (self.enemyUnits[i][self.attackTickIdx] >= 0 && self.enemyUnits[i][self.attackTickIdx] < 12) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.attackTickIdx] / 4);
                                    self.enemyUnits[i][self.attackTickIdx]++;
                                    if (self.enemyUnits[i][self.attackTickIdx] == 11) {
                                        // Arcing enemy shot aimed at player row i: radius half the
                                        // gap between the enemy x and player x + 20, centre x the
                                        // enemy x minus that radius, centre y 22 px above the row,
                                        // start angle 180. Example: enemy x 200 and player x 0
                                        // give radius 90 and centre 110, so the arc begins at x
                                        // 200 and heads toward 20. The first update replaces the
                                        // launch x + 6 with the arc position.
                                        self.spawnEffect((short) (self.enemyUnits[i][self.xIdx] + 6), (short) (self.enemyUnits[i][self.yIdx] - 22), (short) 2, (short) 1, (short) 180, (short) ((self.enemyUnits[i][self.xIdx] - (self.playerUnits[i][self.xIdx] + 20)) / 2), (short) (self.enemyUnits[i][self.xIdx] - (self.enemyUnits[i][self.xIdx] - (self.playerUnits[i][self.xIdx] + 20)) / 2), (short) (self.enemyUnits[i][self.yIdx] - 22));
                                    }
                                } else {
                                    self.enemyUnits[i][self.attackTickIdx] = 0;
                                    self.enemyUnits[i][self.stateIdx] = 0;
                                }
                                if (self.enemyUnits[i][self.frameIdx] == 2) {
                                    self.enemyUnits[i][self.offsetXIdx] = -1;
                                } else {
                                    self.enemyUnits[i][self.offsetXIdx] = 0;
                                }
                                break;
                            case 3:
                                if (self.enemyUnits[i][self.hurtTickIdx] >= 0 && self.enemyUnits[i][self.hurtTickIdx] < 8) {
                                    if ((short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 0 || (short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 2) {
                                        self.enemyUnits[i][self.frameIdx] = 3;
                                    } else {
                                        self.enemyUnits[i][self.frameIdx] = 5;
                                    }
                                    self.enemyUnits[i][self.hurtTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.hurtTickIdx] = 0;
                                    self.enemyUnits[i][self.stateIdx] = 0;
                                    if (i == 0) {
                                        self.applyHitDamage(self.enemyUnits, self.playerUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self.enemyUnits[i][self.deathTickIdx] >= 0 && self.enemyUnits[i][self.deathTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.deathTickIdx] / 4);
                                    self.enemyUnits[i][self.deathTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.deathTickIdx] = 0;
                                    self.enemyUnits[i][self.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 6:
                        switch (self.enemyUnits[i][self.stateIdx]) {
                            case 0:
                                if (self.enemyUnits[i][self.idleTickIdx] >= 0 && self.enemyUnits[i][self.idleTickIdx] < 8) {
                                    // Shape 6 standing: frames 7 and 8.
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.idleTickIdx] / 4 + 7);
                                    self.enemyUnits[i][self.idleTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.idleTickIdx] = 0;
                                }
                                break;
                            case 1:
                                // Shape 6 advancing: walkTick 0 to 3 shows frames 1, 1, 2, 2. The
                                // counter is not reset here, so from then on every tick shows
                                // frame 9, the table's zero-size entry, and moves; only a respawn
                                // sets walkTick back to 0.
                                if (self.enemyUnits[i][self.walkTickIdx] >= 0 && self.enemyUnits[i][self.walkTickIdx] < 4) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.walkTickIdx] / 2 + 1);
                                    self.enemyUnits[i][self.walkTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.frameIdx] = 9;
                                    self.moveEnemyLeft(i);
                                    self.checkEnemyHitsPlayer(i);
                                }
                                break;
                            case 2:
                                // Shape 6 attack: three ticks, frames 2, 3, 4, moving throughout,
                                // with frame 4 drawn 8 px left.
                                if (self.enemyUnits[i][self.attackTickIdx] >= 0 && self.enemyUnits[i][self.attackTickIdx] < 3) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.attackTickIdx] + 2);
                                    self.enemyUnits[i][self.attackTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.attackTickIdx] = 0;
                                }
                                if (self.enemyUnits[i][self.frameIdx] == 4) {
                                    self.enemyUnits[i][self.offsetXIdx] = -8;
                                } else {
                                    self.enemyUnits[i][self.offsetXIdx] = 0;
                                }
                                self.moveEnemyLeft(i);
                                self.checkEnemyHitsPlayer(i);
                                break;
                            case 3:
                                if (self.enemyUnits[i][self.hurtTickIdx] >= 0 && self.enemyUnits[i][self.hurtTickIdx] < 8) {
                                    if ((short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 0 || (short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 2) {
                                        self.enemyUnits[i][self.frameIdx] = 0;
                                    } else {
                                        self.enemyUnits[i][self.frameIdx] = 9;
                                    }
                                    self.enemyUnits[i][self.hurtTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.hurtTickIdx] = 0;
                                    self.enemyUnits[i][self.stateIdx] = 0;
                                    if (i == 0) {
                                        self.applyHitDamage(self.enemyUnits, self.playerUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self.enemyUnits[i][self.deathTickIdx] >= 0 && self.enemyUnits[i][self.deathTickIdx] < 8) {
                                    // Dying: frames 5 and 6, four ticks each.
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.deathTickIdx] / 4 + 5);
                                    self.enemyUnits[i][self.deathTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.deathTickIdx] = 0;
                                    self.enemyUnits[i][self.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 7:
                        switch (self.enemyUnits[i][self.stateIdx]) {
                            case 0:
                                if (self.enemyUnits[i][self.idleTickIdx] >= 0 && self.enemyUnits[i][self.idleTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.idleTickIdx] / 4 + 9);
                                    self.enemyUnits[i][self.idleTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.idleTickIdx] = 0;
                                }
                                break;
                            case 1:
                                // Shape 7 in state 1 only animates frames 0 to 3 without moving;
                                // updateUnitStates never gives this shape state 1.
                                if (self.enemyUnits[i][self.walkTickIdx] >= 0 && self.enemyUnits[i][self.walkTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.walkTickIdx] / 2);
                                    self.enemyUnits[i][self.walkTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.walkTickIdx] = 0;
                                }
                                break;
                            case 2:
                                // Shape 7 attack: frames 6, 7, 8 over 12 ticks; a kind 1 leftward
                                // shot leaves on the eleventh tick from 10 px left of the row,
                                // then the row returns to state 0.
                                if (self.enemyUnits[i][self.attackTickIdx] >= 0 && self.enemyUnits[i][self.attackTickIdx] < 12) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.attackTickIdx] / 4 + 6);
                                    self.enemyUnits[i][self.attackTickIdx]++;
                                    if (self.enemyUnits[i][self.attackTickIdx] == 11) {
                                        self.spawnEffect((short) (self.enemyUnits[i][self.xIdx] - 10), (short) self.enemyUnits[i][self.yIdx], (short) 1, (short) 1, (short) 0, (short) 0, (short) 0, (short) 0);
                                    }
                                } else {
                                    self.enemyUnits[i][self.attackTickIdx] = 0;
                                    self.enemyUnits[i][self.stateIdx] = 0;
                                }
                                if (self.enemyUnits[i][self.frameIdx] == 4) {
                                    self.enemyUnits[i][self.offsetXIdx] = 5;
                                } else {
                                    self.enemyUnits[i][self.offsetXIdx] = 0;
                                }
                                break;
                            case 3:
                                if (self.enemyUnits[i][self.hurtTickIdx] >= 0 && self.enemyUnits[i][self.hurtTickIdx] < 8) {
                                    if ((short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 0 || (short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 2) {
                                        self.enemyUnits[i][self.frameIdx] = 0;
                                    } else {
                                        self.enemyUnits[i][self.frameIdx] = 11;
                                    }
                                    self.enemyUnits[i][self.hurtTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.hurtTickIdx] = 0;
                                    self.enemyUnits[i][self.stateIdx] = 0;
                                    if (i == 0) {
                                        self.applyHitDamage(self.enemyUnits, self.playerUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self.enemyUnits[i][self.deathTickIdx] >= 0 && self.enemyUnits[i][self.deathTickIdx] < 8) {
                                    // Dying: frames 4 and 5, four ticks each.
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.deathTickIdx] / 4 + 4);
                                    self.enemyUnits[i][self.deathTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.deathTickIdx] = 0;
                                    self.enemyUnits[i][self.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 8:
                        switch (self.enemyUnits[i][self.stateIdx]) {
                            case 0:
                                // Shape 8 standing holds frame 0 with no cycle.
                                self.enemyUnits[i][self.frameIdx] = 0;
                                break;
                            case 1:
                                if (self.enemyUnits[i][self.walkTickIdx] >= 0 && self.enemyUnits[i][self.walkTickIdx] < 8) {
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.walkTickIdx] / 2);
                                    self.enemyUnits[i][self.walkTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.walkTickIdx] = 0;
                                }
                                self.moveEnemyLeft(i);
                                self.checkEnemyHitsPlayer(i);
                                break;
                            case 2:
                                if (self.enemyUnits[i][self.attackTickIdx] >= 0 && self.enemyUnits[i][self.attackTickIdx] < 8) {
                                    // Shape 8 attack: attackTick / 2 gives frames 0 to 3, two
                                    // ticks each, over 8 ticks.
                                    self.enemyUnits[i][self.frameIdx] = (short) (self.enemyUnits[i][self.attackTickIdx] / 2);
                                    self.enemyUnits[i][self.attackTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.attackTickIdx] = 0;
                                }
                                self.moveEnemyLeft(i);
                                self.checkEnemyHitsPlayer(i);
                                break;
                            case 3:
                                if (self.enemyUnits[i][self.hurtTickIdx] >= 0 && self.enemyUnits[i][self.hurtTickIdx] < 8) {
                                    // Hurt blinks between frame 0 and frame 5, the blank last
                                    // entry of enemyFrameTable9.
                                    if ((short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 0 || (short) (self.enemyUnits[i][self.hurtTickIdx] / 2) == 2) {
                                        self.enemyUnits[i][self.frameIdx] = 0;
                                    } else {
                                        self.enemyUnits[i][self.frameIdx] = 5;
                                    }
                                    self.enemyUnits[i][self.hurtTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.hurtTickIdx] = 0;
                                    self.enemyUnits[i][self.stateIdx] = 0;
                                    if (i == 0) {
                                        self.applyHitDamage(self.enemyUnits, self.playerUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self.enemyUnits[i][self.deathTickIdx] >= 0 && self.enemyUnits[i][self.deathTickIdx] < 8) {
                                    // Dying holds frame 4 for 8 ticks before the row is
                                    // deactivated.
                                    self.enemyUnits[i][self.frameIdx] = 4;
                                    self.enemyUnits[i][self.deathTickIdx]++;
                                } else {
                                    self.enemyUnits[i][self.deathTickIdx] = 0;
                                    self.enemyUnits[i][self.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                }
            }
        }
        BattleScene self2 = this;
        // Player state machines: the same per-shape cycles as the enemy side, except that rows
        // move right through movePlayerRight, melee attacks end in state 1 so the row walks on,
        // and a hurt row 0 applies damage from the enemy side.
        for (int i = 0; i < self2.playerUnits.length; i++) {
            if (self2.playerUnits[i][self2.activeIdx] == 1) {
                switch (self2.playerUnits[i][0]) {
                    case 0:
                        switch (self2.playerUnits[i][self2.stateIdx]) {
                            case 0:
                                if (self2.playerUnits[i][self2.idleTickIdx] >= 0 && self2.playerUnits[i][self2.idleTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.idleTickIdx] / 4 + 9);
                                    self2.playerUnits[i][self2.idleTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.idleTickIdx] = 0;
                                }
                                break;
                            case 1:
                                if (self2.playerUnits[i][self2.walkTickIdx] >= 0 && self2.playerUnits[i][self2.walkTickIdx] < 10) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.walkTickIdx] / 2);
                                    self2.playerUnits[i][self2.walkTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.walkTickIdx] = 0;
                                }
                                // Only player shape 0 nudges its walk: frame 0 is drawn 5 px
                                // right.
                                if (self2.playerUnits[i][self2.frameIdx] == 0) {
                                    self2.playerUnits[i][self2.offsetXIdx] = 5;
                                } else {
                                    self2.playerUnits[i][self2.offsetXIdx] = 0;
                                }
                                self2.movePlayerRight(i);
                                self2.checkPlayerHitsEnemy(i);
                                break;
                            case 2:
                                if (self2.playerUnits[i][self2.attackTickIdx] >= 0 && self2.playerUnits[i][self2.attackTickIdx] < 12) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.attackTickIdx] / 4 + 5);
                                    self2.playerUnits[i][self2.attackTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.attackTickIdx] = 0;
                                    // After the 12-tick attack the row walks on; while it still
                                    // overlaps the enemy, checkPlayerHitsEnemy puts it back into
                                    // state 2 on the same tick.
                                    self2.playerUnits[i][self2.stateIdx] = 1;
                                }
                                self2.movePlayerRight(i);
                                self2.checkPlayerHitsEnemy(i);
                                break;
                            case 3:
                                if (self2.playerUnits[i][self2.hurtTickIdx] >= 0 && self2.playerUnits[i][self2.hurtTickIdx] < 8) {
                                    if ((short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 0 || (short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 2) {
                                        self2.playerUnits[i][self2.frameIdx] = 9;
                                    } else {
                                        self2.playerUnits[i][self2.frameIdx] = 11;
                                    }
                                    self2.playerUnits[i][self2.hurtTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.hurtTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 0;
                                    if (i == 0) {
                                        self2.applyHitDamage(self2.playerUnits, self2.enemyUnits);
                                    }
                                }
                                break;
                            case 4:
                                // Four ticks on frame 8, as for enemy shape 0.
                                if (self2.playerUnits[i][self2.deathTickIdx] >= 0 && self2.playerUnits[i][self2.deathTickIdx] < 4) {
                                    self2.playerUnits[i][self2.frameIdx] = 8;
                                    self2.playerUnits[i][self2.deathTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.deathTickIdx] = 0;
                                    self2.playerUnits[i][self2.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 1:
                        switch (self2.playerUnits[i][self2.stateIdx]) {
                            case 0:
                                if (self2.playerUnits[i][self2.idleTickIdx] >= 0 && self2.playerUnits[i][self2.idleTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.idleTickIdx] / 4 + 6);
                                    self2.playerUnits[i][self2.idleTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.idleTickIdx] = 0;
                                }
                                break;
                            case 1:
                                if (self2.playerUnits[i][self2.walkTickIdx] >= 0 && self2.playerUnits[i][self2.walkTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.walkTickIdx] / 2);
                                    self2.playerUnits[i][self2.walkTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.walkTickIdx] = 0;
                                }
                                self2.movePlayerRight(i);
                                self2.checkPlayerHitsEnemy(i);
                                break;
                            case 2:
                                if (self2.playerUnits[i][self2.attackTickIdx] >= 0 && self2.playerUnits[i][self2.attackTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.attackTickIdx] / 4 + 4);
                                    self2.playerUnits[i][self2.attackTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.attackTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 1;
                                }
                                self2.movePlayerRight(i);
                                self2.checkPlayerHitsEnemy(i);
                                break;
                            case 3:
                                if (self2.playerUnits[i][self2.hurtTickIdx] >= 0 && self2.playerUnits[i][self2.hurtTickIdx] < 8) {
                                    if ((short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 0 || (short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 2) {
                                        self2.playerUnits[i][self2.frameIdx] = 6;
                                    } else {
                                        self2.playerUnits[i][self2.frameIdx] = 8;
                                    }
                                    self2.playerUnits[i][self2.hurtTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.hurtTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 0;
                                    if (i == 0) {
                                        self2.applyHitDamage(self2.playerUnits, self2.enemyUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self2.playerUnits[i][self2.deathTickIdx] >= 0 && self2.playerUnits[i][self2.deathTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.deathTickIdx] / 4);
                                    self2.playerUnits[i][self2.deathTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.deathTickIdx] = 0;
                                    self2.playerUnits[i][self2.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 2:
                        switch (self2.playerUnits[i][self2.stateIdx]) {
                            case 0:
                                if (self2.playerUnits[i][self2.idleTickIdx] >= 0 && self2.playerUnits[i][self2.idleTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.idleTickIdx] / 4 + 6);
                                    self2.playerUnits[i][self2.idleTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.idleTickIdx] = 0;
                                }
                                break;
                            case 1:
                                if (self2.playerUnits[i][self2.walkTickIdx] >= 0 && self2.playerUnits[i][self2.walkTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.walkTickIdx] / 2);
                                    self2.playerUnits[i][self2.walkTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.walkTickIdx] = 0;
                                }
                                self2.movePlayerRight(i);
                                self2.checkPlayerHitsEnemy(i);
                                break;
                            case 2:
                                if (self2.playerUnits[i][self2.attackTickIdx] >= 0 && self2.playerUnits[i][self2.attackTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.attackTickIdx] / 4 + 4);
                                    self2.playerUnits[i][self2.attackTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.attackTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 1;
                                }
                                // Player shape 2 draws attack frame 5 1 px right, where enemy
                                // shape 2 shifts it 5 px left.
                                if (self2.playerUnits[i][self2.frameIdx] == 5) {
                                    self2.playerUnits[i][self2.offsetXIdx] = 1;
                                } else {
                                    self2.playerUnits[i][self2.offsetXIdx] = 0;
                                }
                                self2.movePlayerRight(i);
                                self2.checkPlayerHitsEnemy(i);
                                break;
                            case 3:
                                if (self2.playerUnits[i][self2.hurtTickIdx] >= 0 && self2.playerUnits[i][self2.hurtTickIdx] < 8) {
                                    if ((short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 0 || (short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 2) {
                                        self2.playerUnits[i][self2.frameIdx] = 6;
                                    } else {
                                        self2.playerUnits[i][self2.frameIdx] = 8;
                                    }
                                    self2.playerUnits[i][self2.hurtTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.hurtTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 0;
                                    if (i == 0) {
                                        self2.applyHitDamage(self2.playerUnits, self2.enemyUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self2.playerUnits[i][self2.deathTickIdx] >= 0 && self2.playerUnits[i][self2.deathTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.deathTickIdx] / 4);
                                    self2.playerUnits[i][self2.deathTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.deathTickIdx] = 0;
                                    self2.playerUnits[i][self2.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 3:
                        switch (self2.playerUnits[i][self2.stateIdx]) {
                            case 0:
                                if (self2.playerUnits[i][self2.idleTickIdx] >= 0 && self2.playerUnits[i][self2.idleTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.idleTickIdx] / 4 + 6);
                                    self2.playerUnits[i][self2.idleTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.idleTickIdx] = 0;
                                }
                                break;
                            case 1:
                                if (self2.playerUnits[i][self2.walkTickIdx] >= 0 && self2.playerUnits[i][self2.walkTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.walkTickIdx] / 2);
                                    self2.playerUnits[i][self2.walkTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.walkTickIdx] = 0;
                                }
                                self2.movePlayerRight(i);
                                self2.checkPlayerHitsEnemy(i);
                                break;
                            case 2:
                                if (self2.playerUnits[i][self2.attackTickIdx] >= 0 && self2.playerUnits[i][self2.attackTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.attackTickIdx] / 4 + 4);
                                    self2.playerUnits[i][self2.attackTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.attackTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 1;
                                }
                                int frame = self2.playerUnits[i][self2.frameIdx];
                                // Player shape 3 draws its attack frames with no nudge.
                                self2.playerUnits[i][self2.offsetXIdx] = 0;
                                self2.movePlayerRight(i);
                                self2.checkPlayerHitsEnemy(i);
                                break;
                            case 3:
                                if (self2.playerUnits[i][self2.hurtTickIdx] >= 0 && self2.playerUnits[i][self2.hurtTickIdx] < 8) {
                                    if ((short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 0 || (short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 2) {
                                        self2.playerUnits[i][self2.frameIdx] = 6;
                                    } else {
                                        self2.playerUnits[i][self2.frameIdx] = 8;
                                    }
                                    self2.playerUnits[i][self2.hurtTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.hurtTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 0;
                                    if (i == 0) {
                                        self2.applyHitDamage(self2.playerUnits, self2.enemyUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self2.playerUnits[i][self2.deathTickIdx] >= 0 && self2.playerUnits[i][self2.deathTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.deathTickIdx] / 4);
                                    self2.playerUnits[i][self2.deathTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.deathTickIdx] = 0;
                                    self2.playerUnits[i][self2.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 4:
                        switch (self2.playerUnits[i][self2.stateIdx]) {
                            case 0:
                                if (self2.playerUnits[i][self2.idleTickIdx] >= 0 && self2.playerUnits[i][self2.idleTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.idleTickIdx] / 4 + 3);
                                    self2.playerUnits[i][self2.idleTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.idleTickIdx] = 0;
                                }
                                break;
                            case 2:
                                if (self2.playerUnits[i][self2.attackTickIdx] >= 0 && self2.playerUnits[i][self2.attackTickIdx] < 12) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.attackTickIdx] / 4);
                                    self2.playerUnits[i][self2.attackTickIdx]++;
                                    // Player shape 4 fires a kind 0 rightward shot on the seventh
                                    // tick, 23 px right of and 19 px above the row's x and y.
                                    if (self2.playerUnits[i][self2.attackTickIdx] == 7) {
                                        self2.spawnEffect((short) (self2.playerUnits[i][self2.xIdx] + 23), (short) (self2.playerUnits[i][self2.yIdx] - 19), (short) 0, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0);
                                    }
                                } else {
                                    self2.playerUnits[i][self2.attackTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 0;
                                }
                                // Frames 0 and 1 of player shape 4's attack are drawn 1 px left.
                                if (self2.playerUnits[i][self2.frameIdx] == 0 || self2.playerUnits[i][self2.frameIdx] == 1) {
                                    self2.playerUnits[i][self2.offsetXIdx] = -1;
                                } else {
                                    self2.playerUnits[i][self2.offsetXIdx] = 0;
                                }
                                break;
                            case 3:
                                if (self2.playerUnits[i][self2.hurtTickIdx] >= 0 && self2.playerUnits[i][self2.hurtTickIdx] < 8) {
                                    if ((short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 0 || (short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 2) {
                                        self2.playerUnits[i][self2.frameIdx] = 3;
                                    } else {
                                        self2.playerUnits[i][self2.frameIdx] = 5;
                                    }
                                    self2.playerUnits[i][self2.hurtTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.hurtTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 0;
                                    if (i == 0) {
                                        self2.applyHitDamage(self2.playerUnits, self2.enemyUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self2.playerUnits[i][self2.deathTickIdx] >= 0 && self2.playerUnits[i][self2.deathTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.deathTickIdx] / 4);
                                    self2.playerUnits[i][self2.deathTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.deathTickIdx] = 0;
                                    self2.playerUnits[i][self2.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 5:
                        switch (self2.playerUnits[i][self2.stateIdx]) {
                            case 0:
                                if (self2.playerUnits[i][self2.idleTickIdx] >= 0 && self2.playerUnits[i][self2.idleTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.idleTickIdx] / 4 + 3);
                                    self2.playerUnits[i][self2.idleTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.idleTickIdx] = 0;
                                }
                                break;
                            case 2:
                                if (self2.playerUnits[i][self2.attackTickIdx] >= 0 && self2.playerUnits[i][self2.attackTickIdx] < 12) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.attackTickIdx] / 4);
                                    self2.playerUnits[i][self2.attackTickIdx]++;
                                    if (self2.playerUnits[i][self2.attackTickIdx] == 11) {
                                        // Arcing player shot aimed at enemy row i: it starts at x
                                        // + 20, 22 px above the row, at angle 0, with radius half
                                        // the gap to the enemy x and centre halfway between.
                                        // Example: player x 0 and enemy x 200 give start 20,
                                        // radius 90 and centre 110.
                                        self2.spawnEffect((short) (self2.playerUnits[i][self2.xIdx] + 20), (short) (self2.playerUnits[i][self2.yIdx] - 22), (short) 2, (short) 0, (short) 0, (short) ((self2.enemyUnits[i][self2.xIdx] - (self2.playerUnits[i][self2.xIdx] + 20)) / 2), (short) (self2.playerUnits[i][self2.xIdx] + 20 + (self2.enemyUnits[i][self2.xIdx] - (self2.playerUnits[i][self2.xIdx] + 20)) / 2), (short) (self2.playerUnits[i][self2.yIdx] - 22));
                                    }
                                } else {
                                    self2.playerUnits[i][self2.attackTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 0;
                                }
                                if (self2.playerUnits[i][self2.frameIdx] == 1) {
                                    self2.playerUnits[i][self2.offsetXIdx] = -4;
                                } else {
                                    self2.playerUnits[i][self2.offsetXIdx] = 0;
                                }
                                break;
                            case 3:
                                if (self2.playerUnits[i][self2.hurtTickIdx] >= 0 && self2.playerUnits[i][self2.hurtTickIdx] < 8) {
                                    if ((short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 0 || (short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 2) {
                                        self2.playerUnits[i][self2.frameIdx] = 3;
                                    } else {
                                        self2.playerUnits[i][self2.frameIdx] = 5;
                                    }
                                    self2.playerUnits[i][self2.hurtTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.hurtTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 0;
                                    if (i == 0) {
                                        self2.applyHitDamage(self2.playerUnits, self2.enemyUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self2.playerUnits[i][self2.deathTickIdx] >= 0 && self2.playerUnits[i][self2.deathTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.deathTickIdx] / 4);
                                    self2.playerUnits[i][self2.deathTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.deathTickIdx] = 0;
                                    self2.playerUnits[i][self2.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 6:
                        switch (self2.playerUnits[i][self2.stateIdx]) {
                            case 0:
                                if (self2.playerUnits[i][self2.idleTickIdx] >= 0 && self2.playerUnits[i][self2.idleTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.idleTickIdx] / 4 + 7);
                                    self2.playerUnits[i][self2.idleTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.idleTickIdx] = 0;
                                }
                                break;
                            case 1:
                                // Same pattern as enemy shape 6: after four ticks the row shows
                                // the zero-size frame 9 and moves every tick.
                                if (self2.playerUnits[i][self2.walkTickIdx] >= 0 && self2.playerUnits[i][self2.walkTickIdx] < 4) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.walkTickIdx] / 2 + 1);
                                    self2.playerUnits[i][self2.walkTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.frameIdx] = 9;
                                    self2.movePlayerRight(i);
                                    self2.checkPlayerHitsEnemy(i);
                                }
                                break;
                            case 2:
                                if (self2.playerUnits[i][self2.attackTickIdx] >= 0 && self2.playerUnits[i][self2.attackTickIdx] < 3) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.attackTickIdx] + 2);
                                    self2.playerUnits[i][self2.attackTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.attackTickIdx] = 0;
                                    // After the three-tick attack the row returns to state 1.
                                    // walkTick is already 4 or more, because the contact test only
                                    // runs after the first four ticks, so the row moves on at once
                                    // with frame 9.
                                    self2.playerUnits[i][self2.stateIdx] = 1;
                                }
                                if (self2.playerUnits[i][self2.frameIdx] == 4) {
                                    self2.playerUnits[i][self2.offsetXIdx] = 5;
                                } else {
                                    self2.playerUnits[i][self2.offsetXIdx] = 0;
                                }
                                self2.movePlayerRight(i);
                                self2.checkPlayerHitsEnemy(i);
                                break;
                            case 3:
                                if (self2.playerUnits[i][self2.hurtTickIdx] >= 0 && self2.playerUnits[i][self2.hurtTickIdx] < 8) {
                                    if ((short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 0 || (short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 2) {
                                        self2.playerUnits[i][self2.frameIdx] = 0;
                                    } else {
                                        self2.playerUnits[i][self2.frameIdx] = 9;
                                    }
                                    self2.playerUnits[i][self2.hurtTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.hurtTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 0;
                                    if (i == 0) {
                                        self2.applyHitDamage(self2.playerUnits, self2.enemyUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self2.playerUnits[i][self2.deathTickIdx] >= 0 && self2.playerUnits[i][self2.deathTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.deathTickIdx] / 4 + 5);
                                    self2.playerUnits[i][self2.deathTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.deathTickIdx] = 0;
                                    self2.playerUnits[i][self2.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 7:
                        switch (self2.playerUnits[i][self2.stateIdx]) {
                            case 0:
                                if (self2.playerUnits[i][self2.idleTickIdx] >= 0 && self2.playerUnits[i][self2.idleTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.idleTickIdx] / 4 + 9);
                                    self2.playerUnits[i][self2.idleTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.idleTickIdx] = 0;
                                }
                                break;
                            case 1:
                                if (self2.playerUnits[i][self2.walkTickIdx] >= 0 && self2.playerUnits[i][self2.walkTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.walkTickIdx] / 2);
                                    self2.playerUnits[i][self2.walkTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.walkTickIdx] = 0;
                                }
                                break;
                            case 2:
                                if (self2.playerUnits[i][self2.attackTickIdx] >= 0 && self2.playerUnits[i][self2.attackTickIdx] < 12) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.attackTickIdx] / 4 + 6);
                                    self2.playerUnits[i][self2.attackTickIdx]++;
                                    // Player shape 7 fires a kind 1 rightward shot on the eleventh
                                    // tick, 23 px right of the row at its own y.
                                    if (self2.playerUnits[i][self2.attackTickIdx] == 11) {
                                        self2.spawnEffect((short) (self2.playerUnits[i][self2.xIdx] + 23), (short) self2.playerUnits[i][self2.yIdx], (short) 1, (short) 0, (short) 0, (short) 0, (short) 0, (short) 0);
                                    }
                                } else {
                                    self2.playerUnits[i][self2.attackTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 0;
                                }
                                if (self2.playerUnits[i][self2.frameIdx] == 4) {
                                    self2.playerUnits[i][self2.offsetXIdx] = 5;
                                } else {
                                    self2.playerUnits[i][self2.offsetXIdx] = 0;
                                }
                                break;
                            case 3:
                                if (self2.playerUnits[i][self2.hurtTickIdx] >= 0 && self2.playerUnits[i][self2.hurtTickIdx] < 8) {
                                    if ((short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 0 || (short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 2) {
                                        self2.playerUnits[i][self2.frameIdx] = 0;
                                    } else {
                                        self2.playerUnits[i][self2.frameIdx] = 11;
                                    }
                                    self2.playerUnits[i][self2.hurtTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.hurtTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 0;
                                    if (i == 0) {
                                        self2.applyHitDamage(self2.playerUnits, self2.enemyUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self2.playerUnits[i][self2.deathTickIdx] >= 0 && self2.playerUnits[i][self2.deathTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.deathTickIdx] / 4 + 4);
                                    self2.playerUnits[i][self2.deathTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.deathTickIdx] = 0;
                                    self2.playerUnits[i][self2.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                    case 8:
                        switch (self2.playerUnits[i][self2.stateIdx]) {
                            case 0:
                                // Player shape 8 standing holds frame 0 with no cycle.
                                self2.playerUnits[i][self2.frameIdx] = 0;
                                break;
                            case 1:
                                if (self2.playerUnits[i][self2.walkTickIdx] >= 0 && self2.playerUnits[i][self2.walkTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.walkTickIdx] / 2);
                                    self2.playerUnits[i][self2.walkTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.walkTickIdx] = 0;
                                }
                                self2.movePlayerRight(i);
                                self2.checkPlayerHitsEnemy(i);
                                break;
                            case 2:
                                if (self2.playerUnits[i][self2.attackTickIdx] >= 0 && self2.playerUnits[i][self2.attackTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = (short) (self2.playerUnits[i][self2.attackTickIdx] / 2);
                                    self2.playerUnits[i][self2.attackTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.attackTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 1;
                                }
                                self2.movePlayerRight(i);
                                self2.checkPlayerHitsEnemy(i);
                                break;
                            case 3:
                                if (self2.playerUnits[i][self2.hurtTickIdx] >= 0 && self2.playerUnits[i][self2.hurtTickIdx] < 8) {
                                    if ((short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 0 || (short) (self2.playerUnits[i][self2.hurtTickIdx] / 2) == 2) {
                                        self2.playerUnits[i][self2.frameIdx] = 0;
                                    } else {
                                        self2.playerUnits[i][self2.frameIdx] = 5;
                                    }
                                    self2.playerUnits[i][self2.hurtTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.hurtTickIdx] = 0;
                                    self2.playerUnits[i][self2.stateIdx] = 0;
                                    if (i == 0) {
                                        self2.applyHitDamage(self2.playerUnits, self2.enemyUnits);
                                    }
                                }
                                break;
                            case 4:
                                if (self2.playerUnits[i][self2.deathTickIdx] >= 0 && self2.playerUnits[i][self2.deathTickIdx] < 8) {
                                    self2.playerUnits[i][self2.frameIdx] = 4;
                                    self2.playerUnits[i][self2.deathTickIdx]++;
                                } else {
                                    self2.playerUnits[i][self2.deathTickIdx] = 0;
                                    self2.playerUnits[i][self2.activeIdx] = 0;
                                }
                                break;
                        }
                        break;
                }
            }
        }
        // Phase logic. While waveIndex is below waveCount, phases alternate between enemyPhase,
        // where enemies stand and players advance, and the reverse. Each phase spends phaseTick 0
        // to 9 respawning the standing side, then from 10 on starts the moving side each tick
        // until it has cleared the field or, with projectiles, every shot has ended.
        self2 = this;
        if (waveIndex < self2.waveCount) {
            if (self2.enemyPhase) {
                if (self2.phaseTick >= 10) {
                    // Runs once per phase: the hit flag is cleared so this phase can deal one
                    // round of damage, and phaseTick is parked at 11 so the reset does not repeat.
                    if (self2.phaseTick == 10) {
                        for (int i = 0; i < self2.hitFlags.length; i++) {
                            self2.hitFlags[i] = 0;
                        }
                        self2.phaseTick = 11;
                    }
                    // Active standing player rows of melee shapes start advancing; ranged rows
                    // start an attack when the pool allows.
                    self2.updateUnitStates(self2.playerUnits);
                    // These hp values were copied at the end of the previous update, so a kill
                    // ends the battle one tick later. hero.canMove chooses whether
                    // enemyAI.state or hero.state is set. All counters then return to their start
                    // values and the images are released.
                    if (self2.playerHp <= 0 || self2.enemyHp <= 0) {
                        self2.game.gameState = 25;
                        if (!self2.game.hero.canMove) {
                            self2.game.enemyAI.state = 9;
                        } else {
                            self2.game.hero.state = 4;
                        }
                        self2.waveCount = 0;
                        self2.waveIndex = 0;
                        self2.phaseTick = 0;
                        self2.enemyPhase = true;
                        self2.hasBoss = false;
                        self2.releaseImages();
                    }
                    // The phase ends when no player row is both active and below maxX. Example:
                    // two rows inactive and one active at x 150 with maxX 200 keep the phase
                    // going; once that row passes 200 and is deactivated the result becomes 1.
                    int i = 0;
                    int result;
                    while (true) {
                        if (i >= self2.playerUnits.length) { result = 1; break; }
                        if (self2.playerUnits[i][self2.activeIdx] == 1 && self2.playerUnits[i][self2.xIdx] < self2.playerUnits[i][self2.maxXIdx]) { result = 0; break; }
                        i++;
                    }
                    if (result != 0) {
                        self2.enemyPhase = false;
                        self2.phaseTick = 0;
                        self2.waveIndex = (byte) (self2.waveIndex + 1);
                    } else if (self2.hasBoss && self2.checkBattleResult() == -1) {
                        self2.enemyPhase = false;
                        self2.phaseTick = 0;
                        self2.waveIndex = (byte) (self2.waveIndex + 1);
                    }
                } else {
                    // Setup ticks 0 to 9: each inactive enemy row with hp above 0 is put back
                    // standing with a cleared walk counter. The test repeats on every setup tick,
                    // so a row that becomes inactive during them is also brought back if it has
                    // hp.
                    for (int i = 0; i < self2.enemyUnits.length; i++) {
                        if (self2.enemyUnits[i][self2.activeIdx] == 0 && self2.enemyUnits[i][self2.hpIdx] > 0) {
                            self2.enemyUnits[i][self2.activeIdx] = 1;
                            self2.enemyUnits[i][self2.stateIdx] = 0;
                            self2.enemyUnits[i][self2.walkTickIdx] = 0;
                            // The x depends on shape and row and matches the offsets of
                            // initEnemyUnits with the screen width in place of homeOrGoalX: 50,
                            // 65, 50 for shapes 0 and 8, 35, 50, 35 for shape 2 and 25, 40, 25 for
                            // the others. Example: width 240, shape 2, row 1 reaches the break and
                            // lands at 190.
                            switch (self2.enemyUnits[i][0]) {
                                case 0:
                                case 8:
                                    if (i == 1) {
                                        self2.enemyUnits[i][self2.xIdx] = self2.game.screen.width - 65;
                                        continue;
                                    }
                                    break;
                                case 1:
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                    if (i != 1) {
                                        self2.enemyUnits[i][self2.xIdx] = self2.game.screen.width - 25;
                                    } else {
                                        self2.enemyUnits[i][self2.xIdx] = self2.game.screen.width - 40;
                                    }
                                    continue;
                                case 2:
                                    if (i != 1) {
                                        self2.enemyUnits[i][self2.xIdx] = self2.game.screen.width - 35;
                                        continue;
                                    }
                                    break;
                                default:
                                    continue;
                            }
                            // Reached by rows 0 and 2 of shapes 0 and 8 and by row 1 of shape 2;
                            // every other case continues past it, and a shape outside 0 to 8 keeps
                            // its old x.
                            self2.enemyUnits[i][self2.xIdx] = self2.game.screen.width - 50;
                        }
                    }
                    // Clearing the pool on each setup tick cancels shots still in flight from the
                    // last phase and lets ranged rows attack in this one.
                    if (self2.hasBoss) {
                        self2.clearEffects();
                    }
                    // phaseTick is a byte, but it only counts up to 11 here, well below its limit
                    // of 127.
                    self2.phaseTick = (byte) (self2.phaseTick + 1);
                }
            } else if (self2.phaseTick >= 10) {
                if (self2.phaseTick == 10) {
                    for (int i = 0; i < self2.hitFlags.length; i++) {
                        self2.hitFlags[i] = 0;
                    }
                    self2.phaseTick = 11;
                }
                self2.updateUnitStates(self2.enemyUnits);
                if (self2.playerHp <= 0 || self2.enemyHp <= 0) {
                    self2.game.gameState = 25;
                    if (!self2.game.hero.canMove) {
                        self2.game.enemyAI.state = 9;
                    } else {
                        self2.game.hero.state = 4;
                    }
                    self2.waveCount = 0;
                    self2.waveIndex = 0;
                    self2.phaseTick = 0;
                    self2.enemyPhase = true;
                    self2.hasBoss = false;
                    self2.releaseImages();
                }
                int i = 0;
                int result;
                while (true) {
                    if (i >= self2.enemyUnits.length) { result = 1; break; }
                    // The phase ends when no enemy row is both active and with x + 60 still above
                    // minX. With minX 0 a row at x -60 already counts as done here, although
                    // moveEnemyLeft only deactivates it below -60.
                    if (self2.enemyUnits[i][self2.activeIdx] == 1 && self2.enemyUnits[i][self2.xIdx] + 60 > self2.enemyUnits[i][self2.minXIdx]) { result = 0; break; }
                    i++;
                }
                if (result != 0) {
                    self2.enemyPhase = true;
                    self2.phaseTick = 0;
                    self2.waveIndex = (byte) (self2.waveIndex + 1);
                } else if (self2.hasBoss && self2.checkBattleResult() == -1) {
                    self2.enemyPhase = true;
                    self2.phaseTick = 0;
                    self2.waveIndex = (byte) (self2.waveIndex + 1);
                }
            } else {
                // Setup for the enemy-moving phase: player rows with hp return to x 0, or 15 for
                // row 1, standing with a cleared walk counter.
                for (int i = 0; i < self2.playerUnits.length; i++) {
                    if (self2.playerUnits[i][self2.activeIdx] == 0 && self2.playerUnits[i][self2.hpIdx] > 0) {
                        self2.playerUnits[i][self2.activeIdx] = 1;
                        self2.playerUnits[i][self2.stateIdx] = 0;
                        self2.playerUnits[i][self2.walkTickIdx] = 0;
                        if (i != 1) {
                            self2.playerUnits[i][self2.xIdx] = 0;
                        } else {
                            self2.playerUnits[i][self2.xIdx] = 15;
                        }
                    }
                }
                if (self2.hasBoss) {
                    self2.clearEffects();
                }
                self2.phaseTick = (byte) (self2.phaseTick + 1);
            }
        } else if (self2.phaseTick < 10) {
            self2.phaseTick = (byte) (self2.phaseTick + 1);
        } else {
            // Ending sets gameState 25 and, depending on hero.canMove, enemyAI.state 9 or
            // hero.state 4, then resets the phase counters and hasBoss and releases the images;
            // the unit arrays and the projectile pool are kept.
            self2.game.gameState = 25;
            if (!self2.game.hero.canMove) {
                self2.game.enemyAI.state = 9;
            } else {
                self2.game.hero.state = 4;
            }
            self2.waveCount = 0;
            self2.waveIndex = 0;
            self2.phaseTick = 0;
            self2.enemyPhase = true;
            self2.hasBoss = false;
            self2.releaseImages();
        }
        // Row 0's hp stands for the squad; copying it here lets drawMapAndHud and the next tick's
        // end test see this tick's damage.
        playerHp = playerUnits[0][hpIdx];
        enemyHp = enemyUnits[0][hpIdx];
    }
    static {
        // The arc code in updateBattle only reads angles from 0 to 180 in steps of 10, where these
        // values stay at or above 0.
        sinTable = new int[]{0, 174, 348, 523, 697, 871, 1045, 1218, 1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923, 3090, 3255, 3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848, 4999, 5150, 5299, 5446, 5591, 5735, 5877, 6018, 6156, 6293, 6427, 6560, 6691, 6819, 6946, 7071, 7193, 7313, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8191, 8290, 8386, 8480, 8571, 8660, 8746, 8829, 8910, 8987, 9063, 9135, 9205, 9271, 9335, 9396, 9455, 9510, 9563, 9612, 9659, 9702, 9743, 9781, 9816, 9848, 9876, 9902, 9925, 9945, 9961, 9975, 9986, 9993, 9998, 10000, 9998, 9993, 9986, 9975, 9961, 9945, 9925, 9902, 9876, 9848, 9816, 9781, 9743, 9702, 9659, 9612, 9563, 9510, 9455, 9396, 9335, 9271, 9205, 9135, 9063, 8987, 8910, 8829, 8746, 8660, 8571, 8480, 8386, 8290, 8191, 8090, 7986, 7880, 7771, 7660, 7547, 7431, 7313, 7193, 7071, 6946, 6819, 6691, 6560, 6427, 6293, 6156, 6018, 5877, 5735, 5591, 5446, 5299, 5150, 4999, 4848, 4694, 4539, 4383, 4226, 4067, 3907, 3746, 3583, 3420, 3255, 3090, 2923, 2756, 2588, 2419, 2249, 2079, 1908, 1736, 1564, 1391, 1218, 1045, 871, 697, 523, 348, 174, 0, -174, -348, -523, -697, -871, -1045, -1218, -1391, -1564, -1736, -1908, -2079, -2249, -2419, -2588, -2756, -2923, -3090, -3255, -3420, -3583, -3746, -3907, -4067, -4226, -4383, -4539, -4694, -4848, -5000, -5150, -5299, -5446, -5591, -5735, -5877, -6018, -6156, -6293, -6427, -6560, -6691, -6819, -6946, -7071, -7193, -7313, -7431, -7547, -7660, -7771, -7880, -7986, -8090, -8191, -8290, -8386, -8480, -8571, -8660, -8746, -8829, -8910, -8987, -9063, -9135, -9205, -9271, -9335, -9396, -9455, -9510, -9563, -9612, -9659, -9702, -9743, -9781, -9816, -9848, -9876, -9902, -9925, -9945, -9961, -9975, -9986, -9993, -9998, -10000, -9998, -9993, -9986, -9975, -9961, -9945, -9925, -9902, -9876, -9848, -9816, -9781, -9743, -9702, -9659, -9612, -9563, -9510, -9455, -9396, -9335, -9271, -9205, -9135, -9063, -8987, -8910, -8829, -8746, -8660, -8571, -8480, -8386, -8290, -8191, -8090, -7986, -7880, -7771, -7660, -7547, -7431, -7313, -7193, -7071, -6946, -6819, -6691, -6560, -6427, -6293, -6156, -6018, -5877, -5735, -5591, -5446, -5299, -5150, -5000, -4848, -4694, -4539, -4383, -4226, -4067, -3907, -3746, -3583, -3420, -3255, -3090, -2923, -2756, -2588, -2419, -2249, -2079, -1908, -1736, -1564, -1391, -1218, -1045, -871, -697, -523, -348, -174};
        // offsetX reads cosine at the same angles, where it falls from 10000 at 0 through 0 at 90
        // to -10000 at 180, carrying the shot from the left end of its arc to the right end.
        cosTable = new int[]{10000, 9998, 9993, 9986, 9975, 9961, 9945, 9925, 9902, 9876, 9848, 9816, 9781, 9743, 9702, 9659, 9612, 9563, 9510, 9455, 9396, 9335, 9271, 9205, 9135, 9063, 8987, 8910, 8829, 8746, 8660, 8571, 8480, 8386, 8290, 8191, 8090, 7986, 7880, 7771, 7660, 7547, 7431, 7313, 7193, 7071, 6946, 6819, 6691, 6560, 6427, 6293, 6156, 6018, 5877, 5735, 5591, 5446, 5299, 5150, 5000, 4848, 4694, 4539, 4383, 4226, 4067, 3907, 3746, 3583, 3420, 3255, 3090, 2923, 2756, 2588, 2419, 2249, 2079, 1908, 1736, 1564, 1391, 1218, 1045, 871, 697, 523, 348, 174, 0, -174, -348, -523, -697, -871, -1045, -1218, -1391, -1564, -1736, -1908, -2079, -2249, -2419, -2588, -2756, -2923, -3090, -3255, -3420, -3583, -3746, -3907, -4067, -4226, -4383, -4539, -4694, -4848, -4999, -5150, -5299, -5446, -5591, -5735, -5877, -6018, -6156, -6293, -6427, -6560, -6691, -6819, -6946, -7071, -7193, -7313, -7431, -7547, -7660, -7771, -7880, -7986, -8090, -8191, -8290, -8386, -8480, -8571, -8660, -8746, -8829, -8910, -8987, -9063, -9135, -9205, -9271, -9335, -9396, -9455, -9510, -9563, -9612, -9659, -9702, -9743, -9781, -9816, -9848, -9876, -9902, -9925, -9945, -9961, -9975, -9986, -9993, -9998, -10000, -9998, -9993, -9986, -9975, -9961, -9945, -9925, -9902, -9876, -9848, -9816, -9781, -9743, -9702, -9659, -9612, -9563, -9510, -9455, -9396, -9335, -9271, -9205, -9135, -9063, -8987, -8910, -8829, -8746, -8660, -8571, -8480, -8386, -8290, -8191, -8090, -7986, -7880, -7771, -7660, -7547, -7431, -7313, -7193, -7071, -6946, -6819, -6691, -6560, -6427, -6293, -6156, -6018, -5877, -5735, -5591, -5446, -5299, -5150, -5000, -4848, -4694, -4539, -4383, -4226, -4067, -3907, -3746, -3583, -3420, -3255, -3090, -2923, -2756, -2588, -2419, -2249, -2079, -1908, -1736, -1564, -1391, -1218, -1045, -871, -697, -523, -348, -174, 0, 174, 348, 523, 697, 871, 1045, 1218, 1391, 1564, 1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923, 3090, 3255, 3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848, 5000, 5150, 5299, 5446, 5591, 5735, 5877, 6018, 6156, 6293, 6427, 6560, 6691, 6819, 6946, 7071, 7193, 7313, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8191, 8290, 8386, 8480, 8571, 8660, 8746, 8829, 8910, 8987, 9063, 9135, 9205, 9271, 9335, 9396, 9455, 9510, 9563, 9612, 9659, 9702, 9743, 9781, 9816, 9848, 9876, 9902, 9925, 9945, 9961, 9975, 9986, 9993, 9998};
    }
}
