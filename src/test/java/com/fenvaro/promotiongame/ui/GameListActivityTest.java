/*
 * Builds GameListActivity with or without a game id and plays the page by hand: the test fires the
 * WebViewClient's onPageFinished itself, then calls the GameJsBridge registered as "javaObject"
 * the way page script would. JavaScript that the activity sends back is read from the
 * ShadowWebView's last evaluated string, and bridge calls that change views are followed by an
 * idle before checking.
 */
package com.fenvaro.promotiongame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import net.fenvaro.promotionsdk.R;

import promotion.game.h5.bridge.GameJsBridge;

/** The game centre: its menu page, and the page's calls through the "javaObject" bridge. */
@RunWith(RobolectricTestRunner.class)
public class GameListActivityTest {

    private static GameListActivity start(Intent intent) {
        return Robolectric.buildActivity(GameListActivity.class, intent).setup().get();
    }

    private static GameJsBridge bridge(WebView webView) {
        return (GameJsBridge) shadowOf(webView).getJavascriptInterface("javaObject");
    }

    @Test
    public void loadsMenuAndFollowsThePage() {
        // The id 7 given here comes back in the onPlay call once the page has finished.
        Intent intent = new Intent().putExtra("com.fenvaro.promotiongame.ui.GameListActivity.GAME_ID", 7);
        GameListActivity activity = start(intent);
        WebView webView = activity.gameWebView;
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://games.playhub.example/h5game/menu/v2/index.html", shadow.getLastLoadedUrl());

        // the page finishes: the spinner goes, the page shows and is asked to play the given game
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_loading).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("javascript:onPlay(7)", shadow.getLastEvaluatedJavascript());

        GameJsBridge bridge = bridge(webView);
        bridge.setFullScreen(true);
        // Each toggle is checked after an idle: true hides the toolbar and false shows it again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        bridge.setFullScreen(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());

        bridge.enableBackHandling();
        activity.onBackPressed();
        // With page handling enabled, back goes to the page's onBackPressed instead of finishing
        // the activity.
        assertFalse(activity.isFinishing());
        assertEquals("javascript:onBackPressed()", shadow.getLastEvaluatedJavascript());

        bridge.closePage();
        shadowOf(Looper.getMainLooper()).idle();
        // closePage ends the activity once its work has run on the main looper.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithoutPageHandlingLeaves() {
        GameListActivity activity = start(new Intent());
        // There is no enableBackHandling call, so back finishes directly; no GAME_ID extra is
        // needed for that.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
