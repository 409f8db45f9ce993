package zalneza.games.ego.lib;

import java.util.Locale;

/** Class for storing 2D integer coordinates */
public final class Point2 {

	/** Integer X coordinate */
	public int x;

	/** Integer Y coordinate */
	public int y;

	/** Empty constructor */
	public Point2() {
	}

	/** Constructor with coordinate parameters */
	public Point2(final int x, final int y) {
		this.x = x;
		this.y = y;
	}

    /**
     * Locale.US keeps the digits ASCII whatever the device locale.
     */
    @Override
	public String toString() {
		return String.format(Locale.US, "(%d, %d)", x, y);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Point2)) return false;
		Point2 other = (Point2) obj;
		return this.x == other.x && this.y == other.y;
	}
}
