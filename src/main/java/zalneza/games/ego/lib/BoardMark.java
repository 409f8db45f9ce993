package zalneza.games.ego.lib;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Coordinates are stored as bytes, so the int constructor truncates values outside -128..127.
 */
public class BoardMark {

    public byte x;
    public byte y;
    public byte type;

    // Types of the SGF marks TR, SQ, CR and MA, beside 2 (last move) and 3 (ko) used by Game and
    // 9 (letter) used by LetterMark.
    public static final byte TRIANGLE = 4;
    public static final byte SQUARE = 5;
    public static final byte CIRCLE = 6;
    public static final byte CROSS = 7;

    public char getLetter() {
        return mLetter;
    }

    @Override
    public String toString() {
        return "[BoardMark] type = " + type + " at (" + x + ", " + y + ")";
    }

    public BoardMark(final int x, final int y, final byte type) {
        this((byte) x, (byte) y, type);
    }

    public BoardMark(final byte x, final byte y, final byte type) {
        this.x = x;
        this.y = y;
        this.type = type;
    }

    private char mLetter;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final BoardMark.Companion Companion = new BoardMark.Companion(null);
}
