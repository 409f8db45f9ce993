package zalneza.games.ego.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Reads and writes SGF FF[4] for Go. A point is two letters, column then row, 'a' = 0; a move
 * with an empty value, or off the board ("tt" on 19x19), is a pass. GameInfo's size, komi,
 * handicap, rules and result are SZ, KM, HA, RU and RE.
 * Setup stones of colour 1, 2 and 0 are AB, AW and AE; PL in the root says which colour moves
 * first, and without it the colour of the root's first move does. The parser keeps its state in
 * fields, so one instance serves one call at a time.
 */
public final class SgfCodec {
    private final String charset;
    private String text;
    private int pos;
    private GameInfo info;
    private Boolean whiteFirst;

    /**
     * charset names the encoding of the SGF bytes, both read and written.
     */
    public SgfCodec(String charset) {
        this.charset = charset;
    }

    // Default-argument variant: bit 1 of mask takes the default charset, UTF-8.
    public SgfCodec(String charset, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "UTF-8" : charset);
    }

    public final void encode(Game game, OutputStream stream) throws IOException {
        stream.write(this.encode(game, true).getBytes(this.charset));
    }

    /**
     * With variations true every branch of the tree is written; with false only the line that
     * jumpTo replays, child selectedChild at each node.
     */
    public final String encode(Game game, boolean variations) {
        GameInfo info = game.info;
        StringBuilder sb = new StringBuilder("(;FF[4]GM[1]CA[").append(this.charset).append("]SZ[")
                .append(info.size).append("]KM[").append(number(info.komi)).append(']');
        if (info.handicap > 0) {
            sb.append("HA[").append(info.handicap).append(']');
        }
        // The colour to move at the root: every move since then switched it once.
        byte rootColor = game.getNextColor();
        if (game.getMoveCount() % 2 != 0) {
            rootColor = Board.Companion.opponent(rootColor);
        }
        if (rootColor == 2) {
            sb.append("PL[W]");
        }
        if (info.result != null) {
            GameResult result = info.result;
            sb.append("RE[").append(result.winner).append('+').append(result.score < 0 ? "" : number(result.score)).append(']');
        }
        String[] ids = {"RU", "PB", "PW", "GN", "EV", "PC", "DT", "CP", "GC", "SO"};
        String[] values = {info.rules, info.black, info.white, info.name, info.event, info.place, info.date, info.copyright, info.comment, info.source};
        for (int i = 0; i < ids.length; i++) {
            if (values[i] != null && values[i].length() > 0) {
                sb.append(ids[i]).append('[').append(escape(values[i])).append(']');
            }
        }
        this.writeTree(sb, game.getRootNode(), variations);
        return sb.append(")\n").toString();
    }

    /**
     * Writes the node's properties and the sequence below it; at a branch each child goes in its
     * own parentheses.
     */
    private void writeTree(StringBuilder sb, GameNode node, boolean variations) {
        while (true) {
            this.writeNode(sb, node);
            int count = node.children.size();
            if (count == 0) {
                return;
            }
            if (count > 1 && variations) {
                for (GameNode child : node.children) {
                    sb.append("(;");
                    this.writeTree(sb, child, true);
                    sb.append(')');
                }
                return;
            }
            node = node.children.get(node.selectedChild >= 0 && node.selectedChild < count ? node.selectedChild : 0);
            sb.append(';');
        }
    }

    private void writeNode(StringBuilder sb, GameNode node) {
        if (node.x != GameNode.UNDEFINED) {
            sb.append(node.color == 1 ? "B[" : "W[").append(node.x < 0 ? "" : point(node.x, node.y)).append(']');
        }
        // One property per kind, holding all its points.
        Map<String, StringBuilder> lists = new LinkedHashMap<>();
        if (node.setupStones != null) {
            for (Position stone : node.setupStones) {
                add(lists, stone.color == 1 ? "AB" : stone.color == 2 ? "AW" : "AE", point(stone.x, stone.y));
            }
        }
        if (node.boardMarks != null) {
            for (BoardMark mark : node.boardMarks) {
                String id = markId(mark.type);
                if (id != null) {
                    add(lists, id, point(mark.x, mark.y) + (mark.type == 9 ? ":" + escape(String.valueOf(mark.getLetter())) : ""));
                }
            }
        }
        for (Map.Entry<String, StringBuilder> list : lists.entrySet()) {
            sb.append(list.getKey()).append(list.getValue());
        }
        if (node.getText().length() > 0) {
            sb.append("C[").append(escape(node.getText())).append(']');
        }
    }

    private static void add(Map<String, StringBuilder> lists, String id, String value) {
        if (!lists.containsKey(id)) {
            lists.put(id, new StringBuilder());
        }
        lists.get(id).append('[').append(value).append(']');
    }

    private static String markId(byte type) {
        switch (type) {
            case BoardMark.TRIANGLE: return "TR";
            case BoardMark.SQUARE: return "SQ";
            case BoardMark.CIRCLE: return "CR";
            case BoardMark.CROSS: return "MA";
            case 9: return "LB";
            default: return null;
        }
    }

    private static String point(int x, int y) {
        return "" + (char) ('a' + x) + (char) ('a' + y);
    }

    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("]", "\\]");
    }

    /**
     * Returns every game of the collection, each at its root. Text that is not SGF ends in an
     * IOException.
     */
    public final Game[] parse(InputStream stream) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = stream.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, count);
        }
        this.text = bytes.toString(this.charset);
        this.pos = 0;
        ArrayList<Game> games = new ArrayList<>();
        try {
            while (this.peek() == '(') {
                this.info = new GameInfo();
                this.info.size = 19; // SGF's size for Go when SZ is missing
                this.whiteFirst = null;
                GameNode root = this.readTree(null);
                Game game = new Game(this.info, root);
                if (this.whiteFirst == null ? !root.children.isEmpty() && root.children.get(0).color == 2 : this.whiteFirst) {
                    game.setNextColor((byte) 2);
                }
                games.add(game);
            }
        } catch (NumberFormatException e) {
            throw new IOException("Bad number in SGF", e);
        }
        if (games.isEmpty() || this.pos < this.text.length()) {
            throw new IOException("Not SGF at " + this.pos);
        }
        return games.toArray(new Game[0]);
    }

    // Skips white space and returns the next character, or 0 at the end.
    private char peek() {
        while (this.pos < this.text.length() && Character.isWhitespace(this.text.charAt(this.pos))) {
            this.pos++;
        }
        return this.pos < this.text.length() ? this.text.charAt(this.pos) : 0;
    }

    private void expect(char c) throws IOException {
        if (this.peek() != c) {
            throw new IOException("Expected '" + c + "' at " + this.pos);
        }
        this.pos++;
    }

    /**
     * Reads "(" node+ tree* ")" below parent and returns its first node.
     */
    private GameNode readTree(GameNode parent) throws IOException {
        this.expect('(');
        GameNode first = null;
        while (this.peek() == ';') {
            this.pos++;
            GameNode node = new GameNode();
            if (parent != null) {
                node.parent = parent;
                parent.children.add(node);
            }
            this.readNode(node);
            this.checkOnBoard(node);
            first = first == null ? node : first;
            parent = node;
        }
        if (first == null) {
            throw new IOException("Expected ';' at " + this.pos);
        }
        while (this.peek() == '(') {
            this.readTree(parent);
        }
        this.expect(')');
        return first;
    }

    private void readNode(GameNode node) throws IOException {
        for (char c = this.peek(); c >= 'A' && c <= 'Z'; c = this.peek()) {
            int start = this.pos;
            while (this.pos < this.text.length() && this.text.charAt(this.pos) >= 'A' && this.text.charAt(this.pos) <= 'Z') {
                this.pos++;
            }
            String id = this.text.substring(start, this.pos);
            this.expect('[');
            this.property(node, id, this.readValue());
            while (this.peek() == '[') {
                this.pos++;
                this.property(node, id, this.readValue());
            }
        }
    }

    /**
     * Reads up to the closing ']'. A backslash takes the next character as it is, and a
     * backslash before a line break removes both.
     */
    private String readValue() throws IOException {
        StringBuilder value = new StringBuilder();
        while (this.pos < this.text.length()) {
            char c = this.text.charAt(this.pos++);
            if (c == ']') {
                return value.toString();
            }
            if (c == '\\' && this.pos < this.text.length()) {
                c = this.text.charAt(this.pos++);
                if (c == '\n' || c == '\r') {
                    continue;
                }
            }
            value.append(c);
        }
        throw new IOException("Unclosed value");
    }

    private void property(GameNode node, String id, String value) throws IOException {
        GameInfo info = this.info;
        switch (id) {
            case "B": case "W":
                int[] move = value.length() == 0 ? null : this.point(value, false);
                boolean pass = move == null || move[0] >= info.size || move[1] >= info.size;
                node.x = (byte) (pass ? -1 : move[0]);
                node.y = (byte) (pass ? -1 : move[1]);
                node.color = (byte) (id.equals("B") ? 1 : 2);
                break;
            case "AB": case "AW": case "AE": case "TR": case "SQ": case "CR": case "MA":
                // One point, or a rectangle "aa:cc" of them.
                int colon = value.indexOf(':');
                int[] from = this.point(colon < 0 ? value : value.substring(0, colon), true);
                int[] to = colon < 0 ? from : this.point(value.substring(colon + 1), true);
                for (int x = from[0]; x <= to[0]; x++) {
                    for (int y = from[1]; y <= to[1]; y++) {
                        if (id.charAt(0) == 'A') { // colour 0, 1, 2 for AE, AB, AW
                            node.addSetupStone(x, y, (byte) "EBW".indexOf(id.charAt(1)));
                        } else {
                            byte type = id.equals("TR") ? BoardMark.TRIANGLE : id.equals("SQ") ? BoardMark.SQUARE : id.equals("CR") ? BoardMark.CIRCLE : BoardMark.CROSS;
                            node.addBoardMark(new BoardMark(x, y, type));
                        }
                    }
                }
                break;
            case "LB":
                if (value.length() < 4 || value.charAt(2) != ':') {
                    throw new IOException("Bad label [" + value + "]");
                }
                int[] at = this.point(value.substring(0, 2), true);
                node.addBoardMark(new LetterMark(at[0], at[1], value.charAt(3)));
                break;
            case "C": node.setText(value); break;
            case "PL":
                if (node.parent == null) { // only the colour to move at the root is kept
                    this.whiteFirst = value.equals("W");
                }
                break;
            case "SZ": info.size = Integer.parseInt(value.trim()); break;
            case "KM": info.komi = Double.parseDouble(value.trim()); break;
            case "HA": info.handicap = Integer.parseInt(value.trim()); break;
            case "RE":
                // Only a win by B or W is kept; a draw, "Void" or "?" leaves no result.
                if (value.length() > 1 && (value.charAt(0) == 'B' || value.charAt(0) == 'W') && value.charAt(1) == '+') {
                    boolean scored = value.length() > 2 && Character.isDigit(value.charAt(2));
                    info.result = new GameResult(value.charAt(0), scored ? Double.parseDouble(value.substring(2)) : -1.0D);
                }
                break;
            case "RU": info.rules = value; break;
            case "PB": info.black = value; break;
            case "PW": info.white = value; break;
            case "GN": info.name = value; break;
            case "EV": info.event = value; break;
            case "PC": info.place = value; break;
            case "DT": info.date = value; break;
            case "CP": info.copyright = value; break;
            case "GC": info.comment = value; break;
            case "SO": info.source = value; break;
            default: break;
        }
    }

    /**
     * SZ may follow the points of its node, so they are checked again against the size once the
     * node is read: a setup stone or mark off the board is refused, and a move off it is a pass.
     */
    private void checkOnBoard(GameNode node) throws IOException {
        int size = this.info.size;
        if (node.x >= size || node.y >= size) {
            node.x = -1;
            node.y = -1;
        }
        boolean off = false;
        if (node.setupStones != null) {
            for (Position stone : node.setupStones) {
                off |= stone.x >= size || stone.y >= size;
            }
        }
        if (node.boardMarks != null) {
            for (BoardMark mark : node.boardMarks) {
                off |= mark.x >= size || mark.y >= size;
            }
        }
        if (off) {
            throw new IOException("Point off the board before " + this.pos);
        }
    }

    /**
     * Two letters 'a'..'z'. Setup stones and marks must lie on the board.
     */
    private int[] point(String value, boolean onBoard) throws IOException {
        if (value.length() != 2 || value.charAt(0) < 'a' || value.charAt(0) > 'z' || value.charAt(1) < 'a' || value.charAt(1) > 'z'
                || onBoard && (value.charAt(0) - 'a' >= this.info.size || value.charAt(1) - 'a' >= this.info.size)) {
            throw new IOException("Bad point [" + value + "]");
        }
        return new int[] {value.charAt(0) - 'a', value.charAt(1) - 'a'};
    }
}
