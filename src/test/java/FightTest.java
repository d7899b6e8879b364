/*
 * Runs fights in one battle against five kind-1 soldiers: units strike the soldier above them,
 * first with the animation and then without it, and a soldier strikes during the enemy's turn. It
 * then calls the enemy logic's setAttackRange and strikeEnemy directly to check hit counts and
 * matchup damage. After each fight the soldier's and unit's hp must agree with the values
 * BattleScene shows.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Fights, with the animation (BattleScene) and without it (the exchange on the map). */
public class FightTest {
    static GameCanvas2 game;

    @BeforeClass
    public static void startBattle() throws Exception {
        game = GameHost.toMenu(GameHost.SOFT_RIGHT);
        GameHost.toBattle();
        GameHost.soldiersOfKindOne(5);
    }

    /** Records every gameState the game passes through until it is back in the battle. */
    static Vector statesUntilBattle() throws Exception {
        // Only changes are recorded, polling every 5 ms for up to a minute; the line after the
        // loop adds the state that ended the wait, because the loop reads gameState again after
        // sleeping.
        Vector states = new Vector();
        long end = System.currentTimeMillis() + 60000;
        do {
            Integer state = new Integer(game.gameState);
            if (states.isEmpty() || !states.lastElement().equals(state)) {
                states.addElement(state);
            }
            Thread.sleep(5);
        } while (game.gameState != 13 && System.currentTimeMillis() < end);
        states.addElement(new Integer(game.gameState));
        return states;
    }

    @Test
    public void fightsFromEitherSideWithAndWithoutTheAnimationWriteHpBack() throws Exception {
        Unit unit = GameHost.unit(0);
        // Row 5, column 2 is right below soldier 0, which starts on row 4, column 2.
        unit.row = 5;
        unit.col = 2;
        Soldier soldier = GameHost.enemy(0);
        GameHost.attackUp(5, 2);
        assertEquals("[20, 19, 25, 13]", statesUntilBattle().toString());
        assertEquals(4, game.hero.state);
        assertTrue(unit.done);
        assertTrue(soldier.hp < 100);
        assertTrue(unit.health < 100);
        // The scene's private hp fields must match the hp written back to the soldier and the
        // unit.
        assertEquals(GameHost.getInt(game.battleScene, "enemyHp"), soldier.hp);
        assertEquals(GameHost.getInt(game.battleScene, "playerHp"), unit.health);

        // Without the animation: two hits planned, the unit's double strike (2 x cost 20), then
        // the soldier's counter-strike (22).
        game.fightAnimationEnabled = false;
        unit = GameHost.unit(1);
        unit.row = 5;
        unit.col = 4;
        soldier = GameHost.enemy(1);
        GameHost.attackUp(5, 4);
        assertEquals(10, game.hero.state);
        assertEquals(2, game.attackHitsTotal);
        GameHost.waitFor("the exchange", 10000, () -> game.hero.state == 4);
        assertEquals(13, game.gameState);
        // Two strikes of 20 take the soldier from 100 to 60, and one counter-strike of 22 takes
        // the unit from 100 to 78.
        assertEquals(60, soldier.hp);
        assertEquals(78, unit.health);
        assertTrue(unit.done);

        // The enemy's side, with the animation: soldier 2 strikes unit 2 beside it.
        game.fightAnimationEnabled = true;
        unit = GameHost.unit(2);
        unit.row = 4;
        unit.col = 7;
        soldier = GameHost.enemy(2);
        soldier.row = 4;
        soldier.col = 6;
        // Every soldier except soldier 2 counts as moved, so soldier 2 is the only one left to
        // act.
        for (int i = 0; i < 5; i++) {
            GameHost.enemy(i).moved = i != 2;
        }
        GameHost.cursorTo(10, 5);
        GameHost.press(GameHost.FIRE, GameHost.FIRE, GameHost.FIRE);
        GameHost.waitForState(20, 10000);
        assertEquals("[20, 19, 25, 13]", statesUntilBattle().toString());
        assertEquals(9, game.enemyAI.state);
        assertTrue(soldier.hp < 100);
        assertTrue(unit.health < 100);
        assertEquals(GameHost.getInt(game.battleScene, "enemyHp"), soldier.hp);
        assertEquals(GameHost.getInt(game.battleScene, "playerHp"), unit.health);
    }

    @Test
    public void hitCountFollowsTheSoldiersRangeAndTheDistance() throws Exception {
        Soldier soldier = new Soldier(game);
        Unit unit = new Unit(game);
        soldier.row = 5;
        soldier.col = 5;
        boolean kept = game.fightAnimationEnabled;
        try {
            game.fightAnimationEnabled = false;
            int[][] cases = {
                // soldier range, unit row, unit col, unit range, hits
                {1, 6, 5, 1, 2},
                {2, 6, 6, 1, 2},
                {2, 7, 5, 2, 2},
                {2, 7, 5, 1, 1},
                {3, 8, 5, 3, 2},
                {3, 8, 5, 1, 1},
                // A range-1 unit three or two columns away, or two rows and one column away,
                // cannot strike back.
                {3, 5, 8, 1, 1},
                {3, 5, 7, 1, 1},
                {3, 7, 6, 1, 1},
            };
            for (int i = 0; i < cases.length; i++) {
                soldier.attackRange = cases[i][0];
                unit.row = cases[i][1];
                unit.col = cases[i][2];
                unit.attackRange = cases[i][3];
                // The count is cleared before each call, so each assert reads the value that call
                // set.
                game.attackHitsTotal = 0;
                game.enemyAI.setAttackRange(soldier, unit, true);
                // For example, case 3 puts a range-1 unit two rows below the range-2 soldier, so
                // only 1 hit is planned; case 2 has the unit on the same cell with range 2 and
                // plans 2.
                assertEquals("case " + i, cases[i][4], game.attackHitsTotal);
            }
            // With the animation the same choice sets the scene's phases: 3 for two hits, 1 for one.
            game.fightAnimationEnabled = true;
            // With soldier range 3, the range-1 unit on case 8's cell and false, there is one
            // phase and enemyPhase is false; range 1 with true gives three phases and enemyPhase
            // true.
            game.enemyAI.setAttackRange(soldier, unit, false);
            assertEquals(1, game.battleScene.waveCount);
            assertEquals(false, game.battleScene.enemyPhase);
            soldier.attackRange = 1;
            game.enemyAI.setAttackRange(soldier, unit, true);
            assertEquals(3, game.battleScene.waveCount);
            assertEquals(true, game.battleScene.enemyPhase);
        } finally {
            game.fightAnimationEnabled = kept;
            game.battleScene.waveCount = 0;
            game.attackHitsTotal = 0;
        }
    }

    @Test
    public void kindMatchupsRaiseOrLowerTheDamageBothSidesBringToTheScene() throws Exception {
        Soldier soldier = new Soldier(game);
        soldier.shape = 0;
        soldier.attackPower = 20;
        soldier.hp = 100;
        Unit unit = new Unit(game);
        unit.health = 100;
        int[][] cases = {
            // unit kind, unit cost, soldier damage, unit damage
            {6, 26, 30, 22},
            {2, 20, 16, 30},
            {3, 18, 20, 18},
        };
        for (int i = 0; i < cases.length; i++) {
            unit.shape = cases[i][0];
            unit.cost = cases[i][1];
            // strikeEnemy fills the scene's rows; column 8 of row 0 on each side holds the damage
            // that side brings.
            game.enemyAI.strikeEnemy(soldier, unit);
            int[][] enemyRows = (int[][]) GameHost.get(game.battleScene, "enemyUnits");
            int[][] playerRows = (int[][]) GameHost.get(game.battleScene, "playerUnits");
            // Against kind 3 the soldier brings its power 20 and the unit its cost 18; kind 6
            // moves these to 30 and 22, and kind 2 to 16 and 30.
            assertEquals("case " + i, cases[i][2], enemyRows[0][8]);
            assertEquals("case " + i, cases[i][3], playerRows[0][8]);
            // Row 2, column 9 stays 100 whatever the matchup.
            assertEquals(100, enemyRows[2][9]);
        }
    }
}
