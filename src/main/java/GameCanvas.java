/*
 * A full-screen canvas that owns the game logic object and drives it from its own endless thread.
 * About every 80 ms the thread requests a repaint and waits for it to finish. Each paint first
 * advances the logic one step and then renders it, so game speed is tied to paint calls. Key
 * presses go straight to the logic, and hiding the canvas stops the music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** GameCanvas — 游戏画面主容器，负责初始化 GameCanvas2、管理线程和按键转发 */
public final class GameCanvas extends Canvas implements Runnable {
    private Thread thread;
    public GameCanvas2 logic;
    public GameMIDlet midlet;

    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true); /* 开启全屏模式 */
        // The logic object is created before the thread starts, so the first paint never finds
        // logic null.
        logic = new GameCanvas2(this);
        thread = new Thread(this);
        thread.start(); /* Start animation thread */
    }
    protected final void paint(Graphics g) {
        logic.updateGame(); /* Update game */
        logic.render(g);
    }

    public final void run() {
        while (true) {
            try {
                Thread.sleep(80L); /* 线程休息时间 */
            } catch (Exception e) {
                System.out.println("线程休息出错!" + e);
            }
            repaint();
            // Blocks until the pending paint has run, so one update is done per sleep and frames
            // do not pile up.
            serviceRepaints();
        }
    }
    public final void hideNotify() {
        logic.stopMusic(); /* Stop MIDI playback when hidden */
    }
    public final void showNotify() {
    }
    public final void keyPressed(int k) {
         logic.handleKey(k); /* 键盘处理 */
    }
    public final void keyReleased(int k) {
    }
}
