import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A new campaign clears the progress; the home node, then the node to attack. */
public class CampaignTest {
    @Test
    public void newCampaignPicksHomeThenADifferentNodeToAttack() throws Exception {
        GameCanvas2 game = GameHost.toMenu(GameHost.SOFT_RIGHT);
        game.stageNodes[3][2] = 2;
        GameHost.pickMenu(0);
        assertEquals(12, game.gameState);
        GameHost.waitForState(16, 5000);
        for (int i = 0; i < 7; i++) {
            assertEquals(0, game.stageNodes[i][2]);
        }
        assertEquals(1, game.stageIndex);

        GameHost.press(GameHost.LEFT);
        assertEquals(6, game.selectedStage);
        GameHost.press(GameHost.RIGHT, GameHost.RIGHT, GameHost.RIGHT);
        assertEquals(2, game.selectedStage);
        GameHost.press(GameHost.FIRE);
        assertEquals(1, game.stageNodes[2][2]);

        // Left and right now move the node to attack; the home node itself is refused.
        GameHost.press(GameHost.RIGHT, GameHost.RIGHT);
        assertEquals(2, game.selectedStage);
        assertEquals(2, game.attackStage);
        GameHost.press(GameHost.FIRE);
        assertEquals(16, game.gameState);
        GameHost.press(GameHost.RIGHT, GameHost.FIRE);
        assertEquals(3, game.attackStage);
        assertEquals(17, game.gameState);
    }
}
