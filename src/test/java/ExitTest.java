import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The in-battle menu's way to the main menu, and exit from the main menu. */
public class ExitTest {
    @Test
    public void mainMenuFromTheBattleThenExitSavesAndEnds() throws Exception {
        GameCanvas2 game = GameHost.toMenu(GameHost.SOFT_RIGHT);
        GameHost.pickMenu(0);
        GameHost.waitForState(16, 5000);
        GameHost.press(GameHost.LEFT, GameHost.FIRE, GameHost.LEFT, GameHost.LEFT, GameHost.FIRE);
        GameHost.waitForState(17, 2000);
        GameHost.army();
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.pickMenu(1);
        assertEquals(3, game.gameState);
        // From the main menu, help returns to the main menu, not to the battle's menu.
        GameHost.pickMenu(3);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(3, game.gameState);

        GameHost.pickMenu(5);
        GameHost.assertSavedAndEnded(new int[] {0, 0, 0, 0, 0, 0, 1, 6, 5, 1});
    }
}
