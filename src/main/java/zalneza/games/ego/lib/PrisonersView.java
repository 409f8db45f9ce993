/*
 * Draws a single stone, white or black as the showWhiteStone attribute sets, with the count of
 * captured stones written over it in the opposite color. The stone size comes from a dimension
 * resource and fixes both the view's size and the text size. setCapturedStones redraws only when
 * the shown text changes, shrinking the font as digits are added.
 */
package zalneza.games.ego.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import net.zalneza.commonlib.graphics.GraphicsExtensionsKt;

public final class PrisonersView extends View {
    public void setCapturedStones(int capturedStones) {
        String text = Integer.toString(capturedStones);

        if (!text.equals(mCapturedText)) {
            mCapturedText = text;
            int digits = mCapturedText.length();
            // The text size drops by a tenth of the stone size per extra digit: 1 digit gives 0.7,
            // 2 digits 0.6, 3 digits 0.5 times the stone size.
            mPaint.setTextSize((0.7f - (digits - 1) * 0.1f) * mStoneSize);
            invalidate();
        }
    }

    @SuppressWarnings("unused")
    public PrisonersView(final Context context) {
        this(context, null, 0);
    }

    @SuppressWarnings("unused")
    public PrisonersView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("UnusedParameters")
    public PrisonersView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Without attributes, as when built from code, the stone stays black.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrisonersView);

            mWhiteStone = a.getBoolean(R.styleable.PrisonersView_showWhiteStone, false);

            a.recycle();
        }

        mPaint = new Paint();
        // The text contrasts with the stone: black text on a white stone, white on a black one.
        mPaint.setColor(mWhiteStone ? Color.BLACK : Color.WHITE);
        mPaint.setAntiAlias(true);
        // Must run after mPaint exists, since initStones ends in setCapturedStones, which sets the
        // paint's text size.
        initStones();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        mStoneDrawable.draw(canvas);

        Rect bounds = new Rect();
        // The glyph height from the bounds centers the text vertically: for a 40 px stone and 20
        // px text, the baseline is (40 - 20) / 2 + 20 = 30.
        mPaint.getTextBounds(mCapturedText, 0, mCapturedText.length(), bounds);
        float width = GraphicsExtensionsKt.measureText(mPaint, mCapturedText);
        canvas.drawText(mCapturedText,
                (mStoneSize - width) / 2f,
                (mStoneSize - bounds.height()) / 2f + bounds.height(), mPaint);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are overridden: the view is always a square the size of the stone.
        setMeasuredDimension(mStoneSize, mStoneSize);
    }

    private void initStones() {
        mStoneSize = Math.round(getResources().getDimension(R.dimen.prisoners_view_stone_size));

        if (mWhiteStone) {
            final Paint stonePaint = new Paint();
            stonePaint.setAntiAlias(true);
            // The white stone shades along a diagonal, from white at a third of the width on the
            // top edge to gray at the bottom right corner.
            stonePaint.setShader(new LinearGradient((int) (mStoneSize * 0.33), 0, mStoneSize,
                    mStoneSize, Color.rgb(255, 255, 255), Color.rgb(142, 142, 142),
                    Shader.TileMode.CLAMP));
            mStoneDrawable = new ShapeDrawable(new OvalShape());
            //noinspection ConstantConditions
            mStoneDrawable.getPaint().set(stonePaint);
            //noinspection ConstantConditions
            mStoneDrawable.setBounds(0, 0, mStoneSize, mStoneSize);
        } else {
            final Paint stonePaint = new Paint();
            stonePaint.setAntiAlias(true);
            // The black stone's radial gradient is centered above and left of the middle, giving a
            // lighter spot near the top.
            stonePaint.setShader(new RadialGradient(mStoneSize / 3f, mStoneSize / 10f,
                    mStoneSize / 2.1f, Color.rgb(70, 70, 70), Color.BLACK, Shader.TileMode.CLAMP));
            mStoneDrawable = new ShapeDrawable(new OvalShape());
            //noinspection ConstantConditions
            mStoneDrawable.getPaint().set(stonePaint);
            //noinspection ConstantConditions
            mStoneDrawable.setBounds(0, 0, mStoneSize, mStoneSize);
        }

        // The text starts empty, so 0 always counts as a change here; this sets the first text
        // size and shows "0".
        setCapturedStones(0);
    }

    // stone image
    private ShapeDrawable mStoneDrawable;
    private int mStoneSize;

    private boolean mWhiteStone;
    private final Paint mPaint;
    private String mCapturedText = "";
}
