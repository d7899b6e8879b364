/** ScreenSize — 屏幕分辨率 */
public final class ScreenSize {
    /**
     * A fixed 240x320 size, used for clearing and clip resets; the constructor ignores its
     * argument.
     */
    public int width = 240;
    public int height = 320;
    public ScreenSize(GameCanvas2 game) {
    }
}
