/*
 * Holds a square Go position as a row-major byte array, with 0 for empty and 1 and 2 for the two
 * colours, plus display marks and an optional ko point. placeStone writes a stone and, when
 * capturing, clears each adjacent opposing group left without a liberty. isLegalMove places a
 * stone tentatively, checks liberties, captures and ko, and then empties the point again. Both
 * rely on two depth-first searches, hasLiberty and findGroup. These share the scratch fields
 * visited, groupColor, group and removeStones, so one search must finish before another starts on
 * the same board.
 */
package zalneza.games.ego.lib;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Board implements Cloneable {
    public static final Board.Companion Companion = new Board.Companion((DefaultConstructorMarker) null);
    private final int size;
    /**
     * Point (x, y) lives at index size*y+x, so on 9x9 the array has 81 bytes and (2,1) is index
     * 11. getCells returns this same array, so writes through it change the board.
     */
    private final byte[] cells;
    /**
     * addMark keeps at most one mark per point.
     */
    private ArrayList<BoardMark> marks;
    /**
     * Point where a single-stone recapture is refused; null when there is none.
     */
    private Point2 koPoint;
    /**
     * Scratch state for the searches: per-cell visited flags, the colour being followed, the
     * collected points and whether stones are cleared while collecting.
     */
    private boolean[] visited;
    private byte groupColor;
    private ArrayList<Point2> group;
    private boolean removeStones;

    public final int getSize() {
        return this.size;
    }

    public final byte[] getCells() {
        return this.cells;
    }

    public final ArrayList<BoardMark> getMarks() {
        return this.marks;
    }

    public final Point2 getKoPoint() {
        return this.koPoint;
    }

    public final void setCell(int x, int y, byte color) {
        // Callers keep x and y in 0..size-1; no check is made here.
        this.cells[this.size * y + x] = color;
    }

    public final byte getCell(int x, int y) {
        return this.cells[this.size * y + x];
    }

    public final Rect getBoundingRect() {
        // Starts inverted so the first stone sets all four sides, and an empty board returns this
        // inverted rect. right and bottom are inclusive; for example, stones at (2,3) and (5,1)
        // give left 2, top 1, right 5 and bottom 3.
        Rect rect = new Rect(this.size, this.size, -1, -1);
        for (int x = 0; x < this.size; x++) {
            for (int y = 0; y < this.size; y++) {
                if (getCell(x, y) != 0) {
                    if (rect.left > x) {
                        rect.left = x;
                    }
                    if (rect.top > y) {
                        rect.top = y;
                    }
                    if (rect.right < x) {
                        rect.right = x;
                    }
                    if (rect.bottom < y) {
                        rect.bottom = y;
                    }
                }
            }
        }
        return rect;
    }

    public final void addMark(BoardMark newMark) {
        // Linear search for a mark on the same point; a match is removed so the new mark replaces
        // it and sits last in the list.
        Iterator<BoardMark> iterator = marks.iterator();
        BoardMark mark;
        while (true) {
            if (iterator.hasNext()) {
                mark = iterator.next();
                if (mark.x != newMark.x || mark.y != newMark.y) continue;
                break;
            } else {
                mark = null;
                break;
            }
        }
        if (mark != null) {
            marks.remove(mark);
        }
        marks.add(newMark);
    }

    public final void clearMarks() {
        marks.clear();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        super.clone();
        // Mask 2 gives the copy its own empty array before the cells are copied in. The marks list
        // is new but holds the same BoardMark objects, the ko point is a new Point2, and no
        // scratch search state is carried over.
        Board board = new Board(this.size, null, 2, null);
        System.arraycopy(cells, 0, board.cells, 0, cells.length);
        board.marks = new ArrayList<>();
        board.marks.addAll(marks);
        if (this.koPoint != null) {
            board.koPoint = new Point2(this.koPoint.x, this.koPoint.y);
        }
        return board;
    }

    public Board(int size, byte[] boardArray) {
        // The given array becomes the board's storage as is and should hold size*size bytes.
        this.size = size;
        this.cells = boardArray;
        this.marks = new ArrayList<>();
    }

    // Default-argument variant: bit 2 of mask allocates an empty board.
    public Board(int size, byte[] cells, int mask, DefaultConstructorMarker marker) {
        this(size, (mask & 2) != 0 ? new byte[size * size] : cells);
    }

    public final List<Point2> placeStone(int x, int y, byte color, boolean capture) {
        this.setCell(x, y, color);
        if (!capture) {
            // Without capture the result is null, not an empty list.
            return null;
        }
        byte opponent = Companion.opponent(color);
        List<Point2> captured = new ArrayList<>();
        // A group without a liberty is dead; getGroup also clears its cells. A group touching the
        // new stone on two sides is taken only once, because its cells are already 0 at the second
        // check.
        if (x + 1 < this.size && this.getCell(x + 1, y) == opponent && !this.hasLiberty(x + 1, y)) {
            captured.addAll(this.getGroup(x + 1, y));
        }

        if (x - 1 >= 0 && this.getCell(x - 1, y) == opponent && !this.hasLiberty(x - 1, y)) {
            captured.addAll(this.getGroup(x - 1, y));
        }

        if (y + 1 < this.size && this.getCell(x, y + 1) == opponent && !this.hasLiberty(x, y + 1)) {
            captured.addAll(this.getGroup(x, y + 1));
        }

        if (y - 1 >= 0 && this.getCell(x, y - 1) == opponent && !this.hasLiberty(x, y - 1)) {
            captured.addAll(this.getGroup(x, y - 1));
        }

        // Only opponent groups are checked, never the new stone's own group, so suicide has to be
        // refused beforehand through isLegalMove.
        return captured;
    }

    // Default-argument variant: bit 8 of mask makes the stone capture.
    public static List placeStone$default(Board board, int x, int y, byte color, boolean capture, int mask, Object marker) {
        if ((mask & 8) != 0) {
            capture = true;
        }

        return board.placeStone(x, y, color, capture);
    }

    public final boolean isLegalMove(int x, int y, byte color) {
        boolean result = true;
        int boardSize = this.size;
        // A move needs an empty in-range point. The stone is written tentatively so the liberty
        // searches see it.
        if (x >= 0 && y >= 0 && x < boardSize && y < boardSize && this.getCell(x, y) == 0) {
            this.setCell(x, y, color);
            // A stone with a liberty is legal, even on the ko point. Without one it is legal only
            // if an adjacent opponent group loses its last liberty, and then not on koPoint. For
            // example, with koPoint (3,4), a capturing move at (3,4) gives false.
            if (!this.hasLiberty(x, y)) {
                byte opponent = Companion.opponent(color);
                if (x + 1 < boardSize && this.getCell(x + 1, y) == opponent && !this.hasLiberty(x + 1, y)) {
                    result = this.koPoint == null || x != this.koPoint.x || y != this.koPoint.y;
                } else if (x - 1 >= 0 && this.getCell(x - 1, y) == opponent && !this.hasLiberty(x - 1, y)) {
                    result = this.koPoint == null || x != this.koPoint.x || y != this.koPoint.y;
                } else if (y + 1 < boardSize && this.getCell(x, y + 1) == opponent && !this.hasLiberty(x, y + 1)) {
                    result = this.koPoint == null || x != this.koPoint.x || y != this.koPoint.y;
                } else if (y - 1 >= 0 && this.getCell(x, y - 1) == opponent && !this.hasLiberty(x, y - 1)) {
                    result = this.koPoint == null || x != this.koPoint.x || y != this.koPoint.y;
                } else {
                    result = false;
                }
            }
            // The point is emptied again whether the move was legal or not.
            this.setCell(x, y, (byte) 0);
        } else {
            result = false;
        }

        return result;
    }

    public final void setKoPoint(int x, int y) {
        // Any negative x clears the ko point; y is not looked at.
        this.koPoint = x < 0 ? null : new Point2(x, y);
    }

    // True while the group at (x, y) still has a liberty; an empty point gives false.
    public final boolean hasLiberty(int x, int y) {
        this.groupColor = this.getCell(x, y);
        if (groupColor == 0) {
            return false;
        }

        // The flags array is allocated on the first search and cleared on later ones.
        if (this.visited == null) {
            this.visited = new boolean[this.size * this.size];
        } else {
            Arrays.fill(this.visited, false);
        }

        return this.searchLiberty(x, y);
    }

    private final boolean searchLiberty(int x, int y) {
        boolean result = true;
        // Depth-first: gives true as soon as this stone touches an empty point or a same-coloured
        // neighbour's search finds one. A visited stone gives false, so each stone is tested once
        // and the recursion ends; its depth can reach the group's size.
        int index = this.size * y + x;
        if (this.visited[index]) {
            return false;
        }

        this.visited[index] = true;
        return !(x + 1 < this.size && this.getCell(x + 1, y) == 0) && !(x - 1 >= 0 && this.getCell(x - 1, y) == 0) && !(y + 1 < this.size && this.getCell(x, y + 1) == 0) && !(y - 1 >= 0 && this.getCell(x, y - 1) == 0) && !(x + 1 < this.size && this.getCell(x + 1, y) == this.groupColor && this.searchLiberty(x + 1, y)) && !(x - 1 >= 0 && this.getCell(x - 1, y) == this.groupColor && this.searchLiberty(x - 1, y)) && !(y + 1 < this.size && this.getCell(x, y + 1) == this.groupColor && this.searchLiberty(x, y + 1)) && !(y - 1 >= 0 && this.getCell(x, y - 1) == this.groupColor && this.searchLiberty(x, y - 1)) ? false : result;
    }

    public final List<Point2> getGroup(int x, int y) {
        return this.findGroup(x, y, true);
    }

    /**
     * An empty point gives a new empty list and leaves the scratch fields alone. Otherwise a fresh
     * visited array and group list are made, so the returned list is not reused by a later search.
     */
    public final List<Point2> findGroup(int x, int y, boolean remove) {
        this.groupColor = this.getCell(x, y);
        if (this.groupColor == 0) {
            return new ArrayList<>();
        } else {
            this.group = new ArrayList<>();
            this.removeStones = remove;
            this.visited = new boolean[this.size * this.size];
            this.fillGroup(x, y);
            return this.group;
        }
    }

    private final void fillGroup(int x, int y) {
        // With removeStones set, each stone is cleared as it is collected. A cleared cell then
        // reads 0 and no longer matches groupColor, which together with visited keeps it from
        // being entered twice.
        if (!this.visited[this.size * y + x]) {
            if (this.removeStones) {
                this.setCell(x, y, (byte)0);
            }

            this.visited[this.size * y + x] = true;
            this.group.add(new Point2(x, y));
            if (x + 1 < this.size && this.getCell(x + 1, y) == this.groupColor) {
                this.fillGroup(x + 1, y);
            }

            if (x - 1 >= 0 && this.getCell(x - 1, y) == this.groupColor) {
                this.fillGroup(x - 1, y);
            }

            if (y + 1 < this.size && this.getCell(x, y + 1) == this.groupColor) {
                this.fillGroup(x, y + 1);
            }

            if (y - 1 >= 0 && this.getCell(x, y - 1) == this.groupColor) {
                this.fillGroup(x, y - 1);
            }

        }
    }

    /**
     * Turns the board a quarter turn: the stone at (x, y) moves to (y, size-1-x); on 9x9, (2,0)
     * goes to (0,6). Reading from a copy keeps cells from being overwritten before they are read.
     * The ko point turns with the stones; marks are not moved.
     */
    public final void rotate() {
        byte[] copy = new byte[this.cells.length];
        System.arraycopy(this.cells, 0, copy, 0, this.cells.length);
        for(int x = 0; x < this.size; ++x) {
            for(int y = 0; y < this.size; ++y) {
                this.setCell(y, this.size - x - 1, copy[this.size * y + x]);
            }
        }

        if (this.koPoint != null) {
            this.koPoint = new Point2(this.koPoint.y, this.size - this.koPoint.x - 1);
        }

    }

    public final void reset() {
        // Clears marks, ko point and stones; the size and scratch state stay.
        this.marks.clear();
        this.koPoint = null;
        Arrays.fill(this.cells, (byte)0);
    }

    public static final class Companion {
        public final byte opponent(byte color) {
            // 1 gives 2, and every other value, including 0, gives 1.
            return (byte)(color == 1 ? 2 : 1);
        }
        private Companion(){

        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
