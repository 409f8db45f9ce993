/*
 * Paints views and board themes into bitmaps under Robolectric's native graphics and checks the
 * colours of single pixels. draw lays out a view and paints it over a blue background. textSize
 * finds the bounding box of the count's digits, over computes the colour a translucent draw should
 * produce, and assertColor compares colours with a small tolerance. The tests cover PrisonersView,
 * three BoardRenderer themes, the white stone border, and BoardView animations stepped by an
 * ObjectAnimator.
 */
package zalneza.games.ego.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import zalneza.games.ego.lib.stones.BoardRenderer;
import zalneza.games.ego.lib.stones.ClassicTheme;
import zalneza.games.ego.lib.stones.FlatStones;
import zalneza.games.ego.lib.stones.WoodBackground;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
    private static final int C = 40; // cell size in pixels
    /**
     * LINE is the grid colour expected from FlatStones and WoodBackground; ClassicTheme draws its
     * grid in black.
     */
    private static final int BLACK = Color.BLACK, WHITE = Color.WHITE, LINE = Color.rgb(64, 64, 64);
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static Bitmap draw(View view) {
        // Zero for both specs is UNSPECIFIED mode, so the view measures at its own preferred size.
        view.measure(0, 0);
        // A view the test has already laid out keeps its bounds; only an unlaid view gets its
        // measured size.
        if (view.getWidth() == 0) view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // A blue fill separates unpainted pixels from painted ones; the dark test below rejects it
        // through its blue check.
        bitmap.eraseColor(Color.BLUE);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Width and height of the pixels of the count: light on a black stone, dark on a white one.
    private static int[] textSize(Bitmap b, boolean light) {
        // With no matching pixel the result is -1 - 999 = -1000 on each axis, so every size check
        // fails. The sentinel 999 assumes bitmaps under 999 pixels.
        int minX = 999, minY = 999, maxX = -1, maxY = -1;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int p = b.getPixel(x, y);
                // Dark pixels must also be low in blue, otherwise the blue background (red 0)
                // would count as text.
                if (light ? Color.red(p) > 200 : Color.red(p) < 60 && Color.blue(p) < 60) {
                    minX = Math.min(minX, x); maxX = Math.max(maxX, x);
                    minY = Math.min(minY, y); maxY = Math.max(maxY, y);
                }
            }
        }
        return new int[] {maxX - minX, maxY - minY};
    }

    // fg drawn with alpha a over bg.
    private static int over(int bg, int fg, int a) {
        // Each channel is blended separately, and the division truncates: black over 0x8D at alpha
        // 112 gives 141 * 143 / 255 = 79.
        return Color.rgb((Color.red(bg) * (255 - a) + Color.red(fg) * a) / 255,
                (Color.green(bg) * (255 - a) + Color.green(fg) * a) / 255,
                (Color.blue(bg) * (255 - a) + Color.blue(fg) * a) / 255);
    }

    private static void assertColor(String what, int expected, int actual) {
        int d = Math.max(Math.abs(Color.red(expected) - Color.red(actual)),
                Math.max(Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
        // A difference of up to 3 in any channel absorbs rounding in the blend. The message masks
        // off alpha.
        assertTrue(what + String.format(": expected %06X, got %06X", expected & 0xFFFFFF, actual & 0xFFFFFF), d <= 3);
    }

    // A point of the cell off the grid lines and the stone's cross, inside the stone.
    private static int inCell(Bitmap b, int x, int y) {
        // Grid lines pass through the cell centre at offset 20, so (30, 25) is 10 pixels right of
        // and 5 below the centre.
        return b.getPixel(x * C + 30, y * C + 25);
    }

    @Test
    public void prisonersViewShowsCountOnStoneOfItsColour() {
        // Setting the showWhiteStone attribute gives a white stone; without attributes the view
        // draws a black one.
        PrisonersView white = new PrisonersView(ctx,
                Robolectric.buildAttributeSet().addAttribute(R.attr.showWhiteStone, "true").build());
        PrisonersView black = new PrisonersView(ctx);
        Bitmap w = draw(white), b = draw(black);
        int s = w.getWidth();
        // The width is used for both axes, and the point at s/10 from the top lies on the stone:
        // bright red for white, low red for black.
        assertTrue(Color.red(w.getPixel(s / 2, s / 10)) > 180);
        assertTrue(Color.red(b.getPixel(s / 2, s / 10)) < 100);
        // A single digit is taller than a third of the view.
        assertTrue(textSize(w, false)[1] > s / 3);
        int[] one = textSize(b, true);
        assertTrue(one[1] > s / 3);

        black.setCapturedStones(123);
        int[] three = textSize(draw(black), true);
        // Three digits make the box wider, and its lower height shows the text was drawn smaller
        // to fit.
        assertTrue(three[0] > one[0]); // three digits
        assertTrue(three[1] < one[1]);     // in smaller text
    }

    // Cells, grid, then on row 0: black stone, white stone, black hover, white hover, marker.
    private static Bitmap drawTheme(BoardRenderer r) {
        // The board is 9 by 9 with 40-pixel cells; the other Config arguments are passed as they
        // stand.
        r.applyConfig(new BoardRenderer.Config(C, 9, 2f, 9, 2, 2));
        Bitmap b = Bitmap.createBitmap(9 * C, 9 * C, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (int i = 0; i < 81; i++) {
            // Index i maps to column i % 9 and row i / 9; for example, i = 10 fills the cell at
            // pixels 40 to 80 on both axes.
            r.drawCell(c, i % 9 * C, i / 9 * C, i % 9 * C + C, i / 9 * C + C);
        }
        r.drawGrid(c, new Rect(0, 0, 8, 8));
        r.drawBlackStone(c, 0, 0, C);
        r.drawWhiteStone(c, C, 0, C);
        r.drawBlackHover(c, 2 * C, 0, C);
        r.drawWhiteHover(c, 3 * C, 0, C);
        r.drawMarker(c, 4 * C, 0, C);
        return b;
    }

    @Test
    public void themesDrawBoardInTheirOwnColours() {
        // WoodBackground's expected cell colour is the top-left pixel of its wood texture.
        int wood = BitmapFactory.decodeResource(ctx.getResources(), ResIds.DrawableIds.wood2).getPixel(0, 0);
        // Each row holds a renderer, its cell colour, its grid colour and its white stone fill.
        Object[][] themes = {
                {new FlatStones(ctx), WHITE, LINE, WHITE},
                {new ClassicTheme(ctx), 0xFF8D8D8D, BLACK, 0xFFCCCCCC},
                {new WoodBackground(ctx), wood, LINE, WHITE}};
        for (Object[] t : themes) {
            Bitmap b = drawTheme((BoardRenderer) t[0]);
            int cell = (Integer) t[1], line = (Integer) t[2], whiteFill = (Integer) t[3];
            String name = t[0].getClass().getSimpleName();
            assertColor(name + " cell", cell, inCell(b, 5, 5));
            // This point lies on the vertical line through the cell centre, 10 pixels below the
            // centre.
            assertColor(name + " grid", line, b.getPixel(5 * C + 20, 5 * C + 30));
            // This point, 2 right of and 3 above the centre of cell (2,2), touches neither grid
            // line, so only the star point dot can give it the line colour.
            assertColor(name + " star point", line, b.getPixel(2 * C + 22, 2 * C + 17));
            assertColor(name + " black", BLACK, inCell(b, 0, 0));
            assertColor(name + " white", whiteFill, inCell(b, 1, 0));
            // Hovers are translucent stones: black at alpha 112, white at alpha 144. On
            // ClassicTheme the black hover is 79 per channel (0x4F4F4F).
            assertColor(name + " black hover", over(cell, BLACK, 112), inCell(b, 2, 0));
            assertColor(name + " white hover", over(cell, whiteFill, 144), inCell(b, 3, 0));
            // The hairline ring covers most of this pixel: its 170 alpha counts as 149.
            assertColor(name + " marker", over(cell, Color.rgb(128, 125, 44), 149), b.getPixel(4 * C + 2, 15));
        }
    }

    @Test
    public void whiteStonesHaveBorderBlackOnesNone() {
        // A black stone's top edge matches its inside, while a white stone's top edge is more than
        // 40 darker in red than its inside.
        Bitmap b = drawTheme(new FlatStones(ctx));
        // The top edge of each stone against its inside.
        assertEquals(inCell(b, 0, 0), b.getPixel(20, 3));
        assertTrue(Color.red(b.getPixel(C + 20, 3)) < Color.red(inCell(b, 1, 0)) - 40);
    }

    @Test
    public void boardViewAnimatesStonesDrivenByObjectAnimator() {
        // Black plays (4,4) and White plays (3,2), so the board holds both stones before any
        // animation is added.
        Game game = new Game(9, 6.5, 0, null);
        game.play(new Point2(4, 4));
        game.play(new Point2(3, 2));
        final List<Rect> dirty = new ArrayList<>();
        // The override records each partial invalidation so the test can check which regions were
        // redrawn.
        BoardView view = new BoardView(ctx, game.getBoard(), new ClassicTheme(ctx)) {
            @Override
            public void invalidate(int l, int t, int r, int b) {
                dirty.add(new Rect(l, t, r, b));
            }
        };
        view.layout(0, 0, 9 * C, 9 * C);
        // These colours are ClassicTheme's, the same as in the theme table.
        int cell = 0xFF8D8D8D, black = BLACK, white = 0xFFCCCCCC;
        Bitmap b = draw(view);
        assertColor("board stone", black, inCell(b, 4, 4));
        assertColor("empty", cell, inCell(b, 5, 6));

        // The white stone comes in on (3,2), where the board already holds it, and the black stone
        // goes from (5,6), which is empty on the board.
        StoneAnimation coming = new StoneAnimation(3, 2, (byte) 2, true);
        StoneAnimation going = new StoneAnimation(5, 6, (byte) 1, false);
        view.animationManager.animations.add(coming);
        view.animationManager.animations.add(going);
        // The animator drives the manager's _animProgress property from 0 to 1, so the manager
        // needs a matching setter.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view.animationManager, "_animProgress", 0f, 1f);
        animator.setDuration(100).setInterpolator(new LinearInterpolator());
        // Setting the play time without starting the animator gives progress 40 / 100 = 0.4 under
        // the linear interpolator.
        animator.setCurrentPlayTime(40);

        // Running (progress 0.4): kept, the coming stone small, the going one large.
        assertFalse(coming.isFinished());
        assertEquals(2, view.animationManager.animations.size());
        b = draw(view);
        // Both stones are sampled at the same offsets: 14 pixels right of the centre should be
        // empty, and 4 right and 2 below the centre should be stone.
        assertColor("coming, outside", cell, b.getPixel(3 * C + 34, 2 * C + 24));
        assertColor("coming, inside", white, b.getPixel(3 * C + 24, 2 * C + 22));
        assertColor("going, outside", cell, b.getPixel(5 * C + 34, 6 * C + 24));
        assertColor("going, inside", black, b.getPixel(5 * C + 24, 6 * C + 22));

        // Finished: dropped, the board's own stones stay.
        animator.start();
        // Idling the paused main looper for the full 100 ms runs the started animator to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(coming.isFinished() && going.isFinished());
        assertTrue(view.animationManager.animations.isEmpty());
        b = draw(view);
        // Once the animation is gone, the board's own white stone fills the outer point, and the
        // empty (5,6) shows the cell colour.
        assertColor("came", white, b.getPixel(3 * C + 34, 2 * C + 24));
        assertColor("gone", cell, b.getPixel(5 * C + 24, 6 * C + 22));
        Rect comingCell = new Rect(3 * C, 2 * C, 4 * C, 3 * C), goingCell = new Rect(5 * C, 6 * C, 6 * C, 7 * C);
        // The last two redraws are the two animated cells, in the order the animations were added.
        assertEquals(comingCell, dirty.get(dirty.size() - 2));
        assertEquals(goingCell, dirty.get(dirty.size() - 1));
        // No redraw ever covered more or less than one animated cell.
        for (Rect r : dirty) assertTrue(r.equals(comingCell) || r.equals(goingCell));
    }
}
