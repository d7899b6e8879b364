/*
 * Continue (main menu item 1) first finds no saved record and shows state 53, which ignores fire
 * and leaves on soft-right; once a record is written to store "aaa", continue loads it and opens
 * the world map.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Continue with no saved record, then with one. */
public class ContinueTest {
    @Test
    public void continueShowsNoRecordThenReadsTheSavedProgress() throws Exception {
        GameCanvas2 game = GameHost.toMenu(GameHost.SOFT_RIGHT);
        GameHost.pickMenu(1);
        assertEquals(53, game.gameState);
        GameHost.press(GameHost.FIRE);
        assertEquals(53, game.gameState);
        GameHost.press(GameHost.SOFT_RIGHT);
        assertEquals(3, game.gameState);

        // A record as exit writes it: seven node states, home node, attacked node, stage.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The last three ints become selectedStage 1, attackStage 2 and stageIndex 3.
        int[] saved = {1, 1, 2, 0, 0, 0, 0, 1, 2, 3};
        for (int i = 0; i < saved.length; i++) {
            out.writeInt(saved[i]);
        }
        // Passing true creates the store if it does not exist yet.
        RecordStore store = RecordStore.openRecordStore("aaa", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        GameHost.pickMenu(1);
        assertEquals(16, game.gameState);
        for (int i = 0; i < 7; i++) {
            assertEquals(saved[i], game.stageNodes[i][2]);
        }
        assertEquals(1, game.selectedStage);
        assertEquals(2, game.attackStage);
        assertEquals(3, game.stageIndex);
    }
}
