/*
 * Drives the player's turn through GameHost key presses against one GameCanvas2 that is started
 * and taken into battle once, before all tests, then reads hero state, the move mask, the walked
 * path, unit fields and map values straight from the game. The tests share that game and its
 * units, so each places the units it needs by writing row and col directly before moving the
 * cursor. The terrain test changes a tile and the stage only inside a try whose finally puts both
 * back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The player's turn on stage 1, with a party of five kind-0 units (move 4, range 1, cost 20). */
public class PlayerTurnTest {
    static GameCanvas2 game;

    @BeforeClass
    public static void startBattle() throws Exception {
        game = GameHost.toMenu(GameHost.SOFT_RIGHT);
        GameHost.toBattle();
    }

    @Test
    public void moveWalksTheFoundPathAroundAnOccupiedCellInsideTheRange() throws Exception {
        Unit unit = GameHost.unit(0);
        // Unit 1 goes two cells right of unit 0 at (13, 2), inside its move range of 4, so it
        // blocks the straight line.
        GameHost.unit(1).row = 13;
        GameHost.unit(1).col = 4;
        GameHost.cursorTo(13, 2);
        GameHost.press(GameHost.FIRE);
        assertEquals(5, game.hero.state);
        assertEquals(0, game.activeUnitIndex);
        GameHost.press(GameHost.FIRE);
        assertEquals(6, game.hero.state);
        // Mask cell (i, j) is map cell (13 - 4 + i, 2 - 4 + j): the unit itself and unit 1 are 2.
        assertEquals(2, game.moveMask[4][4]);
        assertEquals(2, game.moveMask[4][6]);
        // Mask (4, 6) is map (13, 4), where unit 1 stands, so it is 2; mask (4, 7) is map (13, 5),
        // a free cell in range, so it is 1.
        assertEquals(1, game.moveMask[4][7]);

        // Unit 1 stands on (13, 4): no path ends there, and the unit stays in move mode.
        GameHost.press(GameHost.RIGHT, GameHost.RIGHT, GameHost.FIRE);
        assertEquals(6, game.hero.state);
        assertEquals(2, unit.col);

        GameHost.press(GameHost.RIGHT, GameHost.FIRE);
        // Copied before the wait so the checks see the path as chosen, whatever the walk later
        // does to pathList.
        Vector path = (Vector) game.pathList.clone();
        GameHost.waitFor("the walk to end", 3000, () -> game.hero.state == 7);
        assertEquals(13, unit.row);
        assertEquals(5, unit.col);
        assertEquals(1, game.commandIndex);
        // Going around (13, 4) turns the 3-cell line from (13, 2) to (13, 5) into 5 one-cell
        // steps, which is 6 nodes.
        assertEquals(6, path.size());
        int[] previous = null;
        for (int i = path.size() - 1; i >= 0; i--) {
            PathNode node = (PathNode) path.elementAt(i);
            // Same offset as the mask: node (4, 7) becomes map cell (13, 5).
            int[] cell = {node.row + 13 - 4, node.col + 2 - 4};
            assertTrue(Math.abs(cell[0] - 13) + Math.abs(cell[1] - 2) <= 4);
            assertFalse(cell[0] == 13 && cell[1] == 4);
            if (previous != null) {
                assertEquals(1, Math.abs(cell[0] - previous[0]) + Math.abs(cell[1] - previous[1]));
            }
            previous = cell;
        }

        GameHost.press(GameHost.RIGHT, GameHost.FIRE);
        assertTrue(unit.done);
        assertEquals(4, game.hero.state);
    }

    @Test
    public void attackOnTheEnemyWallLowersItsValueByTheUnitsCost() throws Exception {
        // A unit that has marched up to the enemy wall.
        Unit unit = GameHost.unit(2);
        unit.row = 2;
        unit.col = 5;
        int before = game.levelMap.topValue;
        GameHost.cursorTo(2, 5);
        // Move chosen and cancelled leaves the unit free to move: cancel from the attack goes
        // back to the full menu.
        GameHost.press(GameHost.FIRE, GameHost.FIRE);
        assertEquals(6, game.hero.state);
        GameHost.press(GameHost.SOFT_RIGHT, GameHost.RIGHT, GameHost.FIRE);
        assertEquals(8, game.hero.state);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(5, game.hero.state);
        // From row 2, UP puts the target on row 1, the enemy wall row.
        GameHost.press(GameHost.FIRE, GameHost.UP);
        assertEquals(1, game.cursorRow);
        GameHost.press(GameHost.FIRE);
        // 20 is the cost of a kind-0 unit.
        assertEquals(before - 20, game.levelMap.topValue);
        assertTrue(unit.done);
        assertEquals(4, game.hero.state);
        assertEquals(13, game.gameState);
    }

    @Test
    public void aUnitWithNoFreeCellGoesStraightToAttackOrRest() throws Exception {
        Unit unit = GameHost.unit(4);
        unit.row = 14;
        unit.col = 11;
        GameHost.unit(3).row = 14;
        GameHost.unit(3).col = 10;
        GameHost.unit(2).row = 13;
        GameHost.unit(2).col = 11;
        // Units 3 and 2 fill the cells to the left of and above unit 4, so the second FIRE opens
        // the command menu (state 7) and never enters move mode.
        GameHost.cursorTo(14, 11);
        GameHost.press(GameHost.FIRE);
        assertEquals(4, game.activeUnitIndex);
        GameHost.press(GameHost.FIRE);
        assertEquals(7, game.hero.state);
        GameHost.press(GameHost.LEFT, GameHost.LEFT);
        assertEquals(1, game.commandIndex);
        // Rest on row 14 heals 10.
        unit.health = 50;
        GameHost.press(GameHost.RIGHT, GameHost.FIRE);
        assertEquals(60, unit.health);
        assertTrue(unit.done);
    }

    @Test
    public void terrainBlocksByStageAndTheWallRowsAreClosed() throws Exception {
        TileMapRenderer map = game.levelMap;
        assertTrue(map.isWalkable(7, 3));
        byte kept = map.tiles[7][3];
        try {
            // On stage 1, tile 3 blocks and tile 20 does not.
            map.tiles[7][3] = 3;
            assertFalse(map.isWalkable(7, 3));
            map.tiles[7][3] = 20;
            assertTrue(map.isWalkable(7, 3));
            game.stageIndex = 2;
            assertFalse(map.isWalkable(7, 2));
            map.tiles[7][3] = 15;
            assertTrue(map.isWalkable(7, 3));
        } finally {
            // Restored here so that later tests still see the stage-1 map.
            map.tiles[7][3] = kept;
            game.stageIndex = 1;
        }
        // Cells off the map never count as walkable.
        assertFalse(map.isWalkable(16, 0));
        assertFalse(map.isWalkable(0, -1));
        assertFalse(map.isOpenCell(0, 11));
        assertFalse(map.isOpenCell(15, 0));
        assertFalse(map.isOpenCell(1, 4));
        assertFalse(map.isOpenCell(1, 7));
        assertTrue(map.isOpenCell(1, 3));
        assertTrue(map.isOpenCell(1, 8));
    }
}
