/*
 * Nested holder classes group resource ids by kind: layouts, dimensions, view ids and strings.
 * Each field holds the matching value from this library's R class.
 */
package net.zalneza.commonlib;

/**
 * Hands on the resource ids under the names that the screens use.
 */
public final class ViewIds {

    /**
     * Private so no instance is made; every value is read through the static fields of the nested
     * classes.
     */
    private ViewIds() {
    }

    public static final class Layout {
        public static final int screen_about = R.layout.screen_about;
        public static final int screen_about_app_item = R.layout.screen_about_app_item;
    }

    public static final class Dimen {
        /**
         * DrawShadowFrameLayout reads this same dimension from R directly as its shadow's height.
         */
        public static final int toolbar_elevation = R.dimen.toolbar_elevation;
    }

    public static final class ViewId {
        public static final int img_app_icon = R.id.img_app_icon;
        public static final int txt_app_name_and_version = R.id.txt_app_name_and_version;
        public static final int txt_copyright = R.id.txt_copyright;
        public static final int btn_rate_app = R.id.btn_rate_app;
        public static final int btn_email = R.id.btn_email;
        public static final int panel_other_apps = R.id.panel_other_apps;
        public static final int clickable_panel = R.id.clickable_panel;
        public static final int img_app_item_icon = R.id.img_app_item_icon;
        public static final int txt_app_item_name = R.id.txt_app_item_name;
        public static final int txt_app_item_description = R.id.txt_app_item_description;
    }

    public static final class Strings {
        public static final int app_name = R.string.app_name;
        public static final int _support_email = R.string._support_email;
    }
}
