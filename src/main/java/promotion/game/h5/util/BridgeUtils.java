/*
 * Static helpers for the game WebView screens with no state of their own: settings for script and
 * storage, running script on the main thread, system bar flags, and teardown. enterFullScreen and
 * setSystemBarsVisible work on the same HIDE_BARS bits, so bars hidden by one can be shown again
 * by the other.
 */
package promotion.game.h5.util;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 游戏页面 WebView 的公共设置与调用
 */

public class BridgeUtils {

    /**
     * The three bits that hide the status bar and the navigation bar.
     */
    private static final int HIDE_BARS = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    /** 在 WebView 所在线程执行脚本，WebView 已不在时不做任何事 */
    public static void runJavascript(final WebView webView, final String script) {
        if (webView == null) {
            return;
        }
        // WebView methods must be called on the main thread, so a call from another thread is
        // posted to the WebView's queue instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.post(() -> webView.evaluateJavascript(script, null));
        }
    }

    @SuppressWarnings("deprecation")
    public static void initSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /** 沉浸式全屏，隐藏状态栏和导航栏 */
    public static void enterFullScreen(Window window) {
        // Replaces whatever flags were set before rather than adding to them. IMMERSIVE_STICKY
        // lets a swipe show the bars briefly without clearing these flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | HIDE_BARS);
    }

    public static void setSystemBarsVisible(Window window, boolean visible) {
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // Keeps all other flags: hiding ORs the three bits in, and showing clears only those
        // three, so LAYOUT_STABLE and IMMERSIVE_STICKY from enterFullScreen stay set.
        decorView.setSystemUiVisibility(visible ? flags & ~HIDE_BARS : flags | HIDE_BARS);
    }

    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // Removed from the view tree first, because WebView.destroy expects a view that is no
        // longer attached.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        // Replaces the current page with an empty document and then drops the back list, both
        // before the WebView is destroyed.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        webView.destroy();
    }
}
