/*
 * Draws a board of black and white stones onto an Android Canvas: grid lines, star points, placed
 * stones with a cross, hover ghosts and a highlight marker. The constructor builds the paints that
 * do not depend on size. applyConfig must then be called: it stores the Config that every draw
 * method reads, sizes the text and line paints, builds the cell-sized shapes, and gets stone
 * bitmaps from the abstract create methods. Subclasses fill cells in drawCell and must set the
 * four stone drawables, which this class only reads. drawGrid takes a rectangle of cell indices
 * and draws as if that region's top-left cell sits at the canvas origin.
 */
package zalneza.games.ego.lib.stones;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import zalneza.games.ego.lib.ResIds;

public abstract class BoardRenderer {
	/**
	 * Immutable sizes for one layout. getLineWidth returns the int lineWidth2, not the float
	 * lineWidth, and getCellSize widens the int cellSize to float.
	 */
	public static final class Config {
		private final int cellSize;
		private final int rows;
		private final float lineWidth;
		private final int boardSize;
		private final int lineWidth2;
		private final int padding;

		public Config(int cellSize, int rows, float lineWidth, int boardSize, int lineWidth2, int padding) {
			this.cellSize = cellSize;
			this.rows = rows;
			this.lineWidth = lineWidth;
			this.boardSize = boardSize;
			this.lineWidth2 = lineWidth2;
			this.padding = padding;
		}

		public final float getCellSize() {
			return this.cellSize;
		}

		public final int getBoardSize() {
			return this.boardSize;
		}

		public final int getLineWidth() {
			return this.lineWidth2;
		}

		public final int getPadding() {
			return this.padding;
		}
	}

	public static final class Companion {
		private Companion() {
		}
	}

	public static final Companion companion = new Companion();

	private Context context;

	protected final Context getContext() {
		return this.context;
	}

	private final Resources resources;

	protected final Resources getResources() {
		return this.resources;
	}

	public Paint centerTextPaint;
	public final Paint baseStrokePaint;
	public final Paint shadowPaint;
	public final Paint whitePaint;
	public Paint activeTextPaint;
	public Paint whiteTextPaint;
	public Paint blackTextPaint;
	public Paint crossCursorPaint;
	public Paint redCrossPaint;
	public Paint greenPaint;
	public Paint greenStrokePaint;
	public Paint redPaint;

	protected final Paint dotPaint;
	protected final Paint linePaint;

	private final int borderColor = Color.parseColor("#E4E4E4");

	protected Drawable blackStone;
	protected Drawable whiteStone;
	protected Drawable blackStoneHover;
	protected Drawable whiteStoneHover;

	public Bitmap blackStoneBitmap;
	public Bitmap whiteStoneBitmap;

	public ShapeDrawable triangleShape;
	public ShapeDrawable dotShape;
	public ShapeDrawable crossShape;
	public ShapeDrawable squareShape;
	public ShapeDrawable blackCross;
	public ShapeDrawable whiteCross;
	public ShapeDrawable highlightDot;

	/**
	 * Null until applyConfig runs, and every draw method dereferences it.
	 */
	protected Config config;

	protected final Paint highlightPaint;

	/**
	 * Paint copies made with new Paint(other) start from the source's settings, so shadowPaint and
	 * whitePaint inherit the 4px black stroke, and whitePaint changes only the colour.
	 */
	public BoardRenderer(Context context) {
		this.context = context;
		this.resources = this.context.getResources();

		centerTextPaint = new Paint();
		centerTextPaint.setAntiAlias(true);
		centerTextPaint.setColor(Color.BLACK);
		centerTextPaint.setTextAlign(Paint.Align.CENTER);

		baseStrokePaint = new Paint();
		baseStrokePaint.setAntiAlias(true);
		baseStrokePaint.setColor(Color.BLACK);
		baseStrokePaint.setStyle(Paint.Style.STROKE);
		baseStrokePaint.setStrokeWidth(4);

		shadowPaint = new Paint(baseStrokePaint);
		whitePaint = new Paint(baseStrokePaint);
		whitePaint.setColor(Color.WHITE);

		whiteTextPaint = new Paint();
		whiteTextPaint.setAntiAlias(true);
		whiteTextPaint.setStrokeWidth(0);
		whiteTextPaint.setColor(Color.WHITE);
		blackTextPaint = new Paint(whiteTextPaint);
		blackTextPaint.setColor(Color.rgb(33, 33, 33));

		crossCursorPaint = new Paint();
		crossCursorPaint.setColor(Color.rgb(158, 55, 158));
		// The width is a dimension resource in pixels, so it follows screen density rather than
		// cell size; redCrossPaint copies it.
		crossCursorPaint.setStrokeWidth(this.getResources().getDimensionPixelSize(ResIds.DimenIds.cross_cursor_size));

		redCrossPaint = new Paint(crossCursorPaint);
		redCrossPaint.setColor(Color.rgb(232, 25, 25));

		greenPaint = new Paint();
		greenPaint.setAntiAlias(true);
		greenPaint.setColor(Color.rgb(0, 200, 0));
		greenStrokePaint = new Paint(greenPaint);
		greenStrokePaint.setStyle(Paint.Style.STROKE);

		redPaint = new Paint();
		redPaint.setAntiAlias(true);
		redPaint.setColor(Color.rgb(200, 0, 0));

		dotPaint = new Paint();
		dotPaint.setAntiAlias(true);

		linePaint = new Paint();
		linePaint.setAntiAlias(true);

		highlightPaint = new Paint();
		highlightPaint.setAntiAlias(true);
		highlightPaint.setColor(Color.argb(170, 128, 125, 44));
		highlightPaint.setStyle(Paint.Style.STROKE);
		highlightPaint.setStrokeWidth(0);
	}

	public void applyConfig(Config config) {
		this.config = config;

		float cellSize = config.getCellSize();
		int boardSize = config.getBoardSize();
		// A width of 1 or less becomes 0, which Android draws as a one-pixel hairline.
		linePaint.setStrokeWidth(config.getLineWidth() > 1 ? config.getLineWidth() : 0);
		// Digits are 82% of a cell, e.g. 32.8px text for a 40px cell.
		whiteTextPaint.setTextSize(cellSize * 0.82f);
		blackTextPaint.setTextSize(cellSize * 0.82f);
		activeTextPaint = blackTextPaint;

		// The small cross covers the middle half of a cell: for cellSize 40, s4 is 10 and both
		// strokes run from 10 to 30.
		final float s4 = cellSize / 4;
		Path crossPath = new Path();
		crossPath.moveTo(s4, s4);
		crossPath.lineTo(cellSize - s4, cellSize - s4);
		crossPath.moveTo(s4, cellSize - s4);
		crossPath.lineTo(cellSize - s4, s4);

		final Paint strokeTemplate = new Paint();
		strokeTemplate.setAntiAlias(true);
		strokeTemplate.setColor(Color.WHITE);
		strokeTemplate.setStyle(Paint.Style.STROKE);
		strokeTemplate.setStrokeWidth(2);

		whiteCross = new ShapeDrawable(new PathShape(crossPath, cellSize, cellSize));
		// Paint.set copies the template, so turning the template black on the next line leaves
		// whiteCross white.
		whiteCross.getPaint().set(strokeTemplate);
		strokeTemplate.setColor(Color.BLACK);
		blackCross = new ShapeDrawable(new PathShape(crossPath, cellSize, cellSize));
		blackCross.getPaint().set(strokeTemplate);

		Path trianglePath = new Path();
		trianglePath.moveTo(0, cellSize);
		trianglePath.lineTo(cellSize / 2, 0);
		trianglePath.lineTo(cellSize, cellSize);
		trianglePath.close();
		triangleShape = new ShapeDrawable(new PathShape(trianglePath, cellSize, cellSize));

		Path squarePath = new Path();
		squarePath.moveTo(0, 0);
		squarePath.lineTo(cellSize, 0);
		squarePath.lineTo(cellSize, cellSize);
		squarePath.lineTo(0, cellSize);
		squarePath.close();
		squareShape = new ShapeDrawable(new PathShape(squarePath, cellSize, cellSize));

		Path crossShapePath = new Path();
		crossShapePath.moveTo(0, 0);
		crossShapePath.lineTo(cellSize, cellSize);
		crossShapePath.moveTo(cellSize, 0);
		crossShapePath.lineTo(0, cellSize);
		crossShape = new ShapeDrawable(new PathShape(crossShapePath, cellSize, cellSize));

		Path path = new Path();
		path.addCircle(cellSize / 2, cellSize / 2, cellSize / 2, Path.Direction.CW);
		dotShape = new ShapeDrawable(new PathShape(path, cellSize, cellSize));

		Path highlightPath = new Path();
		highlightPath.addCircle(cellSize / 2, cellSize / 2, cellSize / 2, Path.Direction.CW);
		highlightDot = new ShapeDrawable(new PathShape(highlightPath, cellSize, cellSize));
		highlightDot.getPaint().set(highlightPaint);

		// The bitmap is the cell minus padding on both sides, matching the inset bounds the draw
		// methods use: cellSize 40 with padding 3 gives 34px. The floor of 1 keeps createBitmap
		// from being asked for a zero or negative size.
		int size = config.getPadding() * 2;
		int stoneSize = Math.max(1, Math.round(cellSize) - size);
		blackStoneBitmap = createBlackStoneBitmap(stoneSize);
		whiteStoneBitmap = createWhiteStoneBitmap(stoneSize);
	}

	public abstract void drawCell(Canvas canvas, int l, int t, int r, int b);

	/**
	 * clipBounds holds cell indices with an inclusive right and bottom, so columns 0..18 give
	 * width 18 and 19 vertical lines. Lines begin at cell centres. On a board edge they stop at
	 * that centre; on an inner edge of the region they run to the region's border so they meet the
	 * neighbouring region.
	 */
	public final void drawGrid(Canvas canvas, Rect clipBounds) {
		float cellSize = config.getCellSize();
		int boardSize = config.getBoardSize();

		float gridOffset = cellSize / 2;
		int exposedWidth = clipBounds.width() + 1;
		int exposedHeight = clipBounds.height() + 1;

		float right = cellSize * exposedWidth;
		float bottom = cellSize * exposedHeight;

		float left;
		if (clipBounds.left == 0) {
			left = gridOffset;
		} else {
			left = 0;
		}
		if (clipBounds.right == boardSize - 1) {
			right -= gridOffset;
		}

		float startY;
		if (clipBounds.top == 0) {
			startY = gridOffset;
		} else {
			startY = 0;
		}
		if (clipBounds.bottom == boardSize - 1) {
			bottom -= gridOffset;
		}

		int columns = clipBounds.width();
		for (int i = 0; i <= columns; i++) {
			float x = gridOffset + (i * cellSize);
			canvas.drawLine(x, startY, x, bottom, linePaint);
		}
		int rows = clipBounds.height();
		for (int i = 0; i <= rows; i++) {
			float y = gridOffset + (i * cellSize);
			canvas.drawLine(left, y, right, y, linePaint);
		}

		// Star points, placed "margin" half-cells away from each edge
		float gridSize = cellSize * boardSize;
		// With cellSize 40, gridOffset is 20. On a 19-line board, margin 7 puts the corner points
		// at 140px, the centre of the fourth cell. On a 9-line board, margin 5 gives 100px, the
		// third cell. Points are placed in board coordinates and shifted by the region's origin,
		// so points outside the region land off the drawn area.
		int margin;
		if (boardSize > 12) {
			margin = 7;
		} else {
			margin = 5;
		}
		float xStart = clipBounds.left * cellSize;
		float yStart = clipBounds.top * cellSize;
		// A quarter of half a cell, e.g. 5px for 40px cells.
		float radius = (gridOffset) / 4;
		canvas.drawCircle(-xStart + margin * gridOffset, -yStart + margin * gridOffset, radius, dotPaint);
		canvas.drawCircle(-xStart + gridSize - margin * gridOffset, -yStart + margin * gridOffset, radius, dotPaint);
		canvas.drawCircle(-xStart + margin * gridOffset, -yStart + gridSize - margin * gridOffset, radius, dotPaint);
		canvas.drawCircle(-xStart + gridSize - margin * gridOffset, -yStart + gridSize - margin * gridOffset, radius, dotPaint);

		// An odd size has a centre point: for 19 cells of 40px, gridSize / 2 is 380, the centre of
		// cell 9. Boards above 10 lines also get four side points midway along the edges.
		if (boardSize % 2 == 1) {/* Board size is odd */
			canvas.drawCircle(-xStart + gridSize / 2, -yStart + gridSize / 2, radius, dotPaint);
			if (boardSize > 10) {
				canvas.drawCircle(-xStart + gridSize / 2, -yStart + margin * gridOffset, radius, dotPaint);
				canvas.drawCircle(-xStart + gridSize / 2, -yStart + gridSize - margin * gridOffset, radius, dotPaint);
				canvas.drawCircle(-xStart + margin * gridOffset, -yStart + gridSize / 2, radius, dotPaint);
				canvas.drawCircle(-xStart + gridSize - margin * gridOffset, -yStart + gridSize / 2, radius, dotPaint);
			}
		}
	}

	public abstract Bitmap createBlackStoneBitmap(int cellSize);

	public abstract Bitmap createWhiteStoneBitmap(int cellSize);

	/**
	 * x and y are the cell's top-left pixel. The stone is inset by the padding, while the cross
	 * gets the whole cell because its strokes are already a quarter cell in.
	 */
	public final void drawBlackStone(Canvas canvas, int x, int y, int cellSize) {
		int p = config.getPadding();
		blackStone.setBounds(x + p, y + p, x + cellSize - p, y + cellSize - p);
		blackStone.draw(canvas);
		whiteCross.setBounds(x, y, x + cellSize, y + cellSize);
		whiteCross.draw(canvas);
	}

	/**
	 * Same as drawBlackStone, with the white stone and the black cross.
	 */
	public final void drawWhiteStone(Canvas canvas, int x, int y, int cellSize) {
		int p = config.getPadding();
		whiteStone.setBounds(x + p, y + p, x + cellSize - p, y + cellSize - p);
		whiteStone.draw(canvas);
		blackCross.setBounds(x, y, x + cellSize, y + cellSize);
		blackCross.draw(canvas);
	}

	/**
	 * Draws only the translucent hover stone, with no cross, in the same padded bounds as a placed
	 * stone.
	 */
	public final void drawBlackHover(Canvas canvas, int x, int y, int cellSize) {
		int p = config.getPadding();
		blackStoneHover.setBounds(x + p, y + p, x + cellSize - p, y + cellSize - p);
		blackStoneHover.draw(canvas);
	}

	public final void drawWhiteHover(Canvas canvas, int x, int y, int cellSize) {
		int p = config.getPadding();
		whiteStoneHover.setBounds(x + p, y + p, x + cellSize - p, y + cellSize - p);
		whiteStoneHover.draw(canvas);
	}

	/**
	 * highlightDot is a circle stroked with the translucent zero-width highlightPaint, so this
	 * draws a hairline ring just inside the padding.
	 */
	public final void drawMarker(Canvas canvas, int x, int y, int cellSize) {
		int p = config.getPadding();
		highlightDot.setBounds(x + p, y + p, x + cellSize - p, y + cellSize - p);
		highlightDot.draw(canvas);
	}
}
