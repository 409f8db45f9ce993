package zalneza.games.ego.lib;

/**
 * A stone of one colour at one board point, coming (growing from nothing) or going (shrinking to
 * nothing). Progress runs from 0 at the start to 1 at the end.
 */
public final class StoneAnimation {

    public final int x;
    public final int y;
    public final byte color;
    public final boolean coming;
    private float progress;

    public StoneAnimation(final int x, final int y, final byte color, final boolean coming) {
        this.x = x;
        this.y = y;
        this.color = color;
        this.coming = coming;
    }

    public void update(final float progress) {
        this.progress = progress;
    }

    public boolean isFinished() {
        return progress >= 1f;
    }

    /**
     * The stone's size as a share of a full stone.
     */
    public float getScale() {
        return coming ? progress : 1f - progress;
    }
}
