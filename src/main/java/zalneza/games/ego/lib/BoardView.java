package zalneza.games.ego.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import zalneza.games.ego.lib.stones.BoardRenderer;

/**
 * Draws a Board through a BoardRenderer in square cells from the top-left corner: cells, grid,
 * stones, marks, then the stones its AnimationManager animates. A point with a running animation
 * shows the animated stone instead of the board's.
 */
public class BoardView extends View {

    public final AnimationManager animationManager = new AnimationManager(this);

    public BoardView(final Context context, final Board board, final BoardRenderer renderer) {
        super(context);
        mBoard = board;
        mRenderer = renderer;
    }

    /**
     * Redraws only the cell of the animation.
     */
    public void invalidateAnimation(final StoneAnimation anim) {
        invalidate(anim.x * mCellSize, anim.y * mCellSize, (anim.x + 1) * mCellSize, (anim.y + 1) * mCellSize);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        final int size = mBoard.getSize();
        mCellSize = Math.min(w, h) / size;
        // Lines and the stone padding are a twentieth of a cell, at least one pixel.
        final int thin = Math.max(1, mCellSize / 20);
        mRenderer.applyConfig(new BoardRenderer.Config(mCellSize, size, thin, size, thin, thin));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int size = mBoard.getSize();
        final int c = mCellSize;
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                mRenderer.drawCell(canvas, x * c, y * c, (x + 1) * c, (y + 1) * c);
            }
        }
        mRenderer.drawGrid(canvas, new Rect(0, 0, size - 1, size - 1));
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                if (mBoard.getCell(x, y) != 0 && !isAnimated(x, y)) {
                    drawStone(canvas, mBoard.getCell(x, y), x * c, y * c);
                }
            }
        }
        for (BoardMark mark : mBoard.getMarks()) {
            drawMark(canvas, mark, mark.x * c, mark.y * c);
        }
        // An animated stone is scaled about the centre of its cell.
        for (StoneAnimation anim : animationManager.animations) {
            canvas.save();
            canvas.scale(anim.getScale(), anim.getScale(), (anim.x + 0.5f) * c, (anim.y + 0.5f) * c);
            drawStone(canvas, anim.color, anim.x * c, anim.y * c);
            canvas.restore();
        }
    }

    private boolean isAnimated(final int x, final int y) {
        for (StoneAnimation anim : animationManager.animations) {
            if (anim.x == x && anim.y == y) {
                return true;
            }
        }
        return false;
    }

    // Colour 1 is black.
    private void drawStone(final Canvas canvas, final byte color, final int l, final int t) {
        if (color == 1) {
            mRenderer.drawBlackStone(canvas, l, t, mCellSize);
        } else {
            mRenderer.drawWhiteStone(canvas, l, t, mCellSize);
        }
    }

    /**
     * Type 2 is the last move and 3 the ko point. Marks on a black stone are white, others black.
     */
    private void drawMark(final Canvas canvas, final BoardMark mark, final int l, final int t) {
        final boolean onBlack = mBoard.getCell(mark.x, mark.y) == 1;
        final Paint stroke = onBlack ? mRenderer.whitePaint : mRenderer.baseStrokePaint;
        switch (mark.type) {
            case 2:
                mRenderer.drawMarker(canvas, l, t, mCellSize);
                break;
            case 3:
                drawShape(canvas, mRenderer.dotShape, mRenderer.redPaint, l, t);
                break;
            case BoardMark.TRIANGLE:
                drawShape(canvas, mRenderer.triangleShape, stroke, l, t);
                break;
            case BoardMark.SQUARE:
                drawShape(canvas, mRenderer.squareShape, stroke, l, t);
                break;
            case BoardMark.CIRCLE:
                drawShape(canvas, mRenderer.dotShape, stroke, l, t);
                break;
            case BoardMark.CROSS:
                drawShape(canvas, mRenderer.crossShape, stroke, l, t);
                break;
            case 9:
                final Paint text = onBlack ? mRenderer.whiteTextPaint : mRenderer.blackTextPaint;
                final String letter = String.valueOf(mark.getLetter());
                // The baseline sits about a third of the text size below the cell's centre.
                canvas.drawText(letter, l + (mCellSize - text.measureText(letter)) / 2f,
                        t + (mCellSize + 0.7f * text.getTextSize()) / 2f, text);
                break;
        }
    }

    // The shape fills the middle half of the cell.
    private void drawShape(final Canvas canvas, final ShapeDrawable shape, final Paint paint, final int l, final int t) {
        final int q = mCellSize / 4;
        shape.getPaint().set(paint);
        shape.setBounds(l + q, t + q, l + mCellSize - q, t + mCellSize - q);
        shape.draw(canvas);
    }

    private final Board mBoard;
    private final BoardRenderer mRenderer;
    private int mCellSize;
}
