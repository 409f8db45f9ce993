package zalneza.games.ego.lib;

/**
 * Hands on the resource ids under the names that the board renderers use.
 */
public final class ResIds {

    private ResIds() {
    }

    public static final class DimenIds {
        public static final int cross_cursor_size = R.dimen.cross_cursor_size;
        public static final int blackwhite_theme_stone_border = R.dimen.blackwhite_theme_stone_border;
    }

    public static final class DrawableIds {
        public static final int wood2 = R.drawable.wood2;
    }
}
