/*
 * Runs a Go game on a Board, with moves stored as a tree of GameNode objects. A stack of Snapshot
 * entries, one per move from the root to currentNode, keeps each move's taken stones, resulting ko
 * point and what its setup stones covered, so undo can restore the board. placeMove applies a
 * move, finds ko and counts captures, then calls addNode, applySetupStones and refreshMarks in
 * that order. undo reverses one move, and jumpTo replays or undoes many. mirror turns board, tree
 * and history together, and Companion parses SGF through SgfCodec.
 */
package zalneza.games.ego.lib;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class Game {
    private Board board;
    private byte nextColor;
    /**
     * blackCaptures counts stones taken by colour 1 moves and whiteCaptures those taken by colour
     * 2 moves; undo subtracts them again.
     */
    private int blackCaptures;
    private int whiteCaptures;
    /**
     * One entry per move on the current path, so its top belongs to currentNode.
     */
    private Stack<Game.Snapshot> history;
    private GameNode pendingNode;
    private GameNode rootNode;
    private GameNode currentNode;
    private int boardSize;
    public GameInfo info;
    /**
     * Separate board of the same size used by getCell and setCell; moves, undo, mirror and reset
     * leave it alone.
     */
    public Board scoringBoard;
    public static final Game.Companion Companion = new Game.Companion((DefaultConstructorMarker)null);

    public final Board getBoard() {
        return this.board;
    }

    public final byte getNextColor() {
        return this.nextColor;
    }

    public final void setNextColor(byte nextColor) {
        this.nextColor = nextColor;
    }

    public final int getWhiteCaptures() {
        return this.whiteCaptures;
    }

    public final int getBlackCaptures() {
        return this.blackCaptures;
    }

    public final double getKomi() {
        return this.info.komi;
    }

    public final int getHandicap() {
        return this.info.handicap;
    }

    public final int getMoveCount() {
        // Counts moves, passes included, from the root to the current node.
        return this.history.size();
    }

    /**
     * A result counts as present once setResult has stored one in info.result.
     */
    public final boolean hasResult() {
        return this.info.result != null;
    }

    public final GameNode getRootNode() {
        return this.rootNode;
    }

    public final void setRootNode(GameNode newValue) {
        // reset empties the history first, so applySetupStones records nothing and the root's
        // setup stones are simply written to the board.
        this.reset();
        this.rootNode = newValue;
        this.currentNode = newValue;
        this.applySetupStones();
    }

    public final GameNode getCurrentNode() {
        return this.currentNode;
    }

    public final Collection<Position> getRemovedStones() {
        // Stones taken by the latest move; empty at the root or when that move took nothing.
        if (this.history.empty()) {
            return new ArrayList<>();
        } else {
            Game.Snapshot snap = this.history.peek();
            return snap.getRemoved() != null ? snap.getRemoved() : new ArrayList<>();
        }
    }

    public final void writeSgf(OutputStream stream) throws IOException {
        (new SgfCodec((String)null, 1, (DefaultConstructorMarker)null)).encode(this, stream);
    }

    public final String toSgf() throws IOException {
        return (new SgfCodec((String)null, 1, (DefaultConstructorMarker)null)).encode(this, true);
    }

    public final boolean play(Point2 coords) {
        return this.tryPlay(coords.x, coords.y, this.nextColor);
    }

    public final boolean tryPlay(int x, int y, byte color) {
        // When pendingNode is set and differs from the current node, the move is only appended to
        // the tree under it, with no legality check and no change to the board.
        if (this.pendingNode != null && this.pendingNode != this.currentNode) {
            GameNode newNode = new GameNode(x, y, color);
            newNode.parent = this.pendingNode;
            this.pendingNode.children.add(newNode);
            this.pendingNode = newNode;
        } else {
            // A negative x is a pass and skips the legality check.
            if (x >= 0 && !this.board.isLegalMove(x, y, color)) {
                return false;
            }

            this.placeMove(x, y, color);
            if (this.pendingNode != null) {
                this.pendingNode = this.currentNode;
            }
        }

        return true;
    }

    public final void pass() {
        this.tryPlay(-1, -1, this.nextColor);
    }

    public final void setupStone(int x, int y, byte color) {
        // The stone is recorded on the current node and written without capturing anything.
        this.currentNode.addSetupStone(x, y, color);
        this.board.placeStone(x, y, color, false);
    }

    /**
     * Acts only for handicap 2..9 on odd-sized boards, with larger values clamped to 9. Otherwise
     * nothing changes, including info.handicap. Points are near = 2+offset, far = size-3-offset and
     * center = size/2, giving 3, 15, 9 on 19x19 and 2, 6, 4 on 9x9. Two stones go on opposite
     * corners, 3 and 4 fill the other corners, 6 adds left and right sides, 8 adds top and bottom,
     * and 5, 7, 9 add the center. Stones are colour 1, and colour 2 moves next.
     */
    public final void setHandicap(int handicap) {
        if (handicap > 1 && this.boardSize % 2 != 0) {
            if (handicap > 9) {
                handicap = 9;
            }

            // Boards above 12 move the points one line in; for example, 13x13 gives near 3, far 9
            // and center 6.
            int offset = this.boardSize > 12 ? 1 : 0;
            int near = 2 + offset;
            int center = this.boardSize / 2;
            int far = this.boardSize - 3 - offset;
            if (handicap >= 8) {
                this.setupStone(center, near, (byte)1);
                this.setupStone(center, far, (byte)1);
            }

            if (handicap >= 6) {
                this.setupStone(near, center, (byte)1);
                this.setupStone(far, center, (byte)1);
            }

            if (handicap >= 4) {
                this.setupStone(far, far, (byte)1);
            }

            if (handicap >= 3) {
                this.setupStone(near, near, (byte)1);
            }

            if (handicap >= 2) {
                this.setupStone(near, far, (byte)1);
                this.setupStone(far, near, (byte)1);
            }

            if (handicap == 5 || handicap == 7 || handicap == 9) {
                this.setupStone(center, center, (byte)1);
            }

            this.nextColor = (byte)2;
            this.info.handicap = handicap;
        }
    }

    /**
     * 1 stores 'B' and any other value stores 'W', both with -1.0 as the score.
     */
    public final void setResult(byte winner) {
        char resultChar = winner == 1 ? 'B' : 'W';
        this.info.result = new GameResult(resultChar, -1.0D);
    }

    public final GameNode undo(boolean deleteNode) {
        GameNode moveNode = this.currentNode;
        // The root cannot be undone, so null is returned. Otherwise placeMove is reversed: the
        // move's point is emptied (a pass has none), its snapshot is popped, taken stones return,
        // this node's setup stones are cleared, and what they covered is written back.
        if (moveNode.parent == null) {
            return null;
        } else {
            if (moveNode.x >= 0) {
                this.board.setCell(moveNode.x, moveNode.y, (byte)0);
            }

            Game.Snapshot snapshot = this.history.pop();
            if (snapshot.getRemoved() != null) {
                List<Position> removed = snapshot.getRemoved();
                if (removed.size() > 0) {
                    Iterator<Position> iterator = removed.iterator();

                    while(iterator.hasNext()) {
                        Position p = iterator.next();
                        this.board.setCell(p.x, p.y, p.color);
                    }

                    // Taken stones share one colour, so the first one picks the counter. A colour
                    // 1 move taking three colour 2 stones adds 3 to blackCaptures in placeMove,
                    // and those 3 are subtracted here.
                    if (removed.get(0).color == 2) {
                        this.blackCaptures -= removed.size();
                    } else {
                        this.whiteCaptures -= removed.size();
                    }
                }
            }

            // Setup points are emptied before the saved prior contents are written back, so a
            // point that held a stone before setup gets it back.
            if (this.currentNode.setupStones != null && this.currentNode.setupStones.size() > 0) {
                Iterator<Position> stoneIterator = this.currentNode.setupStones.iterator();

                while(stoneIterator.hasNext()) {
                    Position stone = stoneIterator.next();
                    this.board.setCell(stone.x, stone.y, (byte)0);
                }
            }

            if (snapshot.getAdded() != null) {
                List<Position> added = snapshot.getAdded();
                if (added.size() > 0) {
                    Iterator<Position> addedIterator = added.iterator();

                    while(addedIterator.hasNext()) {
                        Position position = addedIterator.next();
                        this.board.setCell(position.x, position.y, position.color);
                    }
                }
            }

            // The ko point is taken from the move before. If the stack is now empty, there is no
            // ko point.
            Point2 koPoint = this.history.empty() ? null : this.history.peek().getPoint();
            if (koPoint != null) {
                this.board.setKoPoint(koPoint.x, koPoint.y);
            } else {
                this.board.setKoPoint(-1, -1);
            }

            // deleteNode drops the undone branch from the tree; otherwise the branch stays for
            // jumpTo to replay.
            this.currentNode = this.currentNode.parent;
            if (deleteNode) {
                this.currentNode.children.remove(moveNode);
            }

            this.refreshMarks();
            // Toggles nextColor, reversing the switch made by placeMove.
            this.switchColor();
            return moveNode;
        }
    }

    /**
     * A positive move replays up to that many moves, taking child selectedChild at each node (index 0
     * if out of range) and stopping at a leaf. A negative move undoes that many, stopping at the
     * root, and 0 does nothing. Returns the number of moves replayed plus undone.
     */
    public final int jumpTo(int move) {
        int moves = 0;

        int count;
        GameNode node;
        for(count = 0; count < move; ++count) {
            int childCount = this.currentNode.children.size();
            if (childCount == 0) {
                break;
            }

            node = this.currentNode;
            byte kind = node.selectedChild;
            kind = kind >= 0 && kind < childCount ? kind : 0;
            GameNode nextMove = node.children.get(kind);
            this.placeMove(nextMove.x, nextMove.y, nextMove.color);
            ++moves;
        }

        // Backward walk: count steps 0, -1, ... until it equals max = move+1. So move -2 gives max
        // -1 and undoes twice, and reaching the root stops it earlier.
        int max = move + 1;
        if (0 >= max) {
            count = 0;

            while(this.currentNode.parent != null) {
                this.undo(false);
                ++moves;
                if (count == max) {
                    break;
                }

                --count;
            }
        }

        // The root is never played through placeMove, so a root carrying coordinates has its stone
        // written here.
        if (this.currentNode.parent == null && this.currentNode.x >= 0 && this.currentNode.y >= 0) {
            this.board.setCell(this.currentNode.x, this.currentNode.y, this.currentNode.color);
        }

        return moves;
    }

    /**
     * Applies the Board.rotate transform to every node, mark and setup stone, and to the undo
     * history, so the tree and undo still match the board.
     */
    public final void mirror() {
        this.board.rotate();
        this.mirrorNode(this.getRootNode());
        // Snapshot ko points and positions get the same (x, y) to (y, size-1-x) turn, so a later
        // undo restores rotated points.
        for (Game.Snapshot snapshot : this.history) {
            if (snapshot.point != null) {
                snapshot.point = new Point2(snapshot.point.y, this.boardSize - snapshot.point.x - 1);
            }
            this.mirrorPositions(snapshot.removed);
            this.mirrorPositions(snapshot.added);
        }
        this.refreshMarks();
    }

    private void mirrorPositions(List<Position> positions) {
        if (positions != null) {
            for (Position pos : positions) {
                // Positions change in place; on 19x19, (3,0) becomes (0,15).
                byte oldX = pos.x;
                pos.x = pos.y;
                pos.y = (byte)(this.boardSize - oldX - 1);
            }
        }
    }

    public final void reset() {
        this.history.clear();
        // A new root replaces the tree; info, boardSize and scoringBoard keep their values.
        this.rootNode = new GameNode(GameNode.UNDEFINED, GameNode.UNDEFINED, (byte)0);
        this.currentNode = this.getRootNode();
        this.nextColor = 1;
        this.blackCaptures = 0;
        this.whiteCaptures = 0;
        this.board.reset();
    }

    public final void goToEnd() {
        // A count far beyond any game, so jumpTo stops at a leaf.
        this.jumpTo(999999);
    }

    public final void goToStart() {
        // Likewise undoes until the root is reached.
        this.jumpTo(-999999);
    }

    private final void mirrorNode(GameNode moveNode) {
        // Passes, with negative coordinates, are not moved, and the recursion over children turns
        // the whole subtree.
        if (moveNode.x >= 0 && moveNode.y >= 0) {
            byte temp = (byte)moveNode.x;
            moveNode.x = (byte)moveNode.y;
            moveNode.y = (byte)(this.boardSize - temp - 1);
        }

        if (moveNode.boardMarks != null) {
            Iterator<BoardMark> iterator = moveNode.boardMarks.iterator();

            while(iterator.hasNext()) {
                BoardMark mark = iterator.next();
                byte oldX = mark.x;
                mark.x = (byte)mark.y;
                mark.y = (byte)(this.boardSize - oldX - 1);
            }
        }

        this.mirrorPositions(moveNode.setupStones);

        Iterator<GameNode> iterator = moveNode.children.iterator();

        while(iterator.hasNext()) {
            GameNode nextMove = iterator.next();
            this.mirrorNode(nextMove);
        }

    }

    public final boolean isDoublePass() {
        GameNode parent = this.currentNode.parent;
        // True when the current move and its parent are both passes, which placeMove stores with x
        // = -1.
        return parent != null && this.currentNode.x == -1 && parent.x == -1;
    }

    public final boolean isLegalMove(int x, int y) {
        return this.board.isLegalMove(x, y, this.nextColor);
    }

    public final void switchColor() {
        this.nextColor = this.nextColor == 1 ? (byte)2 : (byte)1;
    }

    public final byte getCell(int x, int y) {
        // Reads the scoring board, not the play board returned by getBoard.
        return this.scoringBoard.getCell(x, y);
    }

    public final void setCell(int x, int y, byte color) {
        this.scoringBoard.setCell(x, y, color);
    }

    public final void initScoringBoard() {
        this.scoringBoard = new Board(this.boardSize, (byte[])null, 2, (DefaultConstructorMarker)null);
    }

    public final void refreshMarks() {
        // Marks are rebuilt each time: type 2 on the last move, type 3 on the ko point, then the
        // node's own marks. addMark keeps one mark per point, so later ones win, and a node mark
        // on the last-move point replaces the type 2 mark.
        this.board.clearMarks();
        if (this.currentNode.x >= 0) {
            this.board.addMark(new BoardMark(this.currentNode.x, this.currentNode.y, (byte)2));
        }

        Point2 koPoint = this.board.getKoPoint();
        if (koPoint != null) {
            this.board.addMark(new BoardMark(koPoint.x, koPoint.y, (byte)3));
        }

        if (this.currentNode.boardMarks != null) {
            Iterator<BoardMark> markIterator = this.currentNode.boardMarks.iterator();

            while(markIterator.hasNext()) {
                BoardMark mark = markIterator.next();
                this.board.addMark(mark);
            }
        }

    }

    /**
     * selectedChild on the parent records which child was just played, so jumpTo replays the same branch.
     * The snapshot stores taken stones in the opponent's colour along with the ko point set by
     * this move.
     */
    private final void addNode(int x, int y, byte color, List<Point2> removed) {
        this.currentNode = this.currentNode.addChild(x, y, color);
        GameNode move = this.currentNode.parent;
        if (move != null) {
            move.selectedChild = (byte)Math.max(0, move.children.indexOf(this.currentNode));
        }

        // The ko point read here is the one placeMove has just set, and undo later reads it from
        // the previous snapshot. Mask 8 leaves added null until applySetupStones fills it.
        this.history.push(new Game.Snapshot(removed, Board.Companion.opponent(color), this.board.getKoPoint(), (Collection)null, 8, (DefaultConstructorMarker)null));
    }

    private final void applySetupStones() {
        // Each covered point is saved with its current colour before being overwritten, so undo
        // can write the old contents back.
        if (this.currentNode.setupStones == null || this.currentNode.setupStones.size() == 0) {
            return;
        }

        ArrayList<Position> added = new ArrayList<>();
        Iterator<Position> stoneIterator = this.currentNode.setupStones.iterator();

        while(stoneIterator.hasNext()) {
            Position position = stoneIterator.next();
            byte existing = this.board.getCell(position.x, position.y);
            added.add(new Position(position.x, position.y, existing));
            this.board.setCell(position.x, position.y, position.color);
        }

        // At the root the history is empty and nothing is recorded.
        if (!this.history.empty()) {
            Game.Snapshot top = this.history.peek();
            top.setAdded(added);
        }

    }

    public final void placeMove(int x, int y, byte color) {
        // An x past the board edge is treated as a pass.
        if (x >= this.boardSize) {
            x = -1;
            y = -1;
        }

        // The previous move's ko point is cleared before this move may set its own.
        this.board.setKoPoint(-1, -1);
        List<Point2> removed = null;
        if (x >= 0 && y >= 0) {
            // Mask 8 forces capture on, so removed lists every stone taken.
            removed = Board.placeStone$default(this.board, x, y, color, false, 8, (Object)null);

            // Ko means this move took exactly one stone and the opponent replying on that point
            // would take exactly one back. The trial runs on the live cells, and the saved copy
            // then removes the trial stone and restores any stones it cleared. For example, a lone
            // stone taking a lone stone at (4,4), with (4,4) as its only liberty, sets koPoint
            // (4,4).
            if (removed.size() == 1) {
                byte[] cells = this.board.getCells();
                byte[] saved = new byte[cells.length];
                System.arraycopy(cells, 0, saved, 0, cells.length);
                Point2 captured = removed.get(0);
                List undo = Board.placeStone$default(this.board, captured.x, captured.y, Board.Companion.opponent(color), false, 8, (Object)null);
                System.arraycopy(saved, 0, cells, 0, cells.length);

                if (undo.size() == 1) {
                    this.board.setKoPoint(captured.x, captured.y);
                }
            }

            // A colour 2 move adds to whiteCaptures, and any other colour adds to blackCaptures.
            if (color == 2) {
                this.whiteCaptures += removed.size();
            } else {
                this.blackCaptures += removed.size();
            }
        }

        // Order matters. addNode pushes the snapshot that applySetupStones writes into, and refreshMarks
        // runs last to show the new last move and ko point.
        this.addNode(x, y, color, removed);
        this.switchColor();
        this.applySetupStones();
        this.refreshMarks();
    }

    /**
     * Stones already on the board are recorded as setup stones on the root, so undo and mirror
     * treat them like any others. The board size is stored in info.size.
     */
    public Game(Board board, double komi) {
        this.info = new GameInfo();
        this.nextColor = (byte)1;
        this.history = new Stack<>();
        this.rootNode = new GameNode(GameNode.UNDEFINED, GameNode.UNDEFINED, (byte)0);
        this.currentNode = this.rootNode;
        this.board = board;
        this.info.komi = komi;
        this.boardSize = this.board.getSize();
        this.info.size = this.boardSize;
        this.initScoringBoard();
        ArrayList<Position> stones = new ArrayList<>(16);
        byte[] cells = this.board.getCells();
        // Stones are gathered column by column.
        for(int x = 0; x < this.boardSize; ++x) {
            for(int y = 0; y < this.boardSize; ++y) {
                byte color = cells[this.boardSize * y + x];
                if (color != 0) {
                    stones.add(new Position(x, y, color));
                }
            }
        }

        // History stays empty: these stones are already on the board and no snapshot records them.
        this.getRootNode().setupStones = stones;
        this.refreshMarks();
    }

    /**
     * Null or empty rules become "Japanese". info.handicap always gets the handicap, but
     * stones are placed only when the rules are not "NZ" or "Chinese", ignoring case.
     */
    public Game(int size, double komi, int handicap, String rules) {
        this(new Board(size, (byte[])null, 2, (DefaultConstructorMarker)null), komi);
        this.info.handicap = handicap;
        boolean empty = rules == null || rules.length() == 0;
        this.info.rules = !empty ?  rules : "Japanese";
        if (!StringsKt.equals(rules, "NZ", true) && !StringsKt.equals(rules, "Chinese", true)) {
            this.setHandicap(handicap);
        }

    }

    // Default-argument variant: bits 2, 4 and 8 of mask select komi, handicap and rules defaults.
    public Game(int size, double komi, int handicap, String rules, int mask, DefaultConstructorMarker marker) {
        this(size, (mask & 2) != 0 ? 6.5 : komi, (mask & 4) != 0 ? 0 : handicap, (mask & 8) != 0 ? "Japanese" : rules);
    }

    /**
     * The board is built empty from info.size. The given tree then replaces the default root,
     * and the root's setup stones are applied.
     */
    public Game(GameInfo gameInfo, GameNode baseNode) {
        // Handicap 0 keeps setHandicap from placing stones, so the board starts empty; the
        // GameInfo built by that chain is then replaced by gameInfo.
        this(gameInfo.size, gameInfo.komi, 0, gameInfo.rules);
        this.info = gameInfo;
        this.rootNode = baseNode;
        this.currentNode = baseNode;
        // currentNode is the root here, so goToStart undoes nothing and only writes the root's own
        // stone if it has coordinates.
        this.goToStart();
        this.applySetupStones();
        this.refreshMarks();
    }

    public static final class Companion {
        public final Game parseString(String sgf) throws IOException {
            // The string is read as UTF-8, and only the first game returned by the codec is kept.
            ByteArrayInputStream streamIn = new ByteArrayInputStream(sgf.getBytes(Charsets.UTF_8));
            Game game = this.parseStream(streamIn);
            streamIn.close();
            return game;
        }

        public final Game parseStream(InputStream stream) throws IOException {
            return (new SgfCodec((String)null, 1, (DefaultConstructorMarker)null)).parse(stream)[0];
        }

       private Companion(){

       }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private static final class Snapshot {
        /**
         * point is the ko point left by the move, added holds the prior contents of points covered
         * by setup stones, and removed holds the taken stones with their colour; a null list means
         * nothing was recorded.
         */
        private Point2 point;
        private List<Position> added;
        private List<Position> removed;

        public final Point2 getPoint() {
            return this.point;
        }

        public final List<Position> getAdded() {
            return this.added;
        }

        public final void setAdded(Collection<Position> positions) {
            // Null leaves the list unchanged; otherwise the new positions replace any earlier
            // contents.
            if (positions != null) {
                if (this.added == null) {
                    this.added = new ArrayList<>(8);
                } else {
                    this.added.clear();
                }

                this.added.addAll(positions);
            }

        }

        public final List<Position> getRemoved() {
            return this.removed;
        }

        public final void addRemoved(Collection<Point2> captured, byte color) {
            // Appends instead of replacing, storing each point with the given colour.
            if (captured != null) {
                if (this.removed == null) {
                    this.removed = new ArrayList<>(8);
                }

                Iterator<Point2> iterator = captured.iterator();

                while(iterator.hasNext()) {
                    Point2 stone = iterator.next();
                    this.removed.add(new Position(stone.x, stone.y, color));
                }

            }
        }

        public Snapshot(Collection<Point2> captured, byte color, Point2 point, Collection<Position> addedStones) {
            this.point = point;
            this.addRemoved(captured, color);
            this.setAdded(addedStones);
        }

        // Default-argument variant: bit 8 of mask leaves out the added stones.
        public Snapshot(Collection captured, byte color, Point2 point, Collection addedStones, int mask, DefaultConstructorMarker marker) {
            this(captured, color, point, (mask & 8) != 0 ? (Collection)null : addedStones);
        }
    }

}
