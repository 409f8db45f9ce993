package zalneza.games.ego.lib;

public final class Position {

    public byte x;
    public byte y;
    public byte color;

    public Position(final int x, final int y, final byte type) {
        this((byte) x, (byte) y, type);
    }

    public Position(final byte x, final byte y, final byte type) {
        this.x = x;
        this.y = y;
        this.color = type;
    }

    /**
     * Equality uses coordinates only and ignores type. So GameNode.addMark replaces any mark at
     * the same point, whatever its type.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Position)) return false;
        Position other = (Position) obj;
        return this.x == other.x && this.y == other.y;
    }
}
