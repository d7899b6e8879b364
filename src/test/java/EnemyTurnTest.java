import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The enemy's turn on stage 1, with the fight animation off. */
public class EnemyTurnTest {
    static GameCanvas2 game;

    @BeforeClass
    public static void startBattle() throws Exception {
        game = GameHost.toMenu(GameHost.SOFT_RIGHT);
        GameHost.toBattle();
        GameHost.cursorTo(10, 5);
        GameHost.press(GameHost.FIRE, GameHost.DOWN, GameHost.FIRE, GameHost.DOWN, GameHost.FIRE, GameHost.SOFT_RIGHT);
        assertFalse(game.fightAnimationEnabled);
    }

    @Test
    public void everyLivingSoldierActsOnceThenTheTurnComesBack() throws Exception {
        // Soldiers 0 to 3 of kind 1 (hp 100, reach 2, range 1, attack 22); soldier 4 is dead. Unit 0 has come
        // up beside soldier 0, within the third of the map that the soldiers guard.
        GameHost.soldiersOfKindOne(4);
        GameHost.enemy(4).dead = true;
        Unit unit = GameHost.unit(0);
        unit.row = 4;
        unit.col = 3;
        unit.acted = true;

        GameHost.press(GameHost.FIRE, GameHost.FIRE, GameHost.FIRE);
        assertFalse(game.hero.canMove);
        Vector acted = new Vector();
        long end = System.currentTimeMillis() + 90000;
        while (!game.hero.canMove && System.currentTimeMillis() < end) {
            Integer active = new Integer(game.activeEnemyIndex);
            if (game.enemyAI.state != 0 && !acted.contains(active)) {
                acted.addElement(active);
            }
            Thread.sleep(10);
        }
        assertTrue("the turn came back", game.hero.canMove);
        assertEquals("[0, 1, 2, 3]", acted.toString());
        // Soldiers 0 and 1 strike twice (2 x 22 each) and take one counter-strike (cost 20) each;
        // soldiers 2 and 3 walk left towards the unit until their step budget or a soldier stops them.
        assertEquals(100 - 4 * 22, unit.health);
        assertEquals(80, GameHost.enemy(0).hp);
        assertEquals(80, GameHost.enemy(1).hp);
        assertEquals(5, GameHost.enemy(2).col);
        assertEquals(6, GameHost.enemy(3).col);
        for (int i = 0; i < 5; i++) {
            assertFalse(GameHost.enemy(i).moved);
            assertFalse(GameHost.unit(i).done);
            assertFalse(GameHost.unit(i).acted);
        }
    }
}
