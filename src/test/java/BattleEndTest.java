/*
 * Plays battles on stages 1 to 6 and checks each ending: the enemy wall at zero wins (state 22),
 * the player's wall at zero loses (state 23), the last soldier killed wins and the last unit lost
 * loses, and stage 6 ends the campaign (state 11). The tests share one running game, so each
 * battleOn first waits for the main menu or world map that the previous battle ends on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** How a battle is won and lost, and the end of the campaign. */
public class BattleEndTest {
    static GameCanvas2 game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = GameHost.toMenu(GameHost.SOFT_RIGHT);
    }

    /** A kind-0 unit (cost 20) that has come up to the enemy wall strikes it. */
    static void strikeTheEnemyWall() throws Exception {
        Unit unit = GameHost.unit(2);
        // Unit 2 starts on row 13, column 6; it is placed beside the wall directly rather than
        // walked there.
        unit.row = 2;
        unit.col = 5;
        GameHost.attackUp(2, 5);
    }

    /**
     * After either ending both lists are emptied and both walls are back at their maxima.
     */
    static void assertBattleCleared() {
        assertEquals(0, game.units.size());
        assertEquals(0, game.enemies.size());
        assertEquals(game.levelMap.topMax, game.levelMap.topValue);
        assertEquals(game.levelMap.bottomMax, game.levelMap.bottomValue);
    }

    @Test
    public void bringingTheEnemyWallToZeroWinsAndCapturesTheNode() throws Exception {
        GameHost.battleOn(1);
        int node = game.attackStage;
        // Twenty matches the kind-0 unit's cost of 20, the damage of one strike in FightTest, so
        // the strike brings the wall to zero.
        game.levelMap.topValue = 20;
        strikeTheEnemyWall();
        GameHost.waitForState(22, 2000);
        assertEquals(2, game.stageIndex);
        // Winning moves the stage from 1 to 2 and sets the attacked node's state to 1.
        assertEquals(1, game.stageNodes[node][2]);
        assertBattleCleared();
        GameHost.waitForState(16, 5000);
    }

    @Test
    public void aSoldierBringingThePlayersWallToZeroLosesAndFreesTheNode() throws Exception {
        GameHost.battleOn(2);
        int node = game.attackStage;
        // On even stages a soldier whose range reaches past row 14 strikes the wall below.
        Soldier soldier = GameHost.enemy(0);
        soldier.row = 14;
        soldier.col = 0;
        soldier.attackRange = 1;
        soldier.attackPower = 22;
        game.levelMap.bottomValue = 22;
        GameHost.cursorTo(10, 5);
        // Fire on an empty cell opens the choices menu, and its end-turn item and "yes" hand the
        // turn to the soldiers.
        GameHost.press(GameHost.FIRE, GameHost.FIRE, GameHost.FIRE);
        GameHost.waitForState(23, 10000);
        assertEquals(0, game.stageNodes[node][2]);
        // Unlike a win, the loss leaves the stage index where it was.
        assertEquals(2, game.stageIndex);
        assertFalse(game.enemyAI.blocked);
        assertBattleCleared();
        GameHost.waitForState(16, 6000);
    }

    @Test
    public void killingTheLastSoldierWinsAndLosingTheLastUnitLoses() throws Exception {
        GameHost.battleOn(3);
        game.fightAnimationEnabled = false;
        for (int i = 1; i < 5; i++) {
            GameHost.enemy(i).dead = true;
        }
        Soldier last = GameHost.enemy(0);
        last.hp = 10;
        last.row = 12;
        last.col = 2;
        GameHost.attackUp(13, 2);
        GameHost.waitForState(22, 5000);
        assertTrue(last.dead);
        assertEquals(4, game.stageIndex);

        GameHost.battleOn(4);
        for (int i = 1; i < 5; i++) {
            GameHost.unit(i).dead = true;
        }
        Unit unit = GameHost.unit(0);
        unit.health = 10;
        Soldier soldier = GameHost.enemy(0);
        soldier.row = 13;
        soldier.col = 2;
        soldier.hp = 100;
        // Power 22 against 10 health kills the last living unit.
        soldier.attackPower = 22;
        soldier.attackRange = 1;
        GameHost.attackUp(14, 2);
        GameHost.waitForState(23, 5000);
        assertTrue(unit.dead);
        assertEquals(4, game.stageIndex);
        // The whole class shares this game, so the flag is set back for the other tests.
        game.fightAnimationEnabled = true;
    }

    @Test
    public void winningTheSixthStageShowsTheClosingTextThenTheMainMenu() throws Exception {
        GameHost.battleOn(6);
        game.levelMap.topValue = 20;
        strikeTheEnemyWall();
        // On stage 6 a win goes to state 11 instead of 22, and the text may take up to 30 seconds
        // before the main menu.
        GameHost.waitForState(11, 2000);
        assertBattleCleared();
        GameHost.waitForState(3, 30000);
    }
}
