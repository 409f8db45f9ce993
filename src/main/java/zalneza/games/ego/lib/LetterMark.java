/*
 * A board mark of type 9 that carries one letter, read back through getLetter.
 */
package zalneza.games.ego.lib;

public final class LetterMark extends BoardMark {

    public LetterMark(final int x, final int y, final char c) {
        super(x, y, (byte) 9);
        mLetter = c;
    }

    @Override
    public char getLetter() {
        return mLetter;
    }

    private final char mLetter;
}
