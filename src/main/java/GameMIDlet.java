/*
 * The entry point: on the very first start it shows the splash screen, whose thread later creates
 * and shows the game canvas. Later starts only put the existing canvas back on the display.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * GameMIDlet — MIDlet 入口
 */
public class GameMIDlet extends MIDlet {
    private GameCanvas canvas;
    
    // 启动：首次显示开屏画面，之后显示游戏画面
    protected void startApp() {
        // The counter is static, so it survives pause and resume and the splash is shown only once
        // per run.
        if (started == 0) {
            new SplashCanvas(this).startThread();
            started++;
        } else {
            showCanvas();            
        }
    }

    // 暂停应用 / 停止正在播放的音乐
    protected void pauseApp() {
        canvas.logic.stopMusic();
    }

    // 销毁应用
    protected void destroyApp(boolean unconditional) {
    }

    // 初始化游戏画面 对象
    public void createCanvas() {
        canvas = new GameCanvas(this);
    }
 // 游戏画面显示
    public void showCanvas() {
        Display.getDisplay(this).setCurrent(canvas);
    }
   //  重新创建游戏画面
    public void recreateCanvas() {
        // The old canvas reference is replaced, and its animation thread keeps running because
        // nothing stops it.
        createCanvas();
    }
 // 返回游戏主画面
    public void returnToCanvas() {
        showCanvas();
    }

    public static int started = 0;
}
