/*
 * Gives the board's background paint a shader that tiles the wood2 drawable, mirrored on both axes
 * so that each tile's edges meet a reflected copy.
 */
package zalneza.games.ego.lib.stones;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Shader;

import zalneza.games.ego.lib.ResIds;

public final class WoodBackground extends BoardBackground {

	public WoodBackground(Context context) {
		super(context);
	}

	@Override
	protected void paintBackground(Paint backgroundPaint) {
		backgroundPaint.setShader(new BitmapShader(BitmapFactory.decodeResource(this.getContext().getResources(), ResIds.DrawableIds.wood2),
				Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
	}
}
