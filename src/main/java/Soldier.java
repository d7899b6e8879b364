/*
 * Runs the enemy side of a grid battle in which each cell is 20 pixels, reading and writing the
 * canvas in owner. Each Soldier in owner.enemies keeps its own cell, stats and move fields, while
 * the instance these methods are called on keeps the shared state code and attackPattern. For one
 * enemy, a caller picks a target, then calls strikeTarget or moveAway. These build a diamond
 * pattern from the enemy's shape, pass it to owner.markAttackRange and owner.planEnemyPath, and
 * set state to 1 (move along owner.pathList), 8 (attack the unit at targetRow/targetCol), 10
 * (attack row 15) or 9 (rest). When state is 12, paintAttack plays the exchange one frame per
 * call, applies damage to both sides and sets state back to 9. strikeEnemy and setAttackRange
 * prepare owner.battleScene, and every method other than the constructor does nothing unless its
 * static guard value equals the matching entry of SplashCanvas.codes.
 */
import javax.microedition.lcdui.Graphics;

public final class Soldier {
    /**
     * Canvas that holds the enemies and units vectors, moveMask, pathList, map offsets, images and
     * the attack counters that every method here reads or changes.
     */
    public GameCanvas2 owner;
    /**
     * Grid column. Drawing places the sprite at col * 20 + mapOffsetX, so column 3 with a zero
     * offset lands at x 60.
     */
    public int col;
    public int row;
    /**
     * Drawn as a bar (hp + 8) / 8 pixels wide. paintAttack lowers it by the target unit's cost on
     * a counterhit, and a value of zero or less marks the soldier dead.
     */
    public int hp;
    /**
     * Damage per strike in paintAttack, doubled when the exchange has two hits. strikeEnemy passes
     * it to battleScene after raising or lowering it for the shape matchup.
     */
    public int attackPower;
    /**
     * Radius of attackPattern around the soldier. A map cell maps to pattern index (row -
     * (soldier.row - attackRange)), so the soldier itself sits at [attackRange][attackRange]. The
     * value also selects the case in setAttackRange.
     */
    public int attackRange;
    public int maxHp;
    /**
     * Radius of owner.moveMask around the soldier. Mask cell [r][c] stands for map cell (row -
     * reach + r, col - reach + c).
     */
    public int reach;
    /**
     * Phase code, kept on the instance these methods run on. 1 means move, 8 means attack a unit
     * cell, 10 means attack row 15, 9 means rest, and 12 makes paintAttack play the exchange.
     */
    public int state;
    /**
     * Set once the enemy has finished its turn. drawSprites shows moved enemies as a still frame,
     * and allFinished waits for every living enemy to have it.
     */
    public boolean moved;
    public boolean acted;
    public boolean dead;
    // Set on the canvas's instance when a soldier strikes the player's wall; drawBottomBar blinks
    // the bottom strip, then clears it.
    public boolean blocked;
    /**
     * Decides which side the next pass of paintAttack hurts: true strikes the target unit, false
     * makes the unit strike back at this soldier. It starts true and is set back to true whenever
     * an exchange ends.
     */
    private boolean idle;
    /**
     * Selects the 40-pixel column block in the sprite sheets, the pattern size in moveAway and
     * strikeTarget, and the matchup row in strikeEnemy.
     */
    public int shape;
    /**
     * Cell on which paintAttack draws icons[2] and the blood animation. moveAway and strikeTarget
     * set it to the target unit's cell, or to row 15 at the soldier's column for a state-10
     * attack.
     */
    public int targetRow;
    public int targetCol;
    /**
     * Index into owner.units, or -1 for none. The targeting methods set it to the nearest living
     * unit, and an index of -1 makes the later elementAt calls throw.
     */
    public int targetIndex;
    /**
     * -1 means no single step is planned. strikeTarget sets 1 for row + 1, 0 for row - 1, 3 for
     * col + 1 and 2 for col - 1, and moveFromCol/moveFromRow keep the starting cell.
     */
    public int moveDirection;
    public int moveFromCol;
    public int moveFromRow;
    public int stepCount;
    public int cooldown;
    public int pendingKill;
    /**
     * Square grid with sides of 3, 5 or 7, chosen by shape. The literals built here hold only 0
     * and 1; the 3 and 4 values that the classifiers and the in-range checks look for are not
     * written in this class. Shapes with no case keep the previous pattern, and for the first call
     * that pattern is null.
     */
    public int[][] attackPattern;
    /**
     * Counts drawSprites calls. frameTick / 4 % 2 switches the walk frame every 4 calls.
     */
    private int frameTick;
    /**
     * The four guards are compared with SplashCanvas.codes[14] to [17] in that order (A to 14, B
     * to 15, C to 16, D to 17). On a mismatch a method returns before it does anything, with false
     * or 0 where it returns a value.
     */
    public static int guardA = 54633;
    public static int guardB = 23375;
    public static int guardC = 18707;
    public static int guardD = 14670;

    /**
     * idle begins true so that the first pass of an exchange hits the target; targetIndex and
     * moveDirection begin at -1, which means none chosen.
     */
    public Soldier(GameCanvas2 owner) {
        super();
        this.idle = true;
        this.moved = false;
        this.acted = false;
        this.targetRow = 0;
        this.targetCol = 0;
        this.targetIndex = -1;
        this.moveDirection = -1;
        this.moveFromCol = 0;
        this.moveFromRow = 0;
        this.stepCount = 0;
        this.cooldown = 0;
        this.pendingKill = 0;
        this.attackPattern = null;
        this.owner = owner;
    }

    /**
     * Clears every enemy's per-turn movement and target fields. hp, dead, idle and attackPattern
     * are kept. strikeTarget relies on moveDirection being back at -1 here, because it treats any
     * other value as a step already chosen this call.
     */
    public final void resetAll() {
        if (guardB != SplashCanvas.codes[15]) return;
        for(int i = 0; i < this.owner.enemies.size(); ++i) {
            // soldier and the repeated elementAt(i) calls refer to the same enemy, so all of the
            // fields below are reset on enemy i.
            Soldier soldier = (Soldier)this.owner.enemies.elementAt(i);
            ((Soldier)this.owner.enemies.elementAt(i)).state = 0;
            ((Soldier)this.owner.enemies.elementAt(i)).moved = false;
            ((Soldier)this.owner.enemies.elementAt(i)).moveDirection = -1;
            ((Soldier)this.owner.enemies.elementAt(i)).moveFromCol = 0;
            ((Soldier)this.owner.enemies.elementAt(i)).moveFromRow = 0;
            ((Soldier)this.owner.enemies.elementAt(i)).stepCount = 0;
            ((Soldier)this.owner.enemies.elementAt(i)).targetIndex = -1;
            soldier.cooldown = 0;
            soldier.targetRow = 0;
            soldier.targetCol = 0;
        }
    }

    /**
     * Draws the target marker during states 8 and 10, and in state 12 plays one frame of the
     * exchange between the enemy at owner.activeEnemyIndex and the unit at its targetIndex.
     */
    public final void paintAttack(Graphics graphics) {
        if (guardD != SplashCanvas.codes[17]) return;
        if (this.state == 8 || this.state == 10) {
            // Resets the clip to the whole screen first, so that an earlier cell clip cannot cut
            // off the marker.
            graphics.setClip(0, 0, this.owner.screen.width, this.owner.screen.height);
            graphics.drawImage(this.owner.icons[2], this.targetCol * 20 + this.owner.mapOffsetX, this.targetRow * 20 + this.owner.mapOffsetY, 0);
        }

        if (this.state != 12) return;

        try {
            // The attacker is taken from activeEnemyIndex, not from this instance, while the
            // target cell comes from this.targetCol/targetRow.
            Soldier attacker = (Soldier)this.owner.enemies.elementAt(this.owner.activeEnemyIndex);
            Unit target = (Unit)this.owner.units.elementAt(attacker.targetIndex);
            this.owner.keepCameraInView(this.targetCol, this.targetRow);
            // An exchange runs attackHitsTotal passes. Each pass takes 13 calls: attackAnimTick
            // goes 0 to 12, and the hit resolves on the call where it equals 12.
            if (this.owner.attackHits < this.owner.attackHitsTotal) {
                if (attacker.idle) {
                    graphics.setClip(this.targetCol * 20 + this.owner.mapOffsetX, this.targetRow * 20 + this.owner.mapOffsetY, 20, 20);
                    graphics.drawImage(this.owner.icons[2], this.targetCol * 20 + this.owner.mapOffsetX, this.targetRow * 20 + this.owner.mapOffsetY, 0);
                    // On the first call the image is only loaded, so that frame shows no blood.
                    // Later frames use row attackAnimTick / 4 (0 to 3) of bloodOffsets, so
                    // bloodOffsets needs at least four rows.
                    if (this.owner.bloodImage == null) {
                        this.owner.bloodImage = this.owner.assets.loadPng("/Blood");
                    } else {
                        graphics.setClip(this.targetCol * 20 + this.owner.mapOffsetX, this.targetRow * 20 + this.owner.mapOffsetY, 20, 20);
                        graphics.drawImage(this.owner.bloodImage, this.targetCol * 20 - this.owner.bloodOffsets[this.owner.attackAnimTick / 4][0] + this.owner.mapOffsetX, this.targetRow * 20 - this.owner.bloodOffsets[this.owner.attackAnimTick / 4][1] + this.owner.mapOffsetY, 0);
                    }

                    if (this.owner.attackAnimTick < 12) {
                        ++this.owner.attackAnimTick;
                    } else {
                        // Two passes means a strike and then a counter, and the strike is doubled.
                        // Example: attackPower 7 with attackHitsTotal 2 takes 14 health. With
                        // attackHitsTotal 1 it takes 7, and the next call ends the exchange
                        // because attackHits then equals the total.
                        if (this.owner.attackHitsTotal == 2) {
                            target.health -= attacker.attackPower << 1;
                        } else {
                            target.health -= attacker.attackPower;
                        }

                        // A killed target ends the exchange at once: state 9, and the counters go
                        // back to zero so the next exchange starts clean.
                        if (target.health <= 0) {
                            this.state = 9;
                            target.done = true;
                            target.dead = true;
                            attacker.idle = true;
                            this.owner.attackAnimTick = 0;
                            this.owner.attackHits = 0;
                            this.owner.attackHitsTotal = 0;
                        } else {
                            // The target survived, so the next pass draws at the attacker's cell
                            // and applies the counterhit.
                            attacker.idle = false;
                            this.owner.attackAnimTick = 0;
                            ++this.owner.attackHits;
                        }
                    }
                } else {
                    graphics.setClip(attacker.col * 20 + this.owner.mapOffsetX, attacker.row * 20 + this.owner.mapOffsetY, 20, 20);
                    graphics.drawImage(this.owner.icons[2], attacker.col * 20 + this.owner.mapOffsetX, attacker.row * 20 + this.owner.mapOffsetY, 0);
                    if (this.owner.bloodImage == null) {
                        this.owner.bloodImage = this.owner.assets.loadPng("/Blood");
                    } else {
                        graphics.setClip(attacker.col * 20 + this.owner.mapOffsetX, attacker.row * 20 + this.owner.mapOffsetY, 20, 20);
                        graphics.drawImage(this.owner.bloodImage, attacker.col * 20 - this.owner.bloodOffsets[this.owner.attackAnimTick / 4][0] + this.owner.mapOffsetX, attacker.row * 20 - this.owner.bloodOffsets[this.owner.attackAnimTick / 4][1] + this.owner.mapOffsetY, 0);
                    }

                    if (this.owner.attackAnimTick < 12) {
                        ++this.owner.attackAnimTick;
                    } else {
                        // The counter uses the unit's cost as its damage. Example: hp 20 against
                        // cost 8 leaves 12, attackHits rises, and the following call finds the
                        // passes used up.
                        attacker.hp -= target.cost;
                        if (attacker.hp <= 0) {
                            this.state = 9;
                            // A dead attacker is also marked moved, so allFinished and drawSprites
                            // treat it as having finished its turn.
                            attacker.moved = true;
                            attacker.dead = true;
                            attacker.idle = true;
                            this.owner.attackAnimTick = 0;
                            this.owner.attackHits = 0;
                            this.owner.attackHitsTotal = 0;
                        } else {
                            attacker.idle = true;
                            this.owner.attackAnimTick = 0;
                            ++this.owner.attackHits;
                        }
                    }
                }
            } else {
                // All passes are done: the soldier rests and the shared counters are cleared for
                // the next enemy.
                this.state = 9;
                attacker.idle = true;
                this.owner.attackAnimTick = 0;
                this.owner.attackHits = 0;
                this.owner.attackHitsTotal = 0;
            }
        } catch (Exception e) {
            System.out.println("敌人攻击出错" + e);
        }

    }

    /**
     * Draws each living enemy in a 20x20 clip. Nothing is drawn until bingRunDi is loaded, even
     * for moved enemies, which use bingRunImage1.
     */
    public final void drawSprites(Graphics graphics) {
        if (guardA != SplashCanvas.codes[14]) return;
        ++this.frameTick;

        for(int i = 0; i < this.owner.enemies.size(); ++i) {
            int px = ((Soldier)this.owner.enemies.elementAt(i)).col * 20;
            int py = ((Soldier)this.owner.enemies.elementAt(i)).row * 20;
            if (this.owner.bingRunDi != null && !((Soldier)this.owner.enemies.elementAt(i)).dead) {
                if (!((Soldier)this.owner.enemies.elementAt(i)).moved) {
                    graphics.setClip(px + this.owner.mapOffsetX, py + this.owner.mapOffsetY, 20, 20);
                    // Shifting the sheet left by shape * 40 plus 0 or 20 shows one frame of that
                    // shape's pair. Example: shape 2 on the second frame shows sheet x 100 to 119.
                    graphics.drawImage(this.owner.bingRunDi, px - 20 * (this.frameTick / 4 % 2) - ((Soldier)this.owner.enemies.elementAt(i)).shape * 40 + this.owner.mapOffsetX, py + this.owner.mapOffsetY, 0);
                } else {
                    graphics.setClip(px + this.owner.mapOffsetX, py + this.owner.mapOffsetY, 20, 20);
                    graphics.drawImage(this.owner.bingRunImage1, px - ((Soldier)this.owner.enemies.elementAt(i)).shape * 40 + this.owner.mapOffsetX, py + this.owner.mapOffsetY, 0);
                }
            }
        }

    }

    /**
     * Draws a yellow bar 3 pixels high, 5 pixels above each living enemy's cell.
     */
    public final void drawHealthBars(Graphics graphics) {
        if (guardA != SplashCanvas.codes[14]) return;

        for(int i = 0; i < this.owner.enemies.size(); ++i) {
            int px = ((Soldier)this.owner.enemies.elementAt(i)).col * 20;
            int py = ((Soldier)this.owner.enemies.elementAt(i)).row * 20;
            if (this.owner.bingRunDi != null && !((Soldier)this.owner.enemies.elementAt(i)).dead) {
                // Width (hp + 8) / 8: hp 0 to 7 gives 1 pixel, hp 8 gives 2, and hp 40 gives 6.
                graphics.setClip(px + 1 + this.owner.mapOffsetX, py - 5 + this.owner.mapOffsetY, (((Soldier)this.owner.enemies.elementAt(i)).hp + 8) / 8, 3);
                graphics.setColor(255, 255, 0);
                graphics.fillRect(px + 1 + this.owner.mapOffsetX, py - 5 + this.owner.mapOffsetY, (((Soldier)this.owner.enemies.elementAt(i)).hp + 8) / 8, 3);
                // Leaves the clip starting at y 10 for the drawing that follows, not at the full
                // screen.
                graphics.setClip(0, 10, this.owner.screen.width, this.owner.screen.height);
            }
        }

    }

    /**
     * Note the column-then-row argument order. Dead enemies do not block, and strikeTarget uses
     * this to keep a step off cells that other enemies hold.
     */
    public final boolean hasSoldierAt(int cellCol, int cellRow) {
        if (guardA != SplashCanvas.codes[14]) return false;

        for(int i = 0; i < this.owner.enemies.size(); ++i) {
            Soldier soldier = (Soldier)this.owner.enemies.elementAt(i);
            if (!soldier.dead && cellCol == soldier.col && cellRow == soldier.row) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true, and sets targetIndex to the nearest living unit in the zone, only if some
     * living unit has row at most tiles[0].length / 3. Example: with 15 there, a unit must be in
     * rows 0 to 5.
     */
    public final boolean hasTargetInRange(Soldier soldier) {
        if (guardA != SplashCanvas.codes[14]) return false;
        int nearRow = 100;
        int nearestIndex = -1;
        int nearestDist = 1000;

        for(int i = 0; i < this.owner.units.size(); ++i) {
            Unit unit = (Unit)this.owner.units.elementAt(i);
            // The first loop only detects whether any such unit exists; it breaks at the first one
            // found.
            if (!unit.dead && unit.row <= this.owner.levelMap.tiles[0].length / 3 && 100 > unit.row) {
                nearRow = unit.row;
                break;
            }
        }

        if (nearRow <= this.owner.levelMap.tiles[0].length / 3) {
            for(int i = 0; i < this.owner.units.size(); ++i) {
                Unit unit = (Unit)this.owner.units.elementAt(i);
                // Compares squared distances (dc² + dr²). The strict > keeps the lowest index on
                // ties, and a unit at squared distance 1000 or more is never chosen, which would
                // leave targetIndex at -1.
                if (!unit.dead && ((Unit)this.owner.units.elementAt(i)).row <= this.owner.levelMap.tiles[0].length / 3 && nearestDist > Math.abs(unit.col - soldier.col) * Math.abs(unit.col - soldier.col) + Math.abs(unit.row - soldier.row) * Math.abs(unit.row - soldier.row)) {
                    nearestDist = Math.abs(unit.col - soldier.col) * Math.abs(unit.col - soldier.col) + Math.abs(unit.row - soldier.row) * Math.abs(unit.row - soldier.row);
                    nearestIndex = i;
                }
            }

            soldier.targetIndex = nearestIndex;
            return true;
        }

        return false;
    }

    /**
     * Returns 2 when row + attackRange passes 14. Otherwise it returns 1 and sets the nearest
     * target if attackPattern holds any 3, or 0 if it holds none. Example: row 12 with range 3
     * gives 15, so 2.
     */
    private byte classifyTarget(Soldier soldier) {
        if (guardB != SplashCanvas.codes[15]) return 0;
        int nearestIndex = -1;
        int found = 1000;
        int nearestDist = 1000;

        if (soldier.row + soldier.attackRange <= 14) {
            // The break only leaves the inner loop; the outer loop keeps scanning, which does not
            // change the result.
            for(int r = 0; r < this.attackPattern.length; ++r) {
                for(int c = 0; c < this.attackPattern[0].length; ++c) {
                    if (this.attackPattern[r][c] == 3) {
                        found = 3;
                        break;
                    }
                }
            }

            if (found != 3) {
                return 0;
            }

            for(int i = 0; i < this.owner.units.size(); ++i) {
                Unit unit = (Unit)this.owner.units.elementAt(i);
                if (!unit.dead && nearestDist > Math.abs(unit.col - soldier.col) * Math.abs(unit.col - soldier.col) + Math.abs(unit.row - soldier.row) * Math.abs(unit.row - soldier.row)) {
                    nearestDist = Math.abs(unit.col - soldier.col) * Math.abs(unit.col - soldier.col) + Math.abs(unit.row - soldier.row) * Math.abs(unit.row - soldier.row);
                    nearestIndex = i;
                }
            }

            soldier.targetIndex = nearestIndex;
            return 1;
        }

        return 2;
    }

    /**
     * Sets targetIndex to the living unit at the smallest squared distance, or -1 if none is
     * closer than squared distance 1000. The first in vector order wins a tie.
     */
    public final void targetNearest(Soldier soldier) {
        if (guardD != SplashCanvas.codes[17]) return;
        int nearestIndex = -1;
        int nearestDist = 1000;

        for(int i = 0; i < this.owner.units.size(); ++i) {
            Unit unit = (Unit)this.owner.units.elementAt(i);
            if (!unit.dead && nearestDist > Math.abs(unit.col - soldier.col) * Math.abs(unit.col - soldier.col) + Math.abs(unit.row - soldier.row) * Math.abs(unit.row - soldier.row)) {
                nearestDist = Math.abs(unit.col - soldier.col) * Math.abs(unit.col - soldier.col) + Math.abs(unit.row - soldier.row) * Math.abs(unit.row - soldier.row);
                nearestIndex = i;
            }
        }

        soldier.targetIndex = nearestIndex;
    }

    /**
     * Picks a destination inside moveMask and asks owner.findPath for a route, setting state 1
     * only if pathList ends up with more than one entry. Stages 2 and 4 take the first open mask
     * cell; other stages take the open cell closest to the nearest unit.
     */
    public final void approachTarget(Soldier soldier) {
        if (guardA != SplashCanvas.codes[14]) return;
        int destRow = 0;
        int destCol = 0;
        if (this.owner.stageIndex != 2 && this.owner.stageIndex != 4) {
            System.out.println("/////l////999999999999");
            int nearestDist = 1000;
            int nearestIndex = -1;
            int bestTileDist = 1000;

            for(int i = 0; i < this.owner.units.size(); ++i) {
                Unit unit = (Unit)this.owner.units.elementAt(i);
                if (!unit.dead && nearestDist > Math.abs(unit.col - soldier.col) * Math.abs(unit.col - soldier.col) + Math.abs(unit.row - soldier.row) * Math.abs(unit.row - soldier.row)) {
                    nearestDist = Math.abs(unit.col - soldier.col) * Math.abs(unit.col - soldier.col) + Math.abs(unit.row - soldier.row) * Math.abs(unit.row - soldier.row);
                    nearestIndex = i;
                }
            }

            soldier.targetIndex = nearestIndex;
            // With no living unit in range, targetIndex is -1 and this elementAt throws. This
            // method does not catch it; the caller's try does.
            Unit target = (Unit)this.owner.units.elementAt(soldier.targetIndex);
            System.out.println("/////l////zzzzzzzzzzzz");

            // pick the reachable tile closest to the target
            for(int r = this.owner.moveMask.length - 1; r >= 0; --r) {
                for(int c = this.owner.moveMask[0].length - 1; c >= 0; --c) {
                    if (this.owner.moveMask[r][c] == 1) {
                        // Converts the mask index to a map cell. Example: row 5, reach 2 and r 0
                        // give map row 3.
                        int tileRow = soldier.row - soldier.reach + r;
                        int tileCol = soldier.col - soldier.reach + c;
                        if (bestTileDist > Math.abs(target.col - tileCol) * Math.abs(target.col - tileCol) + Math.abs(target.row - tileRow) * Math.abs(target.row - tileRow)) {
                            bestTileDist = Math.abs(target.col - tileCol) * Math.abs(target.col - tileCol) + Math.abs(target.row - tileRow) * Math.abs(target.row - tileRow);
                            destRow = soldier.row - soldier.reach + r;
                            destCol = soldier.col - soldier.reach + c;
                        }
                    }
                }

                System.out.println("/////l////bbbbbbbbbbb");
            }
        } else {
            for(int r = this.owner.moveMask.length - 1; r >= 0; --r) {
                for(int c = this.owner.moveMask[0].length - 1; c >= 0; --c) {
                    if (this.owner.moveMask[r][c] == 1) {
                        destRow = soldier.row - soldier.reach + r;
                        destCol = soldier.col - soldier.reach + c;
                        // Setting r to -1 makes the outer loop's test fail after the break, so the
                        // first open cell found in reverse order is kept.
                        r = -1;
                        break;
                    }

                    // Reached at mask cell [0][0] only if no earlier cell was 1, because a 1
                    // breaks out first. The soldier then falls back to moveAway's attack-or-rest
                    // decision.
                    if (r == 0 && c == 0 && this.owner.stageIndex != 5 && this.owner.stageIndex != 6 && this.owner.moveMask[r][c] != 1) {
                        this.moveAway(soldier);
                    }
                }
            }
        }

        System.out.println("/////l////ccccccccccccc");
        // The destination comes first and the soldier's own cell second. The final argument is 1
        // here, while strikeTarget's reachability probe passes 2.
        this.owner.findPath(destRow, destCol, soldier.row, soldier.col, soldier.reach, this.owner.moveMask, 1);
        if (this.owner.pathList.size() > 1) {
            this.state = 1;
        }

    }

    /**
     * Builds the attack pattern and lets the canvas mark it, then decides without moving: state 8
     * to attack a unit on a 3 cell, 10 to attack row 15, or 9 to rest. Stages other than 1 to 6
     * leave state as it was.
     */
    public final void moveAway(Soldier soldier) {
        if (guardB != SplashCanvas.codes[15]) return;

        try {
            // Shapes 0, 1, 3, 6 and 8 get radius 1 (3x3), shapes 2, 5 and 7 get radius 2 (5x5),
            // and shape 4 gets radius 3 (7x7). The indexing below assumes attackRange equals that
            // radius.
            switch (soldier.shape) {
                case 0:
                case 1:
                case 3:
                case 6:
                case 8:
                    this.attackPattern = new int[][]{{0, 1, 0}, {1, 1, 1}, {0, 1, 0}};
                    break;
                case 2:
                case 5:
                case 7:
                    this.attackPattern = new int[][]{{0, 0, 1, 0, 0}, {0, 1, 1, 1, 0}, {1, 1, 1, 1, 1}, {0, 1, 1, 1, 0}, {0, 0, 1, 0, 0}};
                    break;
                case 4:
                    this.attackPattern = new int[][]{{0, 0, 0, 1, 0, 0, 0}, {0, 0, 1, 1, 1, 0, 0}, {0, 1, 1, 1, 1, 1, 0}, {1, 1, 1, 1, 1, 1, 1}, {0, 1, 1, 1, 1, 1, 0}, {0, 0, 1, 1, 1, 0, 0}, {0, 0, 0, 1, 0, 0, 0}};
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            System.out.println("初始化攻击范围数组错误" + e);
        }

        try {
            // The three steps are wrapped separately, so a failure in one is printed and the next
            // still runs with whatever pattern is in place.
            this.owner.markAttackRange(soldier.attackRange, soldier.row, soldier.col, this.attackPattern);
        } catch (Exception e) {
            System.out.println("LookUpMoveRe出错2222222222222" + e);
        }

        try {
            this.owner.planEnemyPath(soldier.attackRange, this.attackPattern);
        } catch (Exception e) {
            System.out.println("EM.NoToMove" + e);
        }

        if (this.owner.stageIndex != 2 && this.owner.stageIndex != 4) {
            if (this.owner.stageIndex == 1 || this.owner.stageIndex == 3 || this.owner.stageIndex == 5 || this.owner.stageIndex == 6) {
                System.out.println("第1 3 5 6 关");
                // Each classifyRange call scans again and resets targetIndex, so the second call
                // for the wall case repeats that work.
                if (this.classifyRange(soldier) == 1) {
                    System.out.println("nnnnnnnnnnnnn");
                    try {
                        int unitRow = ((Unit)this.owner.units.elementAt(soldier.targetIndex)).row;
                        int unitCol = ((Unit)this.owner.units.elementAt(soldier.targetIndex)).col;
                        // Finds the unit inside the pattern, with the soldier at the centre.
                        // Example: soldier at (6, 4) with range 1 and unit at (7, 4) gives index
                        // [2][1]; if that cell is 3, the soldier attacks there.
                        if (unitRow - (soldier.row - soldier.attackRange) < this.attackPattern.length && unitRow - (soldier.row - soldier.attackRange) >= 0 && unitCol - (soldier.col - soldier.attackRange) < this.attackPattern[0].length && unitCol - (soldier.col - soldier.attackRange) >= 0 && this.attackPattern[Math.abs(unitRow - (soldier.row - soldier.attackRange))][Math.abs(unitCol - (soldier.col - soldier.attackRange))] == 3) {
                            System.out.println("现在可以攻击了 哈哈33333333333333");
                            this.targetRow = unitRow;
                            this.targetCol = unitCol;
                            this.state = 8;
                            return;
                        }

                        System.out.println("休息了3333333333333");
                        // The nearest unit is not on a 3 cell, so the soldier rests this turn.
                        this.state = 9;
                    } catch (Exception e) {
                        System.out.println("第三关最后判断是否攻击  错了" + e);
                    }
                    return;
                }

                if (this.classifyRange(soldier) == 2) {
                    System.out.println("攻击城墙33333333333");
                    int soldierCol = soldier.col;
                    // Row 15 is the attack row for the wall case; targetCol keeps the soldier's
                    // own column.
                    this.targetRow = 15;
                    this.targetCol = soldierCol;
                    this.state = 10;
                    return;
                }

                System.out.println("bbbbbbbbbbb33333333333333");
                this.state = 9;
            }
        } else {
            System.out.println("第二关");
            // Stages 2 and 4 use classifyTarget, where the wall case depends only on row +
            // attackRange passing 14 and not on any 4 cell.
            if (this.classifyTarget(soldier) == 1) {
                try {
                    int unitRow = ((Unit)this.owner.units.elementAt(soldier.targetIndex)).row;
                    int unitCol = ((Unit)this.owner.units.elementAt(soldier.targetIndex)).col;
                    if (unitRow - (soldier.row - soldier.attackRange) < this.attackPattern.length && unitRow - (soldier.row - soldier.attackRange) >= 0 && unitCol - (soldier.col - soldier.attackRange) < this.attackPattern[0].length && unitCol - (soldier.col - soldier.attackRange) >= 0 && this.attackPattern[Math.abs(unitRow - (soldier.row - soldier.attackRange))][Math.abs(unitCol - (soldier.col - soldier.attackRange))] == 3) {
                        this.targetRow = unitRow;
                        this.targetCol = unitCol;
                        this.state = 8;
                        return;
                    }

                    System.out.println("休息了");
                    this.state = 9;
                } catch (Exception e) {
                    System.out.println("啊啊啊啊啊啊啊啊啊啊啊啊  错了" + e);
                }
                return;
            }

            if (this.classifyTarget(soldier) == 2) {
                int soldierCol = soldier.col;
                this.targetRow = 15;
                this.targetCol = soldierCol;
                this.state = 10;
                return;
            }

            // This third call is reached only when the first two returned neither 1 nor 2, so 0
            // here means rest.
            if (this.classifyTarget(soldier) == 0) {
                this.state = 9;
            }
        }
    }

    /**
     * Sets up the soldier's move toward units[targetIndex], or state 8 if that unit already sits
     * on a 3 cell of the pattern. targetIndex must already be set, for example by hasTargetInRange or
     * targetNearest.
     */
    public final void strikeTarget(Soldier soldier) {
        if (guardC != SplashCanvas.codes[16]) return;

        try {
            try {
                switch (soldier.shape) {
                    case 0:
                    case 1:
                    case 3:
                    case 6:
                    case 8:
                        this.attackPattern = new int[][]{{0, 1, 0}, {1, 1, 1}, {0, 1, 0}};
                        break;
                    case 2:
                    case 5:
                    case 7:
                        this.attackPattern = new int[][]{{0, 0, 1, 0, 0}, {0, 1, 1, 1, 0}, {1, 1, 1, 1, 1}, {0, 1, 1, 1, 0}, {0, 0, 1, 0, 0}};
                        break;
                    case 4:
                        this.attackPattern = new int[][]{{0, 0, 0, 1, 0, 0, 0}, {0, 0, 1, 1, 1, 0, 0}, {0, 1, 1, 1, 1, 1, 0}, {1, 1, 1, 1, 1, 1, 1}, {0, 1, 1, 1, 1, 1, 0}, {0, 0, 1, 1, 1, 0, 0}, {0, 0, 0, 1, 0, 0, 0}};
                }
            } catch (Exception e) {
                System.out.println("初始化攻击范围数组错误" + e);
            }

            try {
                this.owner.markAttackRange(soldier.attackRange, soldier.row, soldier.col, this.attackPattern);
            } catch (Exception e) {
                System.out.println("LookUpMoveRe出错2222222222222" + e);
            }

            try {
                this.owner.planEnemyPath(soldier.attackRange, this.attackPattern);
            } catch (Exception e) {
                System.out.println("EM.NoToMove" + e);
            }

            // If targetIndex is -1 this throws, the outer catch prints it, and state is left
            // unchanged.
            int unitRow = ((Unit)this.owner.units.elementAt(soldier.targetIndex)).row;
            int unitCol = ((Unit)this.owner.units.elementAt(soldier.targetIndex)).col;
            // Same in-pattern test as in moveAway. A unit already on a 3 cell is attacked at once,
            // without moving.
            if (unitRow - (soldier.row - soldier.attackRange) < this.attackPattern.length && unitRow - (soldier.row - soldier.attackRange) >= 0 && unitCol - (soldier.col - soldier.attackRange) < this.attackPattern[0].length && unitCol - (soldier.col - soldier.attackRange) >= 0 && this.attackPattern[Math.abs(unitRow - (soldier.row - soldier.attackRange))][Math.abs(unitCol - (soldier.col - soldier.attackRange))] == 3) {
                System.out.println("现在可以攻击了 哈哈");
                this.targetRow = unitRow;
                this.targetCol = unitCol;
                this.state = 8;
            } else {
                try {
                    // Probes a path straight to the unit's cell in mode 2. A pathList with more
                    // than one entry is taken to mean the unit lies within move range.
                    this.owner.findPath(unitRow, unitCol, soldier.row, soldier.col, soldier.reach, this.owner.moveMask, 2);
                } catch (Exception e) {
                    System.out.println("Wtttttttttttttttttt" + e);
                }

                try {
                    if (this.owner.pathList.size() > 1) {
                        System.out.println("在移动范围内");
                        // Tests the cell above the unit in mask coordinates, adding the -1 to the
                        // row index. Example: unit 3 rows below a soldier with reach 3 maps to
                        // [6][3], so this checks [5][3].
                        if (unitRow - (soldier.row - soldier.reach) - 1 < this.owner.moveMask.length && unitRow - (soldier.row - soldier.reach) - 1 >= 0 && unitCol - (soldier.col - soldier.reach) < this.owner.moveMask[0].length && unitCol - (soldier.col - soldier.reach) >= 0) {
                            System.out.println("上==" + this.owner.moveMask[unitRow - (soldier.row - soldier.reach) - 1][unitCol - (soldier.col - soldier.reach)]);
                            // Each side that is open calls findPath again and overwrites pathList.
                            // Sides are checked in the order up, down, left, right, so the last
                            // open side wins; right also returns at once.
                            if (this.owner.moveMask[unitRow - (soldier.row - soldier.reach) - 1][unitCol - (soldier.col - soldier.reach)] == 1) {
                                this.owner.findPath(unitRow - 1, unitCol, soldier.row, soldier.col, soldier.reach, this.owner.moveMask, 1);
                                if (this.owner.pathList.size() > 1) {
                                    this.state = 1;
                                }

                                System.out.println("上");
                            }
                        }

                        if (unitRow - (soldier.row - soldier.reach) + 1 < this.owner.moveMask.length && unitRow - (soldier.row - soldier.reach) + 1 >= 0 && unitCol - (soldier.col - soldier.reach) < this.owner.moveMask[0].length && unitCol - (soldier.col - soldier.reach) >= 0) {
                            System.out.println("下==" + this.owner.moveMask[unitRow - (soldier.row - soldier.reach) + 1][unitCol - (soldier.col - soldier.reach)]);
                            if (this.owner.moveMask[unitRow - (soldier.row - soldier.reach) + 1][unitCol - (soldier.col - soldier.reach)] == 1) {
                                this.owner.findPath(unitRow + 1, unitCol, soldier.row, soldier.col, soldier.reach, this.owner.moveMask, 1);
                                if (this.owner.pathList.size() > 1) {
                                    this.state = 1;
                                }

                                System.out.println("下");
                            }
                        }

                        if (unitRow - (soldier.row - soldier.reach) < this.owner.moveMask.length && unitRow - (soldier.row - soldier.reach) >= 0 && unitCol - (soldier.col - soldier.reach) - 1 < this.owner.moveMask[0].length && unitCol - (soldier.col - soldier.reach) - 1 >= 0) {
                            System.out.println("左==" + this.owner.moveMask[unitRow - (soldier.row - soldier.reach)][unitCol - (soldier.col - soldier.reach) - 1]);
                            if (this.owner.moveMask[unitRow - (soldier.row - soldier.reach)][unitCol - (soldier.col - soldier.reach) - 1] == 1) {
                                this.owner.findPath(unitRow, unitCol - 1, soldier.row, soldier.col, soldier.reach, this.owner.moveMask, 1);
                                if (this.owner.pathList.size() > 1) {
                                    this.state = 1;
                                }

                                System.out.println("左");
                            }
                        }

                        if (unitRow - (soldier.row - soldier.reach) < this.owner.moveMask.length && unitRow - (soldier.row - soldier.reach) >= 0 && unitCol - (soldier.col - soldier.reach) + 1 < this.owner.moveMask[0].length && unitCol - (soldier.col - soldier.reach) + 1 >= 0) {
                            System.out.println("右==" + this.owner.moveMask[unitRow - (soldier.row - soldier.reach)][unitCol - (soldier.col - soldier.reach) + 1]);
                            if (this.owner.moveMask[unitRow - (soldier.row - soldier.reach)][unitCol - (soldier.col - soldier.reach) + 1] == 1) {
                                this.owner.findPath(unitRow, unitCol + 1, soldier.row, soldier.col, soldier.reach, this.owner.moveMask, 1);
                                if (this.owner.pathList.size() > 1) {
                                    this.state = 1;
                                }

                                System.out.println("右");
                                return;
                            }
                        }
                    } else {
                        // Out of move range: the soldier takes one step along the axis with the
                        // larger gap. Example: a unit 4 rows below and 1 column right gives |4| >=
                        // |1| with dr > 0, so the step is down if that cell is free and walkable.
                        System.out.println("不在移动 和 攻击 范围内");
                        if (Math.abs(unitRow - soldier.row) >= Math.abs(unitCol - soldier.col) && unitRow - soldier.row > 0 && !this.hasSoldierAt(soldier.col, soldier.row + 1) && !this.owner.hasUnitAt(soldier.col, soldier.row + 1) && this.owner.levelMap.isWalkable(soldier.row + 1, soldier.col)) {
                            System.out.println("/////////1111111111");
                            soldier.moveDirection = 1;
                            soldier.moveFromCol = soldier.col;
                            soldier.moveFromRow = soldier.row;
                            this.state = 1;
                        } else if (Math.abs(unitRow - soldier.row) >= Math.abs(unitCol - soldier.col) && unitRow - soldier.row < 0 && !this.hasSoldierAt(soldier.col, soldier.row - 1) && !this.owner.hasUnitAt(soldier.col, soldier.row - 1) && this.owner.levelMap.isWalkable(soldier.row - 1, soldier.col) && this.owner.levelMap.isOpenCell(soldier.row - 1, soldier.col)) {
                            System.out.println("/////////333333333");
                            soldier.moveDirection = 0;
                            soldier.moveFromCol = soldier.col;
                            soldier.moveFromRow = soldier.row;
                            this.state = 1;
                        }

                        // This axis test is the opposite of the vertical one, so at most one block
                        // sets a direction. If the unit is on the soldier's own cell, neither
                        // block does.
                        if (Math.abs(unitRow - soldier.row) < Math.abs(unitCol - soldier.col) && unitCol - soldier.col > 0 && !this.hasSoldierAt(soldier.col + 1, soldier.row) && !this.owner.hasUnitAt(soldier.col + 1, soldier.row) && this.owner.levelMap.isWalkable(soldier.row, soldier.col + 1) && this.owner.levelMap.isOpenCell(soldier.row, soldier.col + 1)) {
                            System.out.println("/////////5555555555");
                            soldier.moveDirection = 3;
                            soldier.moveFromCol = soldier.col;
                            soldier.moveFromRow = soldier.row;
                            this.state = 1;
                        } else if (Math.abs(unitRow - soldier.row) < Math.abs(unitCol - soldier.col) && unitCol - soldier.col < 0 && !this.hasSoldierAt(soldier.col - 1, soldier.row) && !this.owner.hasUnitAt(soldier.col - 1, soldier.row) && this.owner.levelMap.isWalkable(soldier.row, soldier.col - 1) && this.owner.levelMap.isOpenCell(soldier.row, soldier.col - 1)) {
                            System.out.println("/////l////666666666666");
                            soldier.moveDirection = 2;
                            soldier.moveFromCol = soldier.col;
                            soldier.moveFromRow = soldier.row;
                            this.state = 1;
                        }

                        if (soldier.moveDirection != -1) {
                            return;
                        }

                        System.out.println("/////l////77777777777777777");
                        // No step was possible. Stages 5 and 6 compare topValue with 3/8 of topMax
                        // using integer division (topMax 80 gives 20 + 10 = 30): above that the
                        // soldier calls approachTarget, otherwise it steps up without checking the
                        // cell.
                        if (this.owner.stageIndex == 5 || this.owner.stageIndex == 6) {
                            System.out.println("/////l////88888888888888");
                            if (this.owner.levelMap.topValue > this.owner.levelMap.topMax / 4 + this.owner.levelMap.topMax / 8) {
                                this.approachTarget(soldier);
                            } else {
                                System.out.println("/////l////9999999999999");
                                soldier.moveDirection = 0;
                                soldier.moveFromCol = soldier.col;
                                soldier.moveFromRow = soldier.row;
                                this.state = 1;
                            }
                        } else if (this.owner.stageIndex == 1 || this.owner.stageIndex == 3) {
                            System.out.println("/////l////1212121212121");
                            this.approachTarget(soldier);
                        } else {
                            // Any stage other than 1, 3, 5 and 6 rests when no single step is
                            // possible.
                            this.state = 9;
                            System.err.println("休息了");
                        }
                    }
                } catch (Exception e) {
                    System.out.println("Wrrrrrrrrrr" + e);
                }

            }
        } catch (Exception e) {
            System.out.println("cccccccccvvvvvvvvvvvv" + e);
        }
    }

    /**
     * Sets how many hits the coming exchange has. It writes attackHitsTotal, or
     * battleScene.waveCount and enemyPhase when fightAnimationEnabled is set. No matching branch
     * leaves the old values.
     */
    public final void setAttackRange(Soldier soldier, Unit unit, boolean phase) {
        if (guardD != SplashCanvas.codes[17]) return;
        // In the cases below, a gap the unit can reach back across usually gets 2 hits, or 3 waves
        // with the fight animation. Examples: range 2 at straight distance 2 against a unit of
        // range 2 or 3, or range 3 at straight distance 3 against a unit of range 3. A unit with a
        // shorter range gets 1.
        switch (soldier.attackRange) {
            // A range-1 soldier always uses the two-hit exchange, whatever the distance.
            case 1:
                System.out.println("范围 = 1");
                if (this.owner.fightAnimationEnabled) {
                    this.owner.battleScene.waveCount = 3;
                    this.owner.battleScene.enemyPhase = phase;
                } else {
                    this.owner.attackHitsTotal = 2;
                }
                break;
            case 2:
                // A neighbour in any of the eight surrounding cells gets the full exchange.
                if (Math.abs(soldier.col - unit.col) == 1 && Math.abs(soldier.row - unit.row) == 1 || Math.abs(soldier.col - unit.col) == 0 && Math.abs(soldier.row - unit.row) == 1 || Math.abs(soldier.col - unit.col) == 1 && Math.abs(soldier.row - unit.row) == 0) {
                    System.out.println("范围 = 2");
                    if (this.owner.fightAnimationEnabled) {
                        this.owner.battleScene.waveCount = 3;
                        this.owner.battleScene.enemyPhase = phase;
                    } else {
                        this.owner.attackHitsTotal = 2;
                    }
                    break;
                }

                if ((Math.abs(soldier.col - unit.col) == 2 && Math.abs(soldier.row - unit.row) == 0 || Math.abs(soldier.row - unit.row) == 2 && Math.abs(soldier.col - unit.col) == 0) && (unit.attackRange == 2 || unit.attackRange == 3)) {
                    System.out.println("范围 = 3");
                    if (this.owner.fightAnimationEnabled) {
                        this.owner.battleScene.waveCount = 3;
                        this.owner.battleScene.enemyPhase = phase;
                    } else {
                        this.owner.attackHitsTotal = 2;
                    }
                    break;
                }

                // Falls through to the single hit below when either axis gap is 2 and the unit's
                // attackRange is 1. Otherwise only the knight-step offsets tested next set a
                // value. Because && binds first, (2, 1) qualifies for any unit range, while (1, 2)
                // needs unit range 3.
                if (Math.abs(soldier.col - unit.col) != 2 && Math.abs(soldier.row - unit.row) != 2 || unit.attackRange != 1) {
                    if (Math.abs(soldier.col - unit.col) == 2 && Math.abs(soldier.row - unit.row) == 1 || Math.abs(soldier.col - unit.col) == 1 && Math.abs(soldier.row - unit.row) == 2 && unit.attackRange == 3) {
                        if (this.owner.fightAnimationEnabled) {
                            this.owner.battleScene.waveCount = 1;
                            this.owner.battleScene.enemyPhase = phase;
                        } else {
                            this.owner.attackHitsTotal = 1;
                        }
                    }
                    break;
                }

                System.out.println("范围 = 4");
                if (this.owner.fightAnimationEnabled) {
                    this.owner.battleScene.waveCount = 1;
                    this.owner.battleScene.enemyPhase = phase;
                } else {
                    this.owner.attackHitsTotal = 1;
                }
                break;
            case 3:
                if (Math.abs(soldier.col - unit.col) == 1 && Math.abs(soldier.row - unit.row) == 1 || Math.abs(soldier.col - unit.col) == 0 && Math.abs(soldier.row - unit.row) == 1 || Math.abs(soldier.col - unit.col) == 1 && Math.abs(soldier.row - unit.row) == 0) {
                    System.out.println("范围 = 5");
                    if (this.owner.fightAnimationEnabled) {
                        this.owner.battleScene.waveCount = 3;
                        this.owner.battleScene.enemyPhase = phase;
                    } else {
                        this.owner.attackHitsTotal = 2;
                    }
                    break;
                }

                // A gap of 2 on one axis with 0 or 1 on the other counts as 2 hits here only if
                // the unit's attackRange is 2 or 3. The next branch gives a range-1 unit a single
                // hit for the same offsets.
                if ((Math.abs(soldier.col - unit.col) == 2 && (Math.abs(soldier.row - unit.row) == 0 || Math.abs(soldier.row - unit.row) == 1) || Math.abs(soldier.row - unit.row) == 2 && (Math.abs(soldier.col - unit.col) == 0 || Math.abs(soldier.col - unit.col) == 1)) && (unit.attackRange == 2 || unit.attackRange == 3)) {
                    System.out.println("范围 = 6");
                    if (this.owner.fightAnimationEnabled) {
                        this.owner.battleScene.waveCount = 3;
                        this.owner.battleScene.enemyPhase = phase;
                    } else {
                        this.owner.attackHitsTotal = 2;
                    }
                    break;
                }

                if ((Math.abs(soldier.col - unit.col) == 2 && (Math.abs(soldier.row - unit.row) == 0 || Math.abs(soldier.row - unit.row) == 1) || Math.abs(soldier.row - unit.row) == 2 && (Math.abs(soldier.col - unit.col) == 0 || Math.abs(soldier.col - unit.col) == 1)) && unit.attackRange == 1) {
                    System.out.println("范围 = 7");
                    if (this.owner.fightAnimationEnabled) {
                        this.owner.battleScene.waveCount = 1;
                        this.owner.battleScene.enemyPhase = phase;
                    } else {
                        this.owner.attackHitsTotal = 1;
                    }
                    break;
                }

                // Distance 3 is accepted only in a straight line. Example: a unit 3 rows away in
                // the same column with range 3 gets 2 hits, while range 1 or 2 gets 1.
                if ((Math.abs(soldier.col - unit.col) == 3 && Math.abs(soldier.row - unit.row) == 0 || Math.abs(soldier.row - unit.row) == 3 && Math.abs(soldier.col - unit.col) == 0) && unit.attackRange == 3) {
                    System.out.println("范围 = 8");
                    if (this.owner.fightAnimationEnabled) {
                        this.owner.battleScene.waveCount = 3;
                        this.owner.battleScene.enemyPhase = phase;
                    } else {
                        this.owner.attackHitsTotal = 2;
                    }
                    break;
                }

                if ((Math.abs(soldier.col - unit.col) == 3 && Math.abs(soldier.row - unit.row) == 0 || Math.abs(soldier.row - unit.row) == 3 && Math.abs(soldier.col - unit.col) == 0) && (unit.attackRange == 1 || unit.attackRange == 2)) {
                    System.out.println("范围 = 9");
                    if (this.owner.fightAnimationEnabled) {
                        this.owner.battleScene.waveCount = 1;
                        this.owner.battleScene.enemyPhase = phase;
                    } else {
                        this.owner.attackHitsTotal = 1;
                    }
                    break;
                }

                if (Math.abs(soldier.col - unit.col) == 2 && Math.abs(soldier.row - unit.row) == 1 || Math.abs(soldier.col - unit.col) == 1 && Math.abs(soldier.row - unit.row) == 2 && unit.attackRange == 3) {
                    if (this.owner.fightAnimationEnabled) {
                        this.owner.battleScene.waveCount = 3;
                        this.owner.battleScene.enemyPhase = phase;
                    } else {
                        this.owner.attackHitsTotal = 2;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns 1 and sets the nearest target when attackPattern holds any 3. It returns 2 when the
     * pattern holds a 4 and row + attackRange passes 14, and 0 otherwise. A 3 takes priority over
     * the wall.
     */
    private byte classifyRange(Soldier soldier) {
        if (guardC != SplashCanvas.codes[16]) return 0;
        int nearestIndex = -1;
        int found = 1000;
        int nearestDist = 1000;

        int r;
        int c;
        for(r = 0; r < this.attackPattern.length; ++r) {
            for(c = 0; c < this.attackPattern[0].length; ++c) {
                if (this.attackPattern[r][c] == 3) {
                    found = 3;
                    break;
                }
            }
        }

        if (found != 3) {
            for(r = 0; r < this.attackPattern.length; ++r) {
                for(c = 0; c < this.attackPattern[0].length; ++c) {
                    // Example: row 13 with attackRange 2 gives 15 > 14, so a 4 anywhere in the
                    // pattern selects the wall.
                    if (this.attackPattern[r][c] == 4 && soldier.row + soldier.attackRange > 14) {
                        found = 4;
                    }
                }
            }
        }

        if (found == 3) {
            for(int i = 0; i < this.owner.units.size(); ++i) {
                Unit unit = (Unit)this.owner.units.elementAt(i);
                if (!unit.dead && nearestDist > Math.abs(unit.col - soldier.col) * Math.abs(unit.col - soldier.col) + Math.abs(unit.row - soldier.row) * Math.abs(unit.row - soldier.row)) {
                    nearestDist = Math.abs(unit.col - soldier.col) * Math.abs(unit.col - soldier.col) + Math.abs(unit.row - soldier.row) * Math.abs(unit.row - soldier.row);
                    nearestIndex = i;
                }
            }

            soldier.targetIndex = nearestIndex;
            return 1;
        }

        if (found == 4) {
            return 2;
        }

        return 0;
    }

    /**
     * True when no enemy is alive, including when the enemies vector is empty.
     */
    public final boolean allDead() {
        if (guardB != SplashCanvas.codes[15]) return false;

        for(int i = 0; i < this.owner.enemies.size(); ++i) {
            Soldier soldier = (Soldier)this.owner.enemies.elementAt(i);
            if (!soldier.dead) {
                return false;
            }
        }

        return true;
    }

    /**
     * True once every enemy has moved or died. An empty vector also returns true.
     */
    public final boolean allFinished() {
        if (guardD != SplashCanvas.codes[17]) return false;

        for(int i = 0; i < this.owner.enemies.size(); ++i) {
            Soldier soldier = (Soldier)this.owner.enemies.elementAt(i);
            if (!soldier.moved && !soldier.dead) {
                return false;
            }
        }

        return true;
    }

    /**
     * Passes both sides' stats to battleScene, adjusted for the shape matchup, then loads the battle
     * images. A favoured soldier gets attackPower + half (10 becomes 15) and the unit's cost drops
     * by 4. An unfavoured soldier loses 4 attackPower and the unit's cost rises by half (8 becomes
     * 12).
     */
    public final void strikeEnemy(Soldier soldier, Unit unit) {
        if (guardB != SplashCanvas.codes[15]) return;
        // Each soldier shape has its own favoured and unfavoured unit shapes. Example: shape 0 is
        // favoured against units 6 and 8 and unfavoured against 2. Shape 5 has no favoured case,
        // and a unit shape outside 0 to 8 leaves battleScene's stats unset.
        switch (soldier.shape) {
            case 0:
                switch (unit.shape) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                    case 5:
                    case 7:
                        // Even matchup: both sides pass their stats unchanged.
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost, unit.health, this.owner.screen.width, 0);
                        break;
                    case 2:
                        // Unfavoured: attackPower 10 becomes 6 and unit cost 8 becomes 12.
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower - 4, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost + unit.cost / 2, unit.health, this.owner.screen.width, 0);
                        break;
                    case 6:
                    case 8:
                        // Favoured: attackPower 10 becomes 15 and unit cost 8 becomes 4.
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower + soldier.attackPower / 2, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost - 4, unit.health, this.owner.screen.width, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (unit.shape) {
                    case 0:
                    case 1:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost, unit.health, this.owner.screen.width, 0);
                        break;
                    case 2:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower + soldier.attackPower / 2, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost - 4, unit.health, this.owner.screen.width, 0);
                        break;
                    case 4:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower - 4, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost + unit.cost / 2, unit.health, this.owner.screen.width, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (unit.shape) {
                    case 0:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower + soldier.attackPower / 2, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost - 4, unit.health, this.owner.screen.width, 0);
                        break;
                    case 1:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower - 4, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost + unit.cost / 2, unit.health, this.owner.screen.width, 0);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost, unit.health, this.owner.screen.width, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (unit.shape) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost, unit.health, this.owner.screen.width, 0);
                        break;
                    case 4:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower + soldier.attackPower / 2, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost - 4, unit.health, this.owner.screen.width, 0);
                        break;
                    case 8:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower - 4, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost + unit.cost / 2, unit.health, this.owner.screen.width, 0);
                        break;
                    default:
                        break;
                }
                break;
            // Shape 4 is favoured against unit shape 1 and unfavoured against unit shape 3.
            case 4:
                switch (unit.shape) {
                    case 0:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost, unit.health, this.owner.screen.width, 0);
                        break;
                    case 1:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower + soldier.attackPower / 2, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost - 4, unit.health, this.owner.screen.width, 0);
                        break;
                    case 3:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower - 4, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost + unit.cost / 2, unit.health, this.owner.screen.width, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (unit.shape) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost, unit.health, this.owner.screen.width, 0);
                        break;
                    case 6:
                    case 7:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower - 4, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost + unit.cost / 2, unit.health, this.owner.screen.width, 0);
                        break;
                    default:
                        break;
                }
                break;
            // Shape 6 is unfavoured against unit shape 0 and favoured against unit shapes 5 and 7.
            case 6:
                switch (unit.shape) {
                    case 0:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower - 4, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost + unit.cost / 2, unit.health, this.owner.screen.width, 0);
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 8:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost, unit.health, this.owner.screen.width, 0);
                        break;
                    case 5:
                    case 7:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower + soldier.attackPower / 2, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost - 4, unit.health, this.owner.screen.width, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (unit.shape) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 7:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost, unit.health, this.owner.screen.width, 0);
                        break;
                    case 5:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower + soldier.attackPower / 2, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost - 4, unit.health, this.owner.screen.width, 0);
                        break;
                    case 6:
                    case 8:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower - 4, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost + unit.cost / 2, unit.health, this.owner.screen.width, 0);
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (unit.shape) {
                    case 0:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower - 4, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost + unit.cost / 2, unit.health, this.owner.screen.width, 0);
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost, unit.health, this.owner.screen.width, 0);
                        break;
                    case 3:
                    case 7:
                        this.owner.battleScene.initEnemyUnits(soldier.shape, this.owner.screen.width, 0, soldier.attackPower + soldier.attackPower / 2, soldier.hp, this.owner.screen.width, 0);
                        this.owner.battleScene.initPlayerUnits(unit.shape, 0, 1, unit.cost - 4, unit.health, this.owner.screen.width, 0);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // The images load after the stats, whether or not a matchup case ran.
        this.owner.battleScene.loadBattleImages();
        this.owner.battleScene.loadUnitImages(soldier, unit);
    }
}
