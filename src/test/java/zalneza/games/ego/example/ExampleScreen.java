package zalneza.games.ego.example;

import android.os.Bundle;

import net.zalneza.commonlib.activities.BaseActivity;

import zalneza.games.ego.lib.R;

/**
 * The README's example screen: a layout with the toolbar, its shadow overlay and a banner container.
 */
public class ExampleScreen extends BaseActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_screen);
    }

    @Override protected String admobBannerId() {
        return "ca-app-pub-0000000000000000/1111111111";
    }

    @Override protected String admobInterstitialId() {
        return "ca-app-pub-0000000000000000/2222222222";
    }
}
