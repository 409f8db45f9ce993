/*
 * Tests Game's rules and move tree under Robolectric: handicap placement, capture and ko, undo and
 * navigation along variations, mirroring with its history, result and scoring board, and a
 * GameState round trip through a Parcel. stones places setup stones from coordinate pairs. koGame
 * builds a shared position in which Black has just taken a ko. Cell values are 0 for empty, 1 for
 * black and 2 for white.
 */
package zalneza.games.ego.lib;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private static final byte B = 1, W = 2;

    private static void stones(Game g, byte color, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // Coordinates come in x, y pairs; an odd count would read past the array's end.
            g.setupStone(xy[i], xy[i + 1], color);
        }
    }

    // Black takes the white stone at (1,1) with (2,1), a ko shape.
    private static Game koGame() {
        Game g = new Game(9, 6.5, 0, "Japanese");
        stones(g, B, 1, 0, 0, 1, 1, 2);
        stones(g, W, 2, 0, 3, 1, 2, 2, 1, 1);
        // White (1,1) loses its last liberty when Black plays (2,1). The black stone is left with
        // (1,1) as its only liberty, which makes a ko.
        assertTrue(g.play(new Point2(2, 1)));
        return g;
    }

    @Test public void newGamePlacesHandicapOrTakesBoardStones() {
        // Three handicap stones on 9x9 go on (2,2), (2,6) and (6,2) as root setup stones, and
        // White then moves first.
        Game g = new Game(9, 6.5, 3, "Japanese");
        assertEquals(B, g.getBoard().getCell(2, 2));
        assertEquals(B, g.getBoard().getCell(2, 6));
        assertEquals(B, g.getBoard().getCell(6, 2));
        assertEquals(3, g.getRootNode().setupStones.size());
        assertEquals(W, g.getNextColor());
        // A handicap of 12 on 19x19 is cut to 9, both in stones and in getHandicap.
        Game big = new Game(19, 6.5, 12, "AGA");
        assertEquals(9, big.getRootNode().setupStones.size());
        assertEquals(9, big.getHandicap());
        Board board = new Board(9, null, 2, null);
        board.setCell(4, 5, W);
        // The board's stones become root setup stones, and the komi given here is kept.
        Game fromBoard = new Game(board, 0.5);
        assertEquals(1, fromBoard.getRootNode().setupStones.size());
        assertEquals(W, fromBoard.getRootNode().setupStones.get(0).color);
        assertEquals(0.5, fromBoard.getKomi(), 0);
    }

    @Test public void handicapNeedsAnOddBoardAndRulesOtherThanNzOrChinese() {
        // An even board, NZ rules and lowercase chinese each keep the handicap number but place no
        // stones, so Black moves first.
        for (Game g : new Game[] {new Game(10, 6.5, 4, "Japanese"), new Game(9, 6.5, 4, "NZ"), new Game(9, 6.5, 4, "chinese")}) {
            assertTrue(g.getRootNode().setupStones.isEmpty());
            assertEquals(B, g.getNextColor());
            assertEquals(4, g.getHandicap());
        }
    }

    @Test public void playCapturesMarksKoAndRefusesIllegalMoves() {
        Game g = koGame();
        Board board = g.getBoard();
        assertEquals(0, board.getCell(1, 1));
        assertEquals(1, g.getBlackCaptures());
        // The ko point is the point of the captured stone.
        assertEquals(new Point2(1, 1), board.getKoPoint());
        assertEquals(2, board.getMarks().get(0).type);
        assertEquals(2, board.getMarks().get(0).x);
        assertEquals(3, board.getMarks().get(1).type);
        assertFalse(g.tryPlay(1, 1, W)); // ko retake
        assertFalse(g.tryPlay(2, 1, W)); // occupied
        // (0,0) would have no liberties between the black stones at (1,0) and (0,1).
        assertFalse(g.tryPlay(0, 0, W)); // suicide
        g.pass();
        // Only two passes in a row count as a double pass.
        assertFalse(g.isDoublePass());
        g.pass();
        assertTrue(g.isDoublePass());
    }

    @Test public void koRetakeIsLegalAfterAnotherMove() {
        Game g = koGame();
        assertTrue(g.tryPlay(8, 8, W));
        assertTrue(g.tryPlay(7, 7, B));
        // After one move by each side, White may retake at (1,1), and the new ko point is Black's
        // captured stone at (2,1).
        assertTrue(g.tryPlay(1, 1, W));
        assertEquals(1, g.getWhiteCaptures());
        assertEquals(new Point2(2, 1), g.getBoard().getKoPoint());
    }

    @Test public void captureOfTwoGroupsAndUndoPutsThemBack() {
        Game g = new Game(9, 6.5, 0, "Japanese");
        // Both white stones have (1,0) as their only liberty, so the move there takes two stones
        // at once, and a two-stone capture leaves no ko.
        stones(g, W, 0, 0, 2, 0);
        stones(g, B, 0, 1, 2, 1, 3, 0);
        assertTrue(g.tryPlay(1, 0, B));
        assertEquals(2, g.getBlackCaptures());
        assertEquals(2, g.getRemovedStones().size());
        assertNull(g.getBoard().getKoPoint());
        // Undo puts both captured stones back and takes back their capture count.
        g.undo(false);
        assertEquals(W, g.getBoard().getCell(0, 0));
        assertEquals(W, g.getBoard().getCell(2, 0));
        assertEquals(0, g.getBoard().getCell(1, 0));
        assertEquals(0, g.getBlackCaptures());
        // The position is back as before, so the same capture is legal again.
        assertTrue(g.tryPlay(1, 0, B));
        g.reset(); // a new game starts with no captures
        assertEquals(0, g.getBlackCaptures());
    }

    @Test public void undoAndNavigationFollowTheLastVariation() throws Exception {
        Game g = new Game(9, 6.5, 0, "Japanese");
        g.play(new Point2(4, 4));
        g.play(new Point2(3, 3));
        g.undo(false);
        // Undoing and playing elsewhere adds a sibling, so (4,4) now has two children.
        g.play(new Point2(5, 5));
        assertEquals(2, g.getCurrentNode().parent.children.size());
        g.goToStart();
        assertEquals(0, g.getMoveCount());
        assertEquals(0, g.getBoard().getCell(4, 4));
        // goToEnd follows the variation added last, (5,5), and leaves (3,3) off the board.
        g.goToEnd();
        assertEquals(W, g.getBoard().getCell(5, 5));
        assertEquals(0, g.getBoard().getCell(3, 3));
        // jumpTo(-1) returns 1 here and leaves White to move.
        assertEquals(1, g.jumpTo(-1));
        assertEquals(W, g.getNextColor());
        // With true, undo takes the node out of the tree, so the root is left with no children.
        g.undo(true);
        assertTrue(g.getRootNode().children.isEmpty());

        // A setup stone over a stone: undo gives the covered stone back.
        Game s = Game.Companion.parseString("(;SZ[9];B[ee];W[cc]AW[ee])");
        s.goToEnd();
        assertEquals(W, s.getBoard().getCell(4, 4));
        s.undo(false);
        assertEquals(B, s.getBoard().getCell(4, 4));
        assertEquals(0, s.getBoard().getCell(2, 2));
    }

    @Test public void undoAtRootDoesNothingAndKindChoosesTheVariation() {
        Game g = new Game(9, 6.5, 0, "Japanese");
        // At the root there is nothing to undo, and null is returned.
        assertNull(g.undo(true));
        Game ko = koGame(); // the first move took a ko: undone, no ko is left
        // Undoing the capture clears the ko point and the board marks with it.
        ko.undo(false);
        assertNull(ko.getBoard().getKoPoint());
        assertTrue(ko.getBoard().getMarks().isEmpty());
        g.play(new Point2(4, 4));
        g.undo(false);
        g.play(new Point2(3, 3));
        // selectedChild 0 picks the (4,4) variation, and an index past the children falls back to
        // child 0.
        for (byte kind : new byte[] {0, 5}) { // 5 is out of range: child 0
            g.goToStart();
            g.getRootNode().selectedChild = kind;
            g.goToEnd();
            assertEquals(B, g.getBoard().getCell(4, 4));
            assertEquals(0, g.getBoard().getCell(3, 3));
        }
    }

    @Test public void mirrorTurnsBoardAndTree() {
        Game g = new Game(9, 6.5, 0, "Japanese");
        g.setupStone(1, 0, W);
        g.play(new Point2(2, 0));
        g.getCurrentNode().addBoardMark(new BoardMark(3, 0, BoardMark.CIRCLE));
        // Mirroring maps (x, y) to (y, 8 - x) on 9x9: the white stone at (1,0) goes to (0,7), the
        // black stone at (2,0) to (0,6), and the mark at (3,0) to (0,5).
        g.mirror();
        assertEquals(B, g.getBoard().getCell(0, 6));
        assertEquals(W, g.getBoard().getCell(0, 7));
        assertEquals(6, g.getCurrentNode().y);
        assertEquals(5, g.getCurrentNode().boardMarks.get(0).y);
        g.goToStart();
        assertEquals(0, g.getBoard().getCell(0, 6));
        g.goToEnd();
        assertEquals(B, g.getBoard().getCell(0, 6));
        assertEquals(W, g.getBoard().getCell(0, 7));

        // The ko point turns with the board: (8,4) goes to (4,0).
        Game ko = new Game(9, 6.5, 0, "Japanese");
        stones(ko, B, 8, 3, 8, 5);
        stones(ko, W, 6, 4, 7, 3, 7, 5, 8, 4);
        // Black (7,4) takes the white stone at (8,4), whose other neighbours are black, so (8,4)
        // becomes the ko point.
        assertTrue(ko.play(new Point2(7, 4)));
        ko.mirror();
        assertEquals(new Point2(4, 0), ko.getBoard().getKoPoint());
        assertEquals(3, ko.getBoard().getMarks().get(1).type);
        assertEquals(4, ko.getBoard().getMarks().get(1).x);
        // The turned ko point still blocks White's retake.
        assertFalse(ko.tryPlay(4, 0, W));

        // Undo history turns too: captured stones come back where they now belong.
        Game h = new Game(19, 6.5, 3, "Japanese");
        // With 3 handicap stones White starts, so the moves alternate W, B, W, B, W, B, and
        // Black's (1,9) takes White (0,9).
        int[] moves = {0, 9, 0, 8, 10, 10, 0, 10, 12, 12, 1, 9}; // black's last move takes (0,9)
        for (int i = 0; i < moves.length; i += 2) {
            assertTrue(h.play(new Point2(moves[i], moves[i + 1])));
        }
        // A rotated copy of the final cells is the reference for the mirrored game at its end.
        Board end = new Board(19, h.getBoard().getCells().clone());
        end.rotate();
        h.mirror();
        h.goToStart();
        int count = 0;
        for (byte cell : h.getBoard().getCells()) {
            count += cell == 0 ? 0 : 1;
        }
        // At the start only the three handicap stones remain, now on their turned points.
        assertEquals(3, count);
        assertEquals(B, h.getBoard().getCell(3, 15));
        assertEquals(B, h.getBoard().getCell(15, 15));
        assertEquals(B, h.getBoard().getCell(3, 3));
        h.goToEnd();
        // Replaying the turned history must rebuild exactly the rotated final position, so the
        // captured stone stays off.
        assertArrayEquals(end.getCells(), h.getBoard().getCells());
    }

    @Test public void resultAndScoringBoard() {
        Game g = new Game(9, 6.5, 0, "Japanese");
        assertFalse(g.hasResult());
        g.setResult(B);
        assertTrue(g.hasResult());
        assertEquals('B', g.info.result.winner);
        g.initScoringBoard();
        // After initScoringBoard, setCell writes to a separate scoring board and leaves the game
        // board empty at (1,1).
        g.setCell(1, 1, W);
        assertEquals(W, g.getCell(1, 1));
        assertEquals(0, g.getBoard().getCell(1, 1));
    }

    @Test public void gameStateGoesThroughAParcel() {
        GameState state = new GameState();
        state.width = 9;
        state.height = 13;
        state.flags = 5;
        state.score = 7.5;
        state.moveIndex = 42;
        state.label = "ko";
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Reading must start from the beginning; without the rewind, createFromParcel would read
        // from the end of the written data.
        parcel.setDataPosition(0);
        GameState back = GameState.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(9, back.width);
        assertEquals(13, back.height);
        assertEquals(5, back.flags);
        assertEquals(7.5, back.score, 0);
        assertEquals(42, back.moveIndex);
        assertEquals("ko", back.label);
    }
}
