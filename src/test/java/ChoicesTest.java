/*
 * Opens the battle's choices menu by fire on the empty cell at row 10, column 5, and checks its
 * items: the fight-animation toggle, the kinds browser, and ending the turn with its healing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The choices menu opened by fire on an empty cell. */
public class ChoicesTest {
    static GameCanvas2 game;

    @BeforeClass
    public static void startBattle() throws Exception {
        game = GameHost.toMenu(GameHost.SOFT_RIGHT);
        GameHost.toBattle();
    }

    @Test
    public void animationOffAndOnKindsBrowserWrapsAndEndTurnHealsTheBackRows() throws Exception {
        GameHost.cursorTo(10, 5);
        GameHost.press(GameHost.FIRE);
        // Fire on an empty cell selects the hero and opens the menu at choiceState 0; soft-left
        // closes it and the battle stays at state 13.
        assertTrue(game.hero.selected);
        assertEquals(0, GameHost.getInt(game, "choiceState"));
        GameHost.press(GameHost.SOFT_LEFT);
        assertEquals(13, game.gameState);

        GameHost.press(GameHost.DOWN, GameHost.FIRE, GameHost.DOWN, GameHost.FIRE);
        assertFalse(game.fightAnimationEnabled);
        // The same fire reaches the cursor on the empty cell, which opens the menu again.
        assertEquals(0, GameHost.getInt(game, "choiceState"));
        GameHost.press(GameHost.DOWN, GameHost.FIRE, GameHost.FIRE);
        assertTrue(game.fightAnimationEnabled);

        GameHost.press(GameHost.UP, GameHost.FIRE);
        assertEquals(3, GameHost.getInt(game, "choiceState"));
        // The browser wraps: left from kind 0 goes to 8, and right twice from 8 goes to 0 and then
        // 1.
        GameHost.press(GameHost.LEFT);
        assertEquals(8, GameHost.getInt(game, "menuCursor"));
        GameHost.press(GameHost.RIGHT, GameHost.RIGHT);
        assertEquals(1, GameHost.getInt(game, "menuCursor"));
        GameHost.press(GameHost.SOFT_RIGHT);
        assertFalse(game.hero.selected);

        // Ending the turn: "no" keeps it, "yes" ends it and heals idle units on rows 14 and 15.
        GameHost.press(GameHost.FIRE, GameHost.FIRE, GameHost.DOWN, GameHost.FIRE);
        // Answering "no" leaves the hero free to move.
        assertTrue(game.hero.canMove);
        GameHost.press(GameHost.SOFT_RIGHT);
        Unit healed = GameHost.unit(0);
        healed.row = 14;
        healed.health = 55;
        Unit capped = GameHost.unit(1);
        capped.row = 14;
        capped.health = 95;
        Unit done = GameHost.unit(3);
        done.row = 14;
        done.health = 55;
        done.done = true;
        GameHost.press(GameHost.FIRE, GameHost.FIRE, GameHost.FIRE);
        assertFalse(game.hero.canMove);
        assertFalse(game.hero.selected);
        // Each idle unit on row 14 gains 10 health up to 100: 55 becomes 65 and 95 becomes 100,
        // while the unit already done stays at 55.
        assertEquals(65, healed.health);
        assertEquals(100, capped.health);
        assertEquals(55, done.health);
        // Ending the turn marks all five units done.
        for (int i = 0; i < 5; i++) {
            assertTrue(GameHost.unit(i).done);
        }
    }
}
