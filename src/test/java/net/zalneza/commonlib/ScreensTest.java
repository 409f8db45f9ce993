/*
 * Renders and drives the shared screen frame, the about screen and the app list builder under
 * Robolectric with native graphics, so drawn pixels can be read back. Frame tests check the back
 * icon, the toolbar shadow overlay and the toasts shown for ResourceMessage events; about screen
 * tests check its texts, the store and mail intents for each build, and the other-apps panel.
 * Started screens stay registered on the default EventBus, so its static instance is cleared after
 * each test.
 */
package net.zalneza.commonlib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import net.zalneza.commonlib.activities.BaseActivity;
import net.zalneza.commonlib.helpers.AboutActivity;
import net.zalneza.commonlib.helpers.AppListBuilder;
import net.zalneza.commonlib.resources.ResourceMessage;
import net.zalneza.commonlib.views.DrawShadowFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zalneza.games.ego.example.ExampleScreen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    public static class NoBackIconScreen extends ExampleScreen {
        @Override protected boolean showBackIcon() { return false; }
    }

    public static class NoShadowScreen extends ExampleScreen {
        @Override protected boolean showToolbarShadow_Api21() { return false; }
    }

    /**
     * Its layout has no toolbar, so getSupportActionBar returns null.
     */
    public static class NoToolbarScreen extends BaseActivity {
        @Override protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.screen_about_app_item);
        }
    }

    // Screens left started by a test would stay on the shared bus: the next app gets a new one.
    @After public void newEventBus() {
        // EventBus.getDefault creates a fresh bus when this field is null.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    private static final String PLAY = "https://play.google.com/store/apps/details?id=";

    /**
     * Lays the view out at 40 by 40, draws it into a bitmap and returns the alpha of the
     * top-centre pixel, where the toolbar shadow falls; 0 means nothing was drawn there.
     */
    private static int topAlpha(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return Color.alpha(bitmap.getPixel(20, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A ResourceMessage posted while the screen is resumed shows its string as a toast; after
     * pause and stop the second message shows none, so the count stays at 1. The home item
     * finishes the screen, and NoShadowScreen draws no shadow.
     */
    @Test public void baseActivityFrame() {
        ActivityController<ExampleScreen> controller = Robolectric.buildActivity(ExampleScreen.class).setup();
        ExampleScreen screen = controller.get();
        assertNotEquals(0, screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        DrawShadowFrameLayout frame = screen.findViewById(R.id.toolbar_shadow_overlay);
        assertTrue(topAlpha(frame) > 0);
        frame.setShadowVisible(false, false);
        assertEquals(0, topAlpha(frame));

        BaseApplication.getEventBus().post(new ResourceMessage(R.string.app_name));
        assertEquals("Ego", ShadowToast.getTextOfLatestToast());
        controller.pause().stop();
        BaseApplication.getEventBus().post(new ResourceMessage(R.string._support_email));
        assertEquals(1, ShadowToast.shownToastCount());

        assertTrue(screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(screen.isFinishing());
        assertEquals(0, topAlpha(Robolectric.buildActivity(NoShadowScreen.class).setup().get().findViewById(R.id.toolbar_shadow_overlay)));
    }

    @Test public void frameWithoutBackIconOrToolbar() {
        ActionBar bar = Robolectric.buildActivity(NoBackIconScreen.class).setup().get().getSupportActionBar();
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertNull(Robolectric.buildActivity(NoToolbarScreen.class).setup().get().getSupportActionBar());
    }

    /**
     * Starts the about screen with an icon and an app array as extras.
     */
    private static AboutActivity about(AppListBuilder.App... apps) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)
                .putExtra("icon_resid", R.drawable.wood2).putExtra("apps_arr", apps);
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    /**
     * Returns the intent that the click launched.
     */
    private static Intent click(Activity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test public void aboutScreen() {
        AboutActivity about = about(new AppListBuilder.App("net.zalneza.android.chess", R.string.app_name, R.string._support_email, R.drawable.wood2));
        assertEquals("Ego 1.0", text(about, R.id.txt_app_name_and_version));
        assertEquals("Ego 1.0", about.getTitle().toString());
        assertEquals("© Acme Apps " + Math.max(2016, Calendar.getInstance().get(Calendar.YEAR)), text(about, R.id.txt_copyright));
        assertEquals(R.drawable.wood2, shadowOf(((android.widget.ImageView) about.findViewById(R.id.img_app_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(PLAY + "zalneza.games.ego.lib", click(about, about.findViewById(R.id.btn_rate_app)).getDataString());
        Intent mail = click(about, about.findViewById(R.id.btn_email));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@acmeapps.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Ego 1.0 (Google Play)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ViewGroup panel = about.findViewById(R.id.panel_other_apps);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(1, panel.getChildCount());
        assertTrue(click(about, panel.findViewById(R.id.clickable_panel)).getDataString().endsWith(Uri.encode("utm_source=AndroidApp.ego.lib&utm_campaign=AboutPage")));
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    /**
     * On Amazon the rate button opens the Amazon store link and the subject says Amazon; with no
     * apps, the panel is hidden.
     */
    @Test @Config(application = PurchasesAndAdsTest.AmazonApp.class)
    public void aboutScreenOnAmazonWithoutApps() {
        AboutActivity about = about();
        assertEquals("https://www.amazon.com/gp/mas/dl/android?p=zalneza.games.ego.lib", click(about, about.findViewById(R.id.btn_rate_app)).getDataString());
        assertEquals("Ego 1.0 (Amazon)", click(about, about.findViewById(R.id.btn_email)).getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(View.GONE, about.findViewById(R.id.panel_other_apps).getVisibility());
    }

    /**
     * A null app and the app whose package is the context's own are dropped, so inflateAppViews
     * returns 1. The description shows the second string resource, and the Play link carries an
     * encoded referrer with the app-list campaign.
     */
    @Test public void appListDropsNullAndSelfAndTagsStoreLinks() {
        Activity activity = Robolectric.buildActivity(ExampleScreen.class).setup().get();
        AppListBuilder.App chess = new AppListBuilder.App("net.zalneza.android.chess", R.string.app_name, R.string._support_email, R.drawable.wood2);
        LinearLayout box = new LinearLayout(activity);
        assertEquals(1, new AppListBuilder(activity).addApp(null)
                .addApp(new AppListBuilder.App(activity.getPackageName(), R.string.app_name, R.string.app_name, R.drawable.wood2))
                .addApp(chess).inflateAppViews(box));
        assertEquals(1, box.getChildCount());
        assertEquals("Ego", ((TextView) box.findViewById(R.id.txt_app_item_name)).getText().toString());
        assertEquals("support@acmeapps.example", ((TextView) box.findViewById(R.id.txt_app_item_description)).getText().toString());
        assertEquals(PLAY + "net.zalneza.android.chess&referrer=" + Uri.encode("utm_source=AndroidApp.ego.lib&utm_campaign=AcmeAppList"),
                click(activity, box.findViewById(R.id.clickable_panel)).getDataString());

        // With a different package name, utm_source is that name as is, while this app's own
        // package gives AndroidApp.ego.lib.
        Context other = new ContextWrapper(activity) {
            @Override public String getPackageName() { return "com.example.other"; }
        };
        LinearLayout otherBox = new LinearLayout(activity);
        new AppListBuilder(other).addApp(chess).inflateAppViews(otherBox);
        assertTrue(click(activity, otherBox.findViewById(R.id.clickable_panel)).getDataString()
                .endsWith(Uri.encode("utm_source=com.example.other&utm_campaign=AcmeAppList")));
    }
}
