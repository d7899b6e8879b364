import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Pause during the enemy's turn, and when the host hides the canvas or pauses the MIDlet. */
public class PauseTest {
    static GameCanvas2 game;

    @BeforeClass
    public static void startBattleWithMusic() throws Exception {
        game = GameHost.toMenu(GameHost.SOFT_LEFT);
        GameHost.toBattle();
    }

    @Test
    public void pauseHoldsTheGameAndResumesWhereItWasWithTheMusicAsItWas() throws Exception {
        // The right soft key pauses only in the enemy's turn.
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(13, game.gameState);
        GameHost.cursorTo(10, 5);
        GameHost.press(GameHost.FIRE, GameHost.FIRE, GameHost.FIRE);
        assertFalse(game.hero.canMove);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(8, game.gameState);
        int enemy = game.activeEnemyIndex;
        int step = game.enemyAI.state;
        Thread.sleep(1000);
        assertEquals(enemy, game.activeEnemyIndex);
        assertEquals(step, game.enemyAI.state);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(13, game.gameState);
        assertEquals(400, GameHost.musicState());
        GameHost.waitFor("the player's turn", 60000, () -> game.hero.canMove);

        // The host shows something else over the canvas, as for a call.
        GameCanvas canvas = (GameCanvas) GameHost.current();
        Display display = Display.getDisplay(canvas.midlet);
        display.setCurrent(new Form("call"));
        GameHost.waitForState(8, 2000);
        assertEquals(300, GameHost.musicState());
        display.setCurrent(canvas);
        GameHost.waitFor("the canvas", 2000, () -> GameHost.current() == canvas);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(13, game.gameState);
        assertEquals(400, GameHost.musicState());

        // Music turned off in the in-battle menu stays off after the host pauses the MIDlet.
        GameHost.press(GameHost.SOFT_LEFT);
        GameHost.pickMenu(2);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(9, game.gameState);
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(8, game.gameState);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(9, game.gameState);
        assertEquals(300, GameHost.musicState());
    }
}
