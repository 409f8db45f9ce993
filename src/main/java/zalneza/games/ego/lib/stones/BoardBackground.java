package zalneza.games.ego.lib.stones;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A FlatStones theme whose cells are painted with a paint the subclass fills, for example with a
 * texture shader.
 */
public abstract class BoardBackground extends FlatStones {
	private final Paint backgroundPaint = new Paint();

	public BoardBackground(Context context) {
		super(context);
		paintBackground(backgroundPaint);
	}

	protected abstract void paintBackground(Paint backgroundPaint);

	@Override public void drawCell(Canvas canvas, int l, int t, int r, int b) {
		canvas.drawRect(l, t, r, b, backgroundPaint);
	}
}
