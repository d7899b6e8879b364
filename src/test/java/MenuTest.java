/*
 * Reaches the main menu by answering the music question with soft-left, then checks the music
 * player, the help pages and the about screen in one shared game. Each pickMenu waits for the main
 * menu to finish revealing before it presses keys.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Music started at the start question; help and about from the main menu. */
public class MenuTest {
    static GameCanvas2 game;

    @BeforeClass
    public static void startWithMusic() throws Exception {
        game = GameHost.toMenu(GameHost.SOFT_LEFT);
    }

    @Test
    public void yesAtTheMusicQuestionStartsTheMusic() throws Exception {
        assertTrue((Boolean) GameHost.get(game, "musicPlaying"));
        // A state of 400, Player.STARTED, shows the player is running, not only created.
        assertEquals(400, GameHost.musicState());
    }

    @Test
    public void helpPagesTurnAndStopAtBothEndsThenReturn() throws Exception {
        GameHost.pickMenu(3);
        assertEquals(5, game.gameState);
        // Page turns clamp to pages 0 to 3: left on the first page and right on the last leave
        // pageIndex unchanged.
        GameHost.press(GameHost.LEFT);
        assertEquals(0, GameHost.getInt(game, "pageIndex"));
        GameHost.press(GameHost.RIGHT, GameHost.RIGHT, GameHost.RIGHT);
        assertEquals(3, GameHost.getInt(game, "pageIndex"));
        GameHost.press(GameHost.RIGHT);
        assertEquals(3, GameHost.getInt(game, "pageIndex"));
        GameHost.press(GameHost.LEFT);
        assertEquals(2, GameHost.getInt(game, "pageIndex"));
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(3, game.gameState);
    }

    @Test
    public void aboutReturnsToTheMenu() throws Exception {
        GameHost.pickMenu(4);
        assertEquals(6, game.gameState);
        // Fire leaves the about screen open; soft-right returns to the main menu.
        GameHost.press(GameHost.FIRE);
        assertEquals(6, game.gameState);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(3, game.gameState);
    }
}
