import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Assert;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host, once per test JVM (the MIDlet keeps static
 * state, as on a phone), presses keys through the emulator's display and reads GameCanvas2.
 */
final class GameHost {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    static GameCanvas2 game;

    /** Launches the MIDlet as a phone would and waits, behind the real splash, for the game canvas. */
    static synchronized GameCanvas2 start() throws Exception {
        if (game == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameMIDlet"});
            waitFor("the game canvas", 30000, () -> current() instanceof GameCanvas);
            game = ((GameCanvas) current()).logic;
        }
        return game;
    }

    /** Answers the music question with musicKey and skips the intro and the title. */
    static GameCanvas2 toMenu(int musicKey) throws Exception {
        start();
        waitForState(2, 15000);
        press(musicKey);
        waitForState(10, 2000);
        press(FIRE);
        waitForState(1, 2000);
        press(FIRE);
        waitForState(3, 2000);
        return game;
    }

    /** Picks item of the main menu (state 3) or the in-battle menu (state 9) once it has opened. */
    static void pickMenu(int item) throws Exception {
        final String reveal = game.gameState == 3 ? "menuRevealHeight" : "scrollOffset";
        final int full = game.gameState == 3 ? 120 : 115;
        waitFor("the menu to open", 5000, () -> getInt(game, reveal) >= full);
        for (int i = 0; i < item; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** New campaign from the main menu: home node 0, attack node 1, five kind-0 units, battle. */
    static void toBattle() throws Exception {
        pickMenu(0);
        waitForState(16, 5000);
        press(FIRE, RIGHT, FIRE);
        waitForState(17, 2000);
        army();
    }

    /**
     * A battle on the given stage, from the main menu (a new campaign, home node 0) or from the
     * world map after an earlier battle: the next node not held is attacked.
     */
    static void battleOn(int stage) throws Exception {
        waitFor("the main menu or the world map", 30000, () -> game.gameState == 3 || game.gameState == 16);
        if (game.gameState == 3) {
            pickMenu(0);
            waitForState(16, 5000);
            press(FIRE);
        }
        game.stageIndex = stage;
        while (game.attackStage == game.selectedStage || game.stageNodes[game.attackStage][2] != 0) {
            press(RIGHT);
        }
        press(FIRE);
        waitForState(17, 2000);
        army();
    }

    /** On the army screen: five units of kind 0, then the start prompt and the battle. */
    static void army() throws Exception {
        press(FIRE, FIRE, FIRE, FIRE, FIRE, FIRE);
        waitForState(24, 2000);
        press(SOFT_LEFT);
        waitForState(13, 2000);
    }

    /** Moves the battle cursor (hero state 4) to a cell, one key a step. */
    static void cursorTo(int row, int col) throws Exception {
        for (int step = 0; game.heroRow != row || game.heroCol != col; step++) {
            if (step > 30) {
                throw new AssertionError("the cursor does not move (hero state " + game.hero.state + ")");
            }
            press(game.heroRow != row ? (game.heroRow < row ? DOWN : UP) : (game.heroCol < col ? RIGHT : LEFT));
        }
    }

    /** Exit: record 1 of store "aaa" holds the ten ints, and the MIDlet is no longer running. */
    static void assertSavedAndEnded(int[] expected) throws Exception {
        waitFor("the MIDlet to end", 5000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
        RecordStore store = RecordStore.openRecordStore("aaa", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        int[] saved = new int[expected.length];
        for (int i = 0; i < saved.length; i++) {
            saved[i] = in.readInt();
        }
        store.closeRecordStore();
        Assert.assertArrayEquals(expected, saved);
    }

    /** The unit under (row, col) attacks the cell above it. */
    static void attackUp(int row, int col) throws Exception {
        cursorTo(row, col);
        press(FIRE, RIGHT, FIRE, UP, FIRE);
    }

    /** Soldiers 0 to count - 1 take the stats of kind 1: hp 100, reach 2, range 1, attack 22. */
    static void soldiersOfKindOne(int count) {
        for (int i = 0; i < count; i++) {
            Soldier soldier = enemy(i);
            soldier.shape = 1;
            soldier.reach = 2;
            soldier.attackRange = 1;
            soldier.attackPower = 22;
            soldier.hp = 100;
            soldier.maxHp = 100;
        }
    }

    static Displayable current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null || access.getDisplayAccess() == null ? null : access.getDisplayAccess().getCurrent();
    }

    /** Presses and releases each key in turn, as the emulator's keypad does. */
    static void press(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(keys[i]);
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(keys[i]);
            Thread.sleep(100);
        }
    }

    static void waitFor(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (gameState " + game.gameState + ")");
            }
            Thread.sleep(20);
        }
    }

    static void waitForState(final int state, long millis) throws Exception {
        waitFor("gameState " + state, millis, () -> game.gameState == state);
    }

    static Unit unit(int i) {
        return (Unit) game.units.elementAt(i);
    }

    static Soldier enemy(int i) {
        return (Soldier) game.enemies.elementAt(i);
    }

    static int musicState() throws Exception {
        return ((Player) get(game, "music")).getState();
    }

    /** Reads a private field of the game. */
    static Object get(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int getInt(Object owner, String name) throws Exception {
        return ((Number) get(owner, name)).intValue();
    }
}
