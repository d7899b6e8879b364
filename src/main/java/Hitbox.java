/**
 * Hitbox -- 碰撞盒
 */
public final class Hitbox {
    /**
     * The constructor keeps none of its arguments.
     */
    public Hitbox(int centerX, int baseY, int halfW, int halfH, int stateIdx, int sp, boolean stageIdx) {
    }
}
