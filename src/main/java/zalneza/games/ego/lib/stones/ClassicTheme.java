/*
 * Reuses the FlatStones drawing with a grey board, black lines, black stones and light grey white
 * stones, changing only the colours its getters return.
 */
package zalneza.games.ego.lib.stones;

import android.content.Context;
import android.graphics.Color;

public final class ClassicTheme extends FlatStones {
	/**
	 * Being static, this is already set when the FlatStones constructor calls getCellColor, which
	 * happens before this class's instance initialisers run; lineColor is static for the same
	 * reason.
	 */
	private static final int cellColor = Color.parseColor("#8D8D8D");
	@Override protected int getCellColor() {
		return cellColor;
	}

	private static final int lineColor = Color.BLACK;
	@Override protected int getLineColor() {
		return lineColor;
	}

	private final int blackFill = Color.BLACK;
	@Override protected int getBlackFill() {
		return blackFill;
	}

	private final int blackStroke = Color.BLACK;
	@Override protected int getBlackStroke() {
		return blackStroke;
	}

	private final int whiteFill = Color.parseColor("#CCCCCC");
	@Override protected int getWhiteFill() {
		return whiteFill;
	}

	private final int whiteStroke = Color.BLACK;
	@Override protected int getWhiteStroke() {
		return whiteStroke;
	}

	private final int borderColor = Color.parseColor("#B8B8B8");

	public ClassicTheme(Context context) {
		super(context);
	}
}
