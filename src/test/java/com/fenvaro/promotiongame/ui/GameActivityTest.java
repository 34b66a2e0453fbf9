/*
 * Drives GameActivity under Robolectric with a Game parsed from lenient JSON and put in the
 * intent, then checks the loading overlay, the requested orientation, the loaded URLs and the
 * "Exit" dialog. The page's side is played by calling the GameJsBridge registered as "javaObject"
 * directly and by invoking a WebView's client, as page script and link taps would. back() and
 * click() end with an idle of the main looper, so fragment transactions and posted view changes
 * have run before each check.
 */
package com.fenvaro.promotiongame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.fenvaro.promotiongame.vo.Game;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.fenvaro.promotionsdk.R;

import promotion.game.h5.bridge.GameJsBridge;

/** One game: the loading screen, the page's "loaded", the exit dialog and a game picked in it. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    /**
     * This must equal the extra key GameActivity reads; without a game under it, the activity
     * finishes, as closesWithoutAGame shows.
     */
    private static final String GAME = "com.fenvaro.promotiongame.ui.GameActivity.GAME";

    private static GameActivity start(String json) {
        // Gson parses leniently, so the unquoted names and single quotes of the test JSON are
        // accepted; absent fields keep their defaults.
        Intent intent = new Intent().putExtra(GAME, new Gson().fromJson(json, Game.class));
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    private static GameJsBridge bridge(WebView webView) {
        // Null when nothing was registered under that name; the cast fails if an object of another
        // type was.
        return (GameJsBridge) shadowOf(webView).getJavascriptInterface("javaObject");
    }

    /** Presses back and returns the exit dialog that it shows. */
    private static DialogFragment back(GameActivity activity) {
        activity.onBackPressed();
        // DialogFragment.show commits its transaction asynchronously, so the fragment can only be
        // found after the idle; null means back showed no dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Exit");
    }

    private static void click(DialogFragment dialog, int id) {
        dialog.requireDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closesWithoutAGame() {
        assertTrue(Robolectric.buildActivity(GameActivity.class).setup().get().isFinishing());
    }

    @Test
    public void playsLoadsAndAsksBeforeLeaving() {
        GameActivity activity = start("{id:1,title:'Ball',url:'http://g.example/ball.html',orientation:1}");
        View loading = activity.findViewById(R.id.layout_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_icon)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_loading)).getDrawable());
        // Orientation 1 in the game is expected to come out as a landscape request.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("http://g.example/ball.html", shadowOf(activity.gameWebView).getLastLoadedUrl());

        bridge(activity.gameWebView).onGameLoaded();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, loading.getVisibility());

        // Keep playing dismisses the dialog and leaves the game running.
        click(back(activity), R.id.btn_keep_playing);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Exit"));
        assertFalse(activity.isFinishing());

        click(back(activity), R.id.btn_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileLoadingLeaves() {
        GameActivity activity = start("{id:1,title:'Ball',url:'http://g.example/ball.html'}");
        // Back before onGameLoaded finishes the activity at once and shows no dialog.
        activity.onBackPressed();
        bridge(activity.gameWebView).onGameLoaded(); // too late: the screen stays as it is
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_loading).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Exit"));
    }

    @Test
    public void gamePickedInExitDialogReloads() {
        GameActivity activity = start("{id:1,title:'Ball',url:'http://g.example/ball.html'}");
        bridge(activity.gameWebView).onGameLoaded();
        DialogFragment dialog = back(activity);
        ViewGroup games = dialog.requireDialog().findViewById(R.id.layout_games);
        WebView hidden = (WebView) games.getChildAt(0);
        // The dialog fills its games list with a hidden WebView that loads a fixed page of other
        // games.
        assertEquals("https://games.playhub.example/h5game/mini/v1/index.html", shadowOf(hidden).getLastLoadedUrl());

        // a link followed before the page names a game is dropped
        assertTrue(shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, "http://g.example/cars.html"));
        // Returning true keeps the hidden view from loading the link itself; with no game named
        // yet, the main view stays on the first game.
        assertEquals("http://g.example/ball.html", shadowOf(activity.gameWebView).getLastLoadedUrl());
        // the mini list page names the picked game, then follows its link
        bridge(hidden).selectGame("{id:2,title:'Cars',orientation:1}");
        // With {id 2, title Cars} named and no url in it, the followed link supplies the URL: the
        // main view loads cars.html, and orientation 1 again gives landscape.
        assertTrue(shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, "http://g.example/cars.html"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Exit"));
        // The hidden view is detached once the dialog goes.
        assertNull(hidden.getParent());
        assertEquals("http://g.example/cars.html", shadowOf(activity.gameWebView).getLastLoadedUrl());
        // The overlay shows again until the new game reports that it has loaded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }
}
