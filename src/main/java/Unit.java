/*
 * Holds the fields of one player soldier, and one instance also drives every unit in game.units:
 * it paints their sprites and health bars, resets turn flags, and turns key presses into moves and
 * attacks. handleKey is a state machine on the state field: 4 roams the map cursor and picks a
 * unit, 5 is the move/attack/wait menu, 6 steers a move target, 7 is the menu after moving, and 8
 * steers an attack target, handing off to states 9 and 10. The cursor, menu index, active unit
 * index and moveMask live on GameCanvas2 and are shared with it. Every method except the
 * constructor returns early unless a static seed equals an entry of SplashCanvas.codes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 士兵类
 */

//包含移动 攻击 以及各种动作
public final class Unit {

    // ========== 基本属性 ==========
    public int col;          // 地图列位置
    /**
     * Column and row are map cell indices; drawing multiplies them by the 20-pixel cell size and
     * adds the map offset.
     */
    public int row;          // 地图行位置
    /**
     * The health bar is (health + 8) / 8 pixels wide, and ending a turn on row 14 or 15 adds 10.
     */
    public int health;       // 血量
    public boolean dead;     // 是否死亡

    // ========== 行动状态 ==========
    public boolean done;     // 是否本回合完成行动
    /**
     * Set when the move command is chosen and cleared by cancel in state 6 or by resetTurn; state
     * 8 reads it to decide whether cancel returns to menu 7 or menu 5.
     */
    public boolean acted;    // 是否已选择移动
    public boolean ready = true;

    // ========== 外观 ==========
    public int shape;        // 士兵形态（影响移动/攻击范围）
    /**
     * Goes up once per paint call; frame / 4 % 2 picks the walking frame, so the frame flips every
     * four paints.
     */
    private int frame;       // 动画帧计数器
    /**
     * Each method compares seedA with SplashCanvas.codes[18] or seedB with codes[19] and returns
     * at once on a mismatch.
     */
    public static int seedA = 14934; //不要动
    public static int seedB = 20227;//不要动

    /**
     * Set by confirming on a cell with no live unit while canMove is true; once set, direction
     * keys in state 4 no longer move the cursor, and this class never clears it.
     */
    public boolean selected;

    // ========== 属性参数 ==========
    public int attackRange;  // 攻击范围
    /**
     * moveRange and attackRange are Manhattan radii: in states 6 and 8 the cursor is held to cells
     * whose row and column distances from the unit add up to at most this value.
     */
    public int moveRange;    // 移动范围
    public int maxHealth;
    public int extra;
    /**
     * Taken off levelMap.topValue when an attack-state confirm lands on row 0, or on row 1 in
     * columns 4 to 7.
     */
    public int cost;         // 消耗

    // ========== 操作状态 ==========
    public int enemyIndex = -1;   // 当前攻击的敌人索引
    /**
     * Starts at 4, the free-cursor state; handleKey handles 4 to 8, while 9 and 10 are only set
     * here.
     */
    public int state = 4;         // 当前操作状态

    // ========== 其他属性 ==========
    public boolean canMove = true;
    /**
     * Set together with the cost deduction in state 8; resetTurn does not clear it.
     */
    public boolean moved;

    // ========== 内部变量 ==========
    private int counter;     // 计数器
    /**
     * Shared canvas; the paint, reset and turn methods walk game.units, so they act on every unit,
     * not only on this one.
     */
    public GameCanvas2 game;

    // ========== 攻击范围 ==========
    public int[][] pattern = null;  // 攻击范围掩码

    /**
     * 构造函数
     */
    public Unit(GameCanvas2 game) {
        counter = 0;

        this.game = game;
        new Hitbox(0, 0, 0, 0, 20, 20, false);

    }

    /*
    遍历所有单位（无实际操作）
     */

    public final void update() {
        if (Unit.seedB != SplashCanvas.codes[19]) {
            return;
        }
        for (int i = 0; i < this.game.units.size(); i++) {
            this.game.units.elementAt(i);
        }
    }

    /**
     * 每回合开始重置所有单位：
     * 1. done = false
     * 2. enemyIndex = -1（清除锁定）
     */
    public final void resetTurn() {
        // This also resets dead units and clears acted. moved is not cleared here.
        if (Unit.seedB != SplashCanvas.codes[19]) {
            return;
        }
        for (int i = 0; i < this.game.units.size(); i++) {
            Unit unit = (Unit)this.game.units.elementAt(i);
            unit.done = false;
            unit.acted = false;
            unit.enemyIndex = -1;
        }
    }

    /**
     * Draws every live unit; the done flag chooses between the animated strip and the still one.
     */
    public final void paint(Graphics g) {
        if (Unit.seedB != SplashCanvas.codes[19]) {
            return;
        }
        // Advanced before the loop, so all units share one animation phase in a paint call.
        this.frame++;
        for (int index = 0; index < this.game.units.size(); index++) {
            if (!((Unit)this.game.units.elementAt(index)).dead) {
                // Worked example: frames 1 to 3 give 0, frames 4 to 7 give 1, frames 8 to 11 give
                // 0 again.
                int jam = this.frame / 4 % 2;
                if(!((Unit)this.game.units.elementAt(index)).done){

                    // The clip is the unit's 20x20 cell, so only one 20-pixel slice of the sprite
                    // strip shows.
                    g.setClip(((Unit)this.game.units.elementAt(index)).col * 20+this.game.mapOffsetX, ((Unit)this.game.units.elementAt(index)).row * 20+this.game.mapOffsetY, 20, 20);
                    // The strip is shifted left by shape*40 plus jam*20, so each shape owns two
                    // 20-pixel frames; for shape 2 on the second frame the cell shows strip pixels
                    // 100 to 119.
                    g.drawImage(this.game.bingRunImage, ((Unit)this.game.units.elementAt(index)).col * 20 - jam*20-((Unit)this.game.units.elementAt(index)).shape*40+this.game.mapOffsetX,
                            ((Unit) this.game.units.elementAt(index)).row * 20+this.game.mapOffsetY, 0);
                } else {
                    g.setClip(((Unit)this.game.units.elementAt(index)).col * 20+this.game.mapOffsetX, ((Unit)this.game.units.elementAt(index)).row * 20+this.game.mapOffsetY, 20, 20);
                    // Units that are done draw from bingRunImage1 at the shape's first slice only,
                    // so they do not animate.
                    g.drawImage(this.game.bingRunImage1, ((Unit)this.game.units.elementAt(index)).col * 20  - ((Unit)this.game.units.elementAt(index)).shape*40+this.game.mapOffsetX,
                            ((Unit)this.game.units.elementAt(index)).row * 20+this.game.mapOffsetY, 0);
                }
            }
        }

    }

    public final void paintHealthBars(Graphics g) {
        if (Unit.seedB != SplashCanvas.codes[19]) {
            return;
        }
        for (int index = 0; index < this.game.units.size(); index++) {
            if (!((Unit)this.game.units.elementAt(index)).dead) {

                int x = ((Unit)this.game.units.elementAt(index)).col * 20;
                int y = ((Unit)this.game.units.elementAt(index)).row * 20;
                // Example: health 40 gives (40 + 8) / 8 = 6 pixels, and health 0 still gives 1
                // pixel.
                int barW = (((Unit)this.game.units.elementAt(index)).health + 8) / 8;
                // The bar sits 5 pixels above the cell top, is 3 pixels high and is indented by 1
                // pixel.
                g.setClip(x + 1+this.game.mapOffsetX, (y -5)+this.game.mapOffsetY, barW, 3);
                g.setColor(0, 255, 0);
                g.fillRect(x + 1+this.game.mapOffsetX, (y -5)+this.game.mapOffsetY, barW, 3);
                // The clip is widened again after each bar so that later drawing is not cut to the
                // bar rectangle; it starts at y 10, which leaves the top 10 pixels clipped.
                g.setClip(0, 10, this.game.screen.width, this.game.screen.height);
            }
        }
    }

    /*
    设置攻击范围

     */
    private void selectPattern(Unit unit) {
        if (Unit.seedA != SplashCanvas.codes[18]) {
            return;
        }

        // Picks a diamond mask from the shape: the 3x3 mask reaches one cell, 5x5 two and 7x7
        // three. A shape outside the listed cases keeps the pattern left by the previous call,
        // which is null before the first.
        switch (unit.shape) {
            case 0:
            case 1:
            case 3:
            case 6:
            case 8:
                pattern = new int[][] {{0,1,0},{1,1,1},{0,1,0}};
                break;
            case 2:
            case 5:
            case 7:
                pattern = new int[][] {{0,0,1,0,0},{0,1,1,1,0},{1,1,1,1,1},{0,1,1,1,0},{0,0,1,0,0}};
                break;
            case 4:
                pattern = new int[][] {{0,0,0,1,0,0,0},{0,0,1,1,1,0,0},{0,1,1,1,1,1,0},{1,1,1,1,1,1,1},{0,1,1,1,1,1,0},{0,0,1,1,1,0,0},{0,0,0,1,0,0,0}};
                break;
        }
        // A failure in markReachable is printed and swallowed, so planEnemyPath still runs with
        // the same range and mask.
        try {
            this.game.markReachable(unit.attackRange, unit.row, unit.col, pattern);
        }
        catch (Exception ex) {
            System.out.println("LookUpMoveRe出错2222222222222" + ex);
        }
        this.game.planEnemyPath(unit.attackRange, pattern);
    }

    public final void handleKey(int key) {
        if (Unit.seedA != SplashCanvas.codes[18]) {
            return;
        }
        int result = 0;
        // Fetched before dispatch; in states 6, 7 and 8 this is the unit picked in state 4,
        // because only state 4 changes activeUnitIndex.
        Unit unit = (Unit)this.game.units.elementAt(this.game.activeUnitIndex);
        // Keys: -5 or 5 confirms, -1/2 and -2/8 move up and down a row, -3/4 and -4/6 move left
        // and right a column, and -7 cancels.
        switch (this.state) {
            case 4:
                try {
                    switch (key){
                        case -5:
                        case Canvas.KEY_NUM5:
                            // 光标处是否有存活单位
                            for (int i = 0; i < this.game.units.size(); i++) {
                                Unit other = (Unit)this.game.units.elementAt(i);
                                if ((this.game.heroCol == other.col) && (this.game.heroRow == other.row) && !other.dead) {
                                        result = 1;
                                        break;
                                    }
                            }
                            if (result == 1) {
                                for (int index = 0; index < this.game.units.size(); index++) {
                                    Unit other = (Unit)this.game.units.elementAt(index);
                                    if ((this.game.heroCol == other.col) && (this.game.heroRow == other.row) && !other.done && !other.dead) {
                                        this.game.activeUnitIndex = index;
                                        this.state = 5;
                                        // The menu always opens on the move entry.
                                        this.game.commandIndex = 0;
                                        this.game.iconOffset = 0;
                                        return;
                                    }
                                }
                                // Every live unit on this cell is done, so the key is ignored.
                                return;
                            } else if (this.canMove && !this.selected){
                                this.selected =true;
                            }
                            break;
                        case -4:
                        case Canvas.KEY_NUM6:
                            if (!this.selected) {
                                this.game.heroCol++;
                                // Clamped to the last column, tiles[0].length - 1; rows clamp to
                                // tiles.length - 1 in the same way.
                                if (this.game.heroCol > this.game.levelMap.tiles[0].length -1) {
                                    this.game.heroCol = this.game.levelMap.tiles[0].length -1;
                                }
                            }
                            break;
                        case -3:
                        case Canvas.KEY_NUM4:
                            if (!this.selected) {
                                this.game.heroCol--;
                                if (this.game.heroCol < 0) {
                                    this.game.heroCol = 0;
                                    return;
                                }

                            }
                            break;
                        case -2:
                        case Canvas.KEY_NUM8:
                            if (!this.selected) {
                                this.game.heroRow++;
                                if (this.game.heroRow > this.game.levelMap.tiles.length -1) {
                                    this.game.heroRow = this.game.levelMap.tiles.length -1;
                                    return;
                                }
                            }

                            break;
                        case -1:
                        case Canvas.KEY_NUM2:
                            if (!this.selected) {
                                this.game.heroRow--;
                                if (this.game.heroRow < 0) {
                                    this.game.heroRow = 0;
                                    return;
                                }
                            }
                            break;
                    }
                }
                catch (Exception ex) {
                    System.out.println("aaaaaaaaaaaaaaaaaaaa" + ex);
                }
                break;
            case 5:
                try {
                    switch (key) {
                        case -5:
                        case Canvas.KEY_NUM5:
                            Unit activeUnit = (Unit)this.game.units.elementAt(this.game.activeUnitIndex);
                            if (!activeUnit.dead) {
                                switch (this.game.commandIndex) {
                                    case 0: //move
                                        // acted is set before reachability is known, so a later
                                        // cancel from the attack state returns to menu 7.
                                        activeUnit.acted = true;
                                        // Move masks are diamonds chosen by shape: shape 0 reaches
                                        // four cells (9x9), shape 6 three, shapes 1 to 4, 7 and 8
                                        // two, and shape 5 one. Any other shape keeps the previous
                                        // moveMask.
                                        switch (activeUnit.shape) {
                                            case 0:
                                                this.game.moveMask = new int [][] {{0,0,0,0,1,0,0,0,0},{0,0,0,1,1,1,0,0,0},{0,0,1,1,1,1,1,0,0},{0,1,1,1,1,1,1,1,0},{1,1,1,1,1,1,1,1,1},{0,1,1,1,1,1,1,1,0},{0,0,1,1,1,1,1,0,0},{0,0,0,1,1,1,0,0,0},{0,0,0,0,1,0,0,0,0}};
                                                break;
                                            case 1:
                                            case 2:
                                            case 3:
                                            case 4:
                                            case 7:
                                            case 8:
                                                this.game.moveMask = new int [][] {{0,0,1,0,0},{0,1,1,1,0},{1,1,1,1,1},{0,1,1,1,0},{0,0,1,0,0}};
                                                break;
                                            case 5:
                                                this.game.moveMask = new int [][]{{0, 1, 0}, {1, 1, 1}, {0, 1, 0}};
                                                break;
                                            case 6:
                                                this.game.moveMask = new int [][] {{0,0,0,1,0,0,0},{0,0,1,1,1,0,0},{0,1,1,1,1,1,0},{1,1,1,1,1,1,1},{0,1,1,1,1,1,0},{0,0,1,1,1,0,0},{0,0,0,1,0,0,0}};
                                                break;
                                        }
                                        try {
                                            this.game.markReachable(activeUnit.moveRange, activeUnit.row, activeUnit.col, this.game.moveMask);
                                        }
                                        catch (Exception ex) {
                                            System.out.println("LookUpMoveRe出错2222222222222" + ex);
                                        }
                                        this.game.planEnemyPath(activeUnit.moveRange, this.game.moveMask);
                                        // If no cell is reachable, the move step is skipped and
                                        // the unit goes straight to the after-move menu, state 7.
                                        if (this.game.hasMoveCells()) {
                                            this.state = 6;
                                            this.game.syncCursorToUnit();
                                            return;
                                        }
                                        this.state = 7;
                                        return;
                                    case 1:
                                        // Attacking from menu 5 skips the move; acted stays false,
                                        // so cancel in state 8 comes back to this menu.
                                        this.selectPattern(activeUnit);
                                        this.game.syncCursorToUnit();
                                        this.state = 8;
                                        return;
                                    case 2:
                                        // Waiting ends the unit's turn, and standing on row 14 or
                                        // 15 adds 10 health. unit and activeUnit are the same
                                        // element here, since both read activeUnitIndex.
                                        unit.done = true;
                                        if (unit.row == 14 || unit.row == 15) {
                                            unit.health += 10;
                                        }
                                        this.state = 4;
                                        break;
                                }
                            }
                            return;
                        case -4:
                        case Canvas.KEY_NUM6:
                            // Left and right cycle the three entries and wrap around: right from 2
                            // goes to 0, and left from 0 goes to 2.
                            if (this.game.commandIndex < 2) {
                                this.game.commandIndex++;
                                return;
                            }
                            this.game.commandIndex = 0;
                            return;
                        case -3:
                        case Canvas.KEY_NUM4:
                            if (this.game.commandIndex > 0) {
                                this.game.commandIndex--;
                                return;
                            }
                            this.game.commandIndex = 2;
                            return;
                        }
                } catch (Exception ex) {
                    System.out.println("bbbbbbbbbbbbbbbbbbbbbbbb" + ex);
                }
                    break;
            case 6:
                switch (key) {
                    // Cancel returns to the command menu, with move still open, and leaves
                    // moveMask and the cursor as they are.
                    case -7:
                        unit.acted = false;
                        this.state = 5;
                        return;
                    case -4:
                    case Canvas.KEY_NUM6:
                        // The right edge of the diamond on the cursor's row is col + moveRange -
                        // |row difference|. Example: unit at column 5, row 5, range 2, cursor on
                        // row 6 gives a limit of 6, so pressing right at column 6 just sets column
                        // 6 again.
                        if (this.game.cursorCol < unit.col + unit.moveRange - Math.abs(this.game.cursorRow - unit.row)) {
                            // Inside the diamond, the cursor still stops at the map's last column.
                            if (this.game.cursorCol >= this.game.levelMap.tiles[0].length -1) {
                                this.game.cursorCol = this.game.levelMap.tiles[0].length -1;
                            } else {
                                this.game.cursorCol++;
                            }
                        } else {
                            this.game.cursorCol = unit.col + unit.moveRange - Math.abs(this.game.cursorRow - unit.row);
                        }
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        // Vertical steps use the same bound with rows and columns swapped.
                        if (this.game.cursorRow < unit.row + unit.moveRange - Math.abs(this.game.cursorCol - unit.col)) {
                            if (this.game.cursorRow >= this.game.levelMap.tiles.length -1) {
                                this.game.cursorRow = this.game.levelMap.tiles.length -1;
                            } else {
                                this.game.cursorRow++;
                            }
                        } else {
                            this.game.cursorRow = unit.row + unit.moveRange - Math.abs(this.game.cursorCol - unit.col);
                        }
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if (this.game.cursorCol > unit.col - unit.moveRange + Math.abs(this.game.cursorRow - unit.row)) {
                            if (this.game.cursorCol <= 0) {
                                this.game.cursorCol = 0;
                            } else {
                                this.game.cursorCol--;
                            }
                        } else {
                            this.game.cursorCol = unit.col - unit.moveRange + Math.abs(this.game.cursorRow - unit.row);
                        }
                        break;
                    case -1:
                    case Canvas.KEY_NUM2:
                        if (this.game.cursorRow > unit.row - unit.moveRange + Math.abs(this.game.cursorCol - unit.col)) {
                            if (this.game.cursorRow <= 0) {
                                this.game.cursorRow = 0;
                            } else {
                                this.game.cursorRow--;
                            }
                        } else {
                            this.game.cursorRow = unit.row - unit.moveRange + Math.abs(this.game.cursorCol - unit.col);
                        }
                        break;
                    case -5:
                    case Canvas.KEY_NUM5:
                    {
                        Unit activeUnit = (Unit)this.game.units.elementAt(this.game.activeUnitIndex);
                        // findPath is given the cursor cell, the unit's cell, moveRange and
                        // moveMask; only a pathList longer than one entry moves on to state 9,
                        // otherwise the cursor stays in state 6.
                        this.game.findPath(this.game.cursorRow, this.game.cursorCol, activeUnit.row, activeUnit.col, activeUnit.moveRange, this.game.moveMask, 1);
                        if (this.game.pathList.size() > 1) {
                            this.state = 9;
                        }
                        break;
                    }
                }
                break;
            case 7:
                try {
                switch (key) {
                    case -4:
                    case Canvas.KEY_NUM6:
                        // After moving, only attack (1) and wait (2) are offered: right from 2
                        // wraps to 1, and left from 1 wraps to 2. If commandIndex is still 0 on
                        // entry, confirm does nothing until it is changed.
                        if (this.game.commandIndex < 2) {
                            this.game.commandIndex++;
                        } else {
                            this.game.commandIndex = 1;
                        }
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        if (this.game.commandIndex > 1) {
                            this.game.commandIndex--;
                        } else {
                            this.game.commandIndex = 2;
                        }
                        break;
                    case -5:
                    case Canvas.KEY_NUM5:
                        switch (this.game.commandIndex) {
                            case 1:
                                if (!unit.dead) {
                                    this.selectPattern((Unit)this.game.units.elementAt(this.game.activeUnitIndex));
                                    this.game.syncCursorToUnit();
                                    this.state = 8;
                                    this.counter ++;
                                }
                                return;
                            case 2:
                                unit.done = true;
                                if (unit.row == 14 || unit.row == 15) {
                                    unit.health += 10;
                                }
                                this.state = 4;
                                break;
                        }
                        break;
                }
                }
                catch (Exception ex) {
                    System.out.println("dddddddddddd!!!" + ex);
                }
                break;
            case 8:
                try {
                        switch (key) {
                            case -4:
                            case Canvas.KEY_NUM6:
                                // Same diamond clamp as in state 6, with attackRange as the
                                // radius.
                                if (this.game.cursorCol < unit.col + unit.attackRange - Math.abs(this.game.cursorRow - unit.row)) {
                                    if (this.game.cursorCol >= this.game.levelMap.tiles[0].length -1) {
                                        this.game.cursorCol = this.game.levelMap.tiles[0].length -1;
                                    } else {
                                        this.game.cursorCol++;
                                    }
                                } else {
                                    this.game.cursorCol = unit.col + unit.attackRange - Math.abs(this.game.cursorRow - unit.row);
                                }
                                break;
                            case -3:
                            case Canvas.KEY_NUM4:
                                if (this.game.cursorCol > unit.col - unit.attackRange + Math.abs(this.game.cursorRow - unit.row)) {
                                    if (this.game.cursorCol <= 0) {
                                        this.game.cursorCol = 0;
                                    } else {
                                        this.game.cursorCol--;
                                    }
                                } else {
                                    this.game.cursorCol = unit.col - unit.attackRange + Math.abs(this.game.cursorRow - unit.row);
                                }
                                break;
                            case -2:
                            case Canvas.KEY_NUM8:
                                if (this.game.cursorRow < unit.row + unit.attackRange - Math.abs(this.game.cursorCol - unit.col)) {
                                    if (this.game.cursorRow >= this.game.levelMap.tiles.length -1) {
                                        this.game.cursorRow = this.game.levelMap.tiles.length -1;
                                    } else {
                                        this.game.cursorRow++;
                                    }
                                } else {
                                    this.game.cursorRow = unit.row + unit.attackRange - Math.abs(this.game.cursorCol - unit.col);
                                }
                                break;
                            case -7:
                                // acted shows whether the unit already moved, so cancel goes back
                                // to the matching menu: 7 after a move, 5 before one.
                                if (unit.acted) {
                                    this.state = 7;
                                }
                                else {
                                    this.state = 5;
                                }
                                return;
                            case -1:
                            case Canvas.KEY_NUM2:
                                if (this.game.cursorRow > unit.row - unit.attackRange + Math.abs(this.game.cursorCol - unit.col)) {
                                    if (this.game.cursorRow <= 0) {
                                        this.game.cursorRow = 0;
                                    }
                                    else {
                                        this.game.cursorRow--;
                                    }
                                } else{
                                    this.game.cursorRow = unit.row - unit.attackRange
                                            + Math.abs(this.game.cursorCol - unit.col);
                                }
                                    break;
                            case -5:
                            case Canvas.KEY_NUM5:
                                if (!unit.dead) {
                                    // linkEnemy stores the target's index in unit.enemyIndex, and
                                    // the calls below read it from there.
                                    if (this.linkEnemy(unit)) {
                                        // With fightAnimationEnabled both sides' stats go to the
                                        // battle scene, gameState goes to 20, the unit's turn ends.
                                        // Without it, control passes to state 10 and the unit is
                                        // not marked done here.
                                        this.game.enemyAI.setAttackRange((Soldier)this.game.enemies.elementAt(unit.enemyIndex), unit, true);
                                        if (this.game.fightAnimationEnabled) {
                                            this.game.enemyAI.strikeEnemy((Soldier)this.game.enemies.elementAt(unit.enemyIndex), unit);
                                            this.game.gameState = 20;
                                            unit.done = true;

                                        }
                                        else {
                                            System.out.println("/////////////////////");
                                            this.state = 10;
                                        }
                                        if (unit.row == 14 || unit.row == 15) {
                                            unit.health += 10;
                                        }
                                    }
                                    // These cell checks run whether or not an enemy was found:
                                    // confirming on row 0, or on row 1 in columns 4 to 7, pays
                                    // unit.cost from levelMap.topValue and ends the unit's turn.
                                    if (this.game.cursorRow == 0) {
                                        this.moved = true;
                                        final TileMapRenderer levelMap =
                                                this.game.levelMap;
                                        levelMap.topValue -= unit.cost;
                                        unit.done = true;
                                        if (unit.row == 14 || unit.row == 15) {
                                            unit.health += 10;
                                        }
                                        this.state = 4;
                                    }
                                    else if (this.game.cursorRow == 1 && (this.game.cursorCol == 4 ||
                                            this.game.cursorCol == 5 || this.game.cursorCol == 6 || this.game.cursorCol == 7)) {
                                        this.moved = true;
                                        final TileMapRenderer levelMap =
                                                this.game.levelMap;
                                        levelMap.topValue -= unit.cost;
                                        unit.done = true;
                                        if (unit.row == 14 || unit.row == 15) {
                                            unit.health += 10;
                                        }
                                        this.state = 4;
                                    }
                                }
                                break;
                        }
                    // Every key in state 8 returns here, so the outer break is reached only after
                    // an exception.
                    return;
                    }
                catch (final Exception ex) {
                    System.out.println("fffffffffffffffffffffffff" + ex);
                }
                break;
        }
    }
    /**
     * Returns false at the first live unit, so the result is true only when every unit is dead or
     * the list is empty; a seed mismatch also gives false.
     */
    public final boolean allDone() {
        if (Unit.seedB != SplashCanvas.codes[19]) {
            return false;
        }
        for (int index = 0; index < this.game.units.size(); ++index) {
            Unit unit = (Unit)this.game.units.elementAt(index);
            if (!unit.dead) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans the enemies in order and takes the first live Soldier on the cursor cell. When nothing
     * matches, false is returned and enemyIndex keeps its old value.
     */
    private boolean linkEnemy(Unit unit) {
        if (Unit.seedB != SplashCanvas.codes[19]) {
            return false;
        }
        for (int i = 0; i < this.game.enemies.size(); ++i) {
            Soldier soldier = (Soldier)this.game.enemies.elementAt(i);
            if (!soldier.dead && soldier.col == this.game.cursorCol && soldier.row == this.game.cursorRow) {
                unit.enemyIndex = i;
                this.game.enemies.elementAt(unit.enemyIndex);
                return true;
            }
        }
        return false;
    }
}
