/*
 * Opens the in-battle menu (state 9) with soft-left; items 2, 3 and 4 open states 4, 5 and 6 and
 * each returns to 9, item 0 resumes the battle, and item 5 exits and saves.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The in-battle menu, each item returning to it, and exit with the save. */
public class InBattleMenuTest {
    @Test
    public void itemsReturnToTheMenuResumeGoesBackAndExitSavesAndEnds() throws Exception {
        GameCanvas2 game = GameHost.toMenu(GameHost.SOFT_RIGHT);
        GameHost.toBattle();
        GameHost.press(GameHost.SOFT_LEFT);
        assertEquals(9, game.gameState);

        GameHost.pickMenu(2);
        assertEquals(4, game.gameState);
        GameHost.press(GameHost.SOFT_LEFT);
        assertEquals(9, game.gameState);
        // 400 is Player.STARTED.
        assertEquals(400, GameHost.musicState());
        GameHost.pickMenu(3);
        assertEquals(5, game.gameState);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(9, game.gameState);
        GameHost.pickMenu(4);
        assertEquals(6, game.gameState);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(9, game.gameState);

        GameHost.pickMenu(0);
        assertEquals(13, game.gameState);
        assertEquals(5, game.units.size());
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.pickMenu(5);
        // Node 0 is held (1), the home node is 0, the attacked node is 1 and the stage is 1.
        GameHost.assertSavedAndEnded(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 1, 1});
    }
}
