import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start, and music on and off at the start question and from the main menu. */
public class StartTest {
    @Test
    public void startRunsLogoMusicQuestionIntroTitleThenMainMenu() throws Exception {
        GameCanvas2 game = GameHost.start();
        // The canvas comes up once the splash has run; every game method is sealed behind it.
        assertEquals(0, game.gameState);
        GameHost.waitForState(2, 10000);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(10, game.gameState);
        assertFalse((Boolean) GameHost.get(game, "musicPlaying"));
        assertTrue(GameHost.musicState() != 400);
        // Left alone, the intro gives way to the title and the title to the main menu.
        GameHost.waitForState(1, 15000);
        GameHost.waitForState(3, 15000);

        GameHost.pickMenu(2);
        assertEquals(4, game.gameState);
        GameHost.press(GameHost.SOFT_LEFT);
        assertEquals(3, game.gameState);
        assertTrue((Boolean) GameHost.get(game, "musicPlaying"));
        assertEquals(400, GameHost.musicState());

        GameHost.pickMenu(2);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(3, game.gameState);
        assertFalse((Boolean) GameHost.get(game, "musicPlaying"));
        assertEquals(300, GameHost.musicState());
    }
}
