/*
 * Builds a tree of moves: each node holds one move's point and color, optional setup stones and
 * board marks, its text as UTF-8 bytes, and links to its parent and children. addChild reuses an
 * equal child, so the same move added twice shares one branch. setDepth pushes a changed depth up
 * through the ancestors, each taking the largest depth among its children.
 */
package zalneza.games.ego.lib;

import java.util.ArrayList;

public final class GameNode {

    /**
     * UNDEFINED (-9) marks a node without a move point, as made by the empty constructor.
     */
    public byte x = UNDEFINED;
    public byte y = UNDEFINED;
    public byte color;
    /**
     * -1 is the start value; addChild copies the parent's depth into a new child, and setDepth
     * carries changes upward.
     */
    public byte depth = -1;
    public byte selectedChild = 0;
    public GameNode parent;
    public ArrayList<GameNode> children = new ArrayList<>(1);
    public ArrayList<Position> setupStones;
    public ArrayList<BoardMark> boardMarks;

    /**
     * getText decodes these bytes on each call and returns an empty string when no text was set.
     */
    private byte[] textBytes;

    public GameNode() {
    }

    public GameNode(final int x, final int y, final byte color) {
        this.x = (byte) x;
        this.y = (byte) y;
        this.color = color;
    }

    public String getText() {
        if (textBytes == null) {
            return "";
        } else {
            // Returned as is if decoding throws.
            String text = "[Error]";
            try {
                text = new String(textBytes, "UTF-8");
            } catch (Exception e) {
                // noop
            }
            return text;
        }
    }

    public void setText(String text) {
        try {
            textBytes = text.getBytes("UTF-8");
        } catch (Exception e) {
            // noop
        }
    }

    /**
     * A stone at an existing point replaces the old one and goes to the end of the list.
     */
    public void addSetupStone(final int x, final int y, final byte color) {
        if (setupStones == null) {
            setupStones = new ArrayList<>(6);
        }
        Position newStone = new Position(x, y, color);
        int index = setupStones.indexOf(newStone);
        if (index >= 0) {
            setupStones.remove(index);
        }
        setupStones.add(newStone);
    }

    public void addBoardMark(final BoardMark mark) {
        if (boardMarks == null) {
            boardMarks = new ArrayList<>(4);
        } else {
            // Only when the list already exists: a new mark replaces any mark at its point, so
            // each point holds at most one mark.
            removeBoardMark(mark.x, mark.y);
        }
        boardMarks.add(mark);
    }

    public void removeBoardMark(final int x, final int y) {
        for (BoardMark mark : boardMarks) {
            if (mark.x == x && mark.y == y) {
                boardMarks.remove(mark);
                // Returning right after the removal ends the loop before the iterator steps over
                // the changed list.
                return;
            }
        }
    }

    /**
     * An equal child (same x, y, color) is returned instead of adding a duplicate. A new child
     * takes this node's depth.
     */
    public GameNode addChild(final int x, final int y, final byte color) {
        GameNode node = new GameNode(x, y, color);
        int idx = children.indexOf(node);
        if (idx < 0) {
            node.parent = this;
            node.depth = this.depth;
            children.add(node);
        } else {
            node = children.get(idx);
        }
        return node;
    }

    /**
     * Example: a parent at depth 5 has children at 3 and 5; setting the first to 7 gives a max of
     * 7, so the parent changes and the walk moves to its parent. When the max already equals a
     * node's depth, the walk stops, because nothing above can change.
     */
    public void setDepth(int newDepth) {
        GameNode node = this;
        this.depth = (byte) newDepth;
        while ((node = node.parent) != null) {
            byte maxDepth = -1;
            for (GameNode child : node.children) {
                maxDepth = child.depth > maxDepth ? child.depth : maxDepth;
            }
            if (maxDepth != node.depth) {
                node.depth = maxDepth;
            } else {
                break;
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GameNode)) {
            return false;
        }
        GameNode node = (GameNode) obj;
        // Parent, children, setup stones, marks and text are ignored.
        return x == node.x && y == node.y && color == node.color;
    }

    @Override
    public String toString() {
        return String.format("[GameNode] " + color + ", x=" + x + ", y=" + y);
    }

    public static byte UNDEFINED = -9;
}
