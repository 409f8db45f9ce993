package zalneza.games.ego.lib;

public final class Position {

    public byte x;
    public byte y;
    public byte color;

    public Position(final int x, final int y, final byte color) {
        this((byte) x, (byte) y, color);
    }

    public Position(final byte x, final byte y, final byte color) {
        this.x = x;
        this.y = y;
        this.color = color;
    }

    /**
     * Equality uses coordinates only and ignores color. So GameNode.addSetupStone replaces any
     * stone at the same point, whatever its color.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Position)) return false;
        Position other = (Position) obj;
        return this.x == other.x && this.y == other.y;
    }
}
