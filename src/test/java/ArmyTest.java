/*
 * Walks a new campaign from the world map to the army screen (state 17) by key presses, fills and
 * empties the party there, backs out of the start prompt (state 24) once, then starts the battle
 * (state 13) and checks where both sides stand and what level map was loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The army screen fills the party, removes from it, and a full party starts the battle. */
public class ArmyTest {
    @Test
    public void partyOfFiveStartsTheBattleWithFiveEnemiesAndTheMap() throws Exception {
        GameCanvas2 game = GameHost.toMenu(GameHost.SOFT_RIGHT);
        GameHost.pickMenu(0);
        GameHost.waitForState(16, 5000);
        // Fire picks home node 0, right moves to node 1, and fire marks it as the node to attack,
        // as CampaignTest traces.
        GameHost.press(GameHost.FIRE, GameHost.RIGHT, GameHost.FIRE);
        GameHost.waitForState(17, 2000);

        GameHost.press(GameHost.FIRE, GameHost.RIGHT, GameHost.FIRE, GameHost.RIGHT, GameHost.FIRE);
        assertEquals(3, game.units.size());
        assertEquals(2, GameHost.unit(2).attackRange);
        // Down three times from kind 2 reaches party slot 0; fire there removes that unit.
        GameHost.press(GameHost.DOWN, GameHost.DOWN, GameHost.DOWN);
        assertEquals(9, GameHost.getInt(game, "armSelection"));
        GameHost.press(GameHost.FIRE);
        assertEquals(2, game.units.size());
        // Removing slot 0 shifts the kind-1 unit down to index 0.
        assertEquals(1, GameHost.unit(0).shape);

        GameHost.press(GameHost.UP, GameHost.RIGHT, GameHost.RIGHT, GameHost.RIGHT);
        GameHost.press(GameHost.FIRE, GameHost.FIRE, GameHost.FIRE);
        assertEquals(5, game.units.size());
        assertEquals(3, GameHost.unit(4).shape);
        assertEquals(140, GameHost.unit(4).health);
        assertEquals(17, game.gameState);
        // With five in the party, fire adds no sixth unit; it opens the start prompt instead.
        GameHost.press(GameHost.FIRE);
        assertEquals(5, game.units.size());
        assertEquals(24, game.gameState);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(17, game.gameState);
        GameHost.press(GameHost.FIRE, GameHost.SOFT_LEFT);
        assertEquals(13, game.gameState);

        assertEquals(5, game.enemies.size());
        // Both sides line up on columns 2, 4, 6, 8 and 10 (2 + 2 * i), units on row 13 and
        // soldiers on row 4.
        for (int i = 0; i < 5; i++) {
            assertEquals(13, GameHost.unit(i).row);
            assertEquals(2 + 2 * i, GameHost.unit(i).col);
            Soldier soldier = GameHost.enemy(i);
            assertEquals(4, soldier.row);
            assertEquals(2 + 2 * i, soldier.col);
            assertTrue(soldier.shape >= 0 && soldier.shape <= 8);
            assertEquals(soldier.maxHp, soldier.hp);
            assertFalse(soldier.dead);
        }
        assertEquals(16, game.levelMap.tiles.length);
        assertEquals(12, game.levelMap.tiles[0].length);
        assertNotNull(game.levelMap.tileImage);
        assertEquals(4, game.levelMap.sprites.length);
        assertTrue(game.hero.canMove);
    }
}
