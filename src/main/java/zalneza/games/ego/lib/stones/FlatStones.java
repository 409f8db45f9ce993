/*
 * Renders flat stones: each stone bitmap is an anti-aliased oval, filled and sometimes outlined,
 * and each cell is a solid rectangle. Colours come from overridable getters, so a subclass
 * recolours the board by overriding them. The cell and line colours are read once in the
 * constructor, and the stone colours each time applyConfig rebuilds the bitmaps. applyConfig wraps
 * the bitmaps that the base class has just made into placed and hover drawables.
 */
package zalneza.games.ego.lib.stones;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import zalneza.games.ego.lib.ResIds;

public class FlatStones extends BoardRenderer {
	private final int cellColor = Color.WHITE;
	protected int getCellColor() {
		return cellColor;
	}

	private final int lineColor = Color.rgb(64, 64, 64);
	protected int getLineColor() {
		return lineColor;
	}

	private final int blackFill = Color.BLACK;
	protected int getBlackFill() {
		return blackFill;
	}

	private final int blackStroke = Color.BLACK;
	protected int getBlackStroke() {
		return blackStroke;
	}

	private final int whiteFill = Color.WHITE;
	protected int getWhiteFill() {
		return whiteFill;
	}

	private final int whiteStroke = Color.BLACK;
	protected int getWhiteStroke() {
		return whiteStroke;
	}

	private final int borderColor = Color.parseColor("#E4E4E4");

	private final Paint cellPaint;

	/**
	 * Runs after the base constructor has created linePaint and dotPaint, so it only sets their
	 * colour and style here.
	 */
	public FlatStones(Context context) {
		super(context);

		cellPaint = new Paint();
		cellPaint.setColor(getCellColor());
		linePaint.setColor(getLineColor());
		linePaint.setStyle(Paint.Style.STROKE);

		dotPaint.setAntiAlias(true);
		dotPaint.setColor(getLineColor());
		dotPaint.setStyle(Paint.Style.FILL);
	}

	@Override public void applyConfig(Config config) {
		// Must come first, because it creates the bitmaps wrapped below. Each call replaces all
		// four drawables with ones for the new size.
		super.applyConfig(config);

		BitmapDrawable blackDrawable = new BitmapDrawable(getResources(), blackStoneBitmap);
		// Alpha is out of 255: placed stones are opaque. The hover copies are see-through, at 112
		// and 144.
		blackDrawable.setAlpha(255);
		blackStone = blackDrawable;

		BitmapDrawable whiteDrawable = new BitmapDrawable(getResources(), whiteStoneBitmap);
		whiteDrawable.setAlpha(255);
		whiteStone = whiteDrawable;

		BitmapDrawable blackHoverDrawable = new BitmapDrawable(getResources(), blackStoneBitmap);
		blackHoverDrawable.setAlpha(112);
		blackStoneHover = blackHoverDrawable;

		BitmapDrawable whiteHoverDrawable = new BitmapDrawable(getResources(), whiteStoneBitmap);
		whiteHoverDrawable.setAlpha(144);
		whiteStoneHover = whiteHoverDrawable;
	}

	@Override public void drawCell(Canvas canvas, int l, int t, int r, int b) {
		canvas.drawRect(l, t, r, b, cellPaint);
	}

	@Override public Bitmap createBlackStoneBitmap(int cellSize) {
		return createStoneBitmap(cellSize, getBlackFill(), getBlackStroke());
	}

	@Override public Bitmap createWhiteStoneBitmap(int cellSize) {
		return createStoneBitmap(cellSize, getWhiteFill(), getWhiteStroke());
	}

	/**
	 * When the fill and outline colours match, one filled oval covers the bitmap. Otherwise the
	 * fill and the outline share bounds inset by half the border width, rounded up, so the centred
	 * stroke stays inside the bitmap: a 3px border gives offset 2 and, on a 36px bitmap, bounds
	 * 2..34.
	 */
	private Bitmap createStoneBitmap(int cellSize, int backgroundColor, int borderColor) {
		Bitmap bitmap = Bitmap.createBitmap(cellSize, cellSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		final Paint paint = drawable.getPaint();
		paint.setAntiAlias(true);
		paint.setColor(backgroundColor);
		if (backgroundColor == borderColor) {
			drawable.setBounds(0, 0, cellSize, cellSize);
			drawable.draw(canvas);
		} else {
			final int borderWidth = getResources().getDimensionPixelSize(ResIds.DimenIds.blackwhite_theme_stone_border);
			final int offset = (int) Math.ceil(((float) borderWidth) / 2);
			drawable.setBounds(offset, offset, cellSize - offset, cellSize - offset);
			drawable.draw(canvas);
			paint.setColor(borderColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);

			drawable.draw(canvas);
		}
		return bitmap;
	}
}
