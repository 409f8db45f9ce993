/*
 * Tests SgfCodec and Game's SGF output under Robolectric by writing games, reading them back and
 * comparing them. parse decodes a UTF-8 string that may hold several games. The tests check round
 * trips of moves, captures, handicap and result, escaping in text, how marks and empty setup
 * points are written, and which malformed inputs are refused.
 */
package zalneza.games.ego.lib;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SgfCodecTest {

    private static Game[] parse(String sgf) throws IOException {
        return new SgfCodec("UTF-8").parse(new ByteArrayInputStream(sgf.getBytes("UTF-8")));
    }

    @Test public void writtenGameReadsBackAndReplays() throws IOException {
        Game g = new Game(9, 6.5, 2, "Japanese");
        g.info.black = "Ann";
        // With a handicap of 2 White moves first. White (0,0) is caught by Black (1,0) and (0,1),
        // so the last move takes one stone.
        int[] moves = {0, 0, 1, 0, 8, 8, 0, 1}; // black's last move takes (0,0)
        for (int i = 0; i < moves.length; i += 2) {
            assertTrue(g.tryPlay(moves[i], moves[i + 1], g.getNextColor()));
        }
        g.pass();
        g.setResult((byte) 2);
        // Replaying the parsed moves must rebuild the same cells, capture count and side to move.
        Game back = Game.Companion.parseString(g.toSgf());
        back.goToEnd();
        assertArrayEquals(g.getBoard().getCells(), back.getBoard().getCells());
        assertEquals(1, back.getBlackCaptures());
        assertEquals(g.getNextColor(), back.getNextColor());
        assertEquals(2, back.getHandicap());
        assertEquals("Ann", back.info.black);
        assertEquals('W', back.info.result.winner);
        // Writing the read game again must give the same text, so the round trip loses nothing in
        // the output.
        assertEquals(g.toSgf(), back.toSgf());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        g.writeSgf(out);
        // The byte stream from writeSgf must parse to the same game as toSgf's string.
        Game read = Game.Companion.parseStream(new ByteArrayInputStream(out.toByteArray()));
        read.goToEnd();
        assertEquals(g.toSgf(), read.toSgf());
    }

    @Test public void readsAHandWrittenCollection() throws IOException {
        // The first game holds an escaped ] in a comment and two variations after B[dc], one
        // starting with a pass (W[]). The second game is 13x13, and the third has handicap stones
        // and White's move first.
        Game[] games = parse("(;FF[4]GM[1]SZ[9]KM[5.5]PB[Ann]AB[cc][gg]AW[ee]C[setup \\] done]\n"
                + ";B[dc](;W[]C[pass];B[ff])(;W[dd]))\n(;FF[4]SZ[13];B[aa])(;FF[4]GM[1]SZ[9]HA[2]AB[cg][gc];W[ee];B[ec])");
        assertEquals(3, games.length);
        Game g = games[0];
        assertEquals("setup ] done", g.getRootNode().getText());
        assertEquals(1, g.getBoard().getCell(2, 2));
        assertEquals(2, g.getBoard().getCell(4, 4));
        assertEquals(5.5, g.getKomi(), 0);
        assertEquals(2, g.getRootNode().children.get(0).children.size());
        // Here goToEnd ends on B[ff] in the first variation, one move after the pass.
        g.goToEnd();
        assertEquals(1, g.getBoard().getCell(5, 5));
        assertEquals("pass", g.getCurrentNode().parent.getText());
        // A pass is kept as a node with x = -1.
        assertEquals(-1, g.getCurrentNode().parent.x);
        assertEquals(13, games[1].getBoard().getSize());
        assertEquals(2, games[2].getNextColor()); // no PL: the first move's colour moves first
        games[2].goToEnd();
        // After W[ee] and B[ec], White is again the side to move.
        assertEquals(2, games[2].getNextColor());
    }

    @Test public void escapesMarksAndTheLinePlayed() throws IOException {
        Game g = new Game(9, 0, 0, "NZ");
        g.play(new Point2(4, 4));
        GameNode node = g.getCurrentNode();
        node.setText("a\\b]c");
        node.addSetupStone(0, 0, (byte) 0);
        node.addBoardMark(new BoardMark(1, 1, BoardMark.TRIANGLE));
        node.addBoardMark(new BoardMark(1, 2, BoardMark.SQUARE));
        node.addBoardMark(new BoardMark(1, 3, BoardMark.CIRCLE));
        node.addBoardMark(new BoardMark(1, 4, BoardMark.CROSS));
        node.addBoardMark(new LetterMark(2, 2, 'Q'));
        String sgf = g.toSgf();
        // A setup stone of colour 0 is written as AE, and each mark type has its own property. A
        // label is written as point:letter, and the comment escapes its backslash and bracket.
        assertTrue(sgf, sgf.contains(";B[ee]AE[aa]TR[bb]SQ[bc]CR[bd]MA[be]LB[cc:Q]C[a\\\\b\\]c]"));
        assertEquals(sgf, Game.Companion.parseString(sgf).toSgf());
        g.undo(false);
        g.play(new Point2(3, 3));
        // After undo and a new move, the output given false ends with the line played, B[dd].
        assertTrue(new SgfCodec("UTF-8").encode(g, false).endsWith(";B[dd])\n"));
        // A backslash before a newline removes both, joining the text.
        assertEquals("soft", parse("(;C[so\\\nft])")[0].getRootNode().getText());
    }

    @Test public void malformedTextEndsInIOException() {
        // The inputs include empty and unclosed text, an empty game, a bad size, a one-letter
        // point, off-board points, a label without text and an extra closing bracket.
        String[] bad = {"", "junk", "(;B[aa]", "(;C[open)", "()", "(;SZ[x])", "(;B[a])", "(;AB[zz])", "(;LB[aa])", "(;B[aa]))", "(;AB[pp]SZ[9])"};
        for (String sgf : bad) {
            try {
                parse(sgf);
                fail(sgf);
            } catch (IOException expected) {
                // each one is refused
            }
        }
    }
}
