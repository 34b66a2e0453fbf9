/*
 * Exposes page-callable methods. All but selectGame forward straight to the current callback,
 * which starts as a GameJsCallback whose methods do nothing, so page calls made before setCallback
 * are ignored. selectGame instead decodes the JSON and stores the Game, which the Java side reads
 * later through getSelectedGame. These methods run on a WebView thread rather than the main
 * thread, so a callback that touches views has to hand the work off itself.
 */
package promotion.game.h5.bridge;

import android.webkit.JavascriptInterface;

import com.fenvaro.promotiongame.vo.Game;
import com.google.gson.Gson;

/**
 * 以 "javaObject" 注入 WebView，把页面的调用转给 GameJsCallback（在 WebView 的 JS 线程上）
 */

public class GameJsBridge {

    private GameJsCallback callback = new GameJsCallback();
    /**
     * Marked volatile so that a Game written on the JavaScript thread is seen by the thread that
     * later calls getSelectedGame.
     */
    private volatile Game selectedGame;

    public void setCallback(GameJsCallback callback) {
        this.callback = callback;
    }

    public Game getSelectedGame() {
        return selectedGame;
    }

    /** 页面选中的游戏（JSON），跳转到游戏地址前调用 */
    @JavascriptInterface
    public void selectGame(String json) {
        // A fresh Gson is made per call, and each call replaces the previous selection.
        selectedGame = new Gson().fromJson(json, Game.class);
    }

    @JavascriptInterface
    public void loadVideoAd() {
        callback.loadVideoAd();
    }

    @JavascriptInterface
    public void showVideoAd() {
        callback.showVideoAd();
    }

    @JavascriptInterface
    public void checkVideoAdLoaded() {
        callback.checkVideoAdLoaded();
    }

    @JavascriptInterface
    public void showInterstitialAd() {
        callback.showInterstitialAd();
    }

    @JavascriptInterface
    public void onGameLoaded() {
        callback.onGameLoaded();
    }

    @JavascriptInterface
    public void setOrientation(int orientation) {
        callback.setOrientation(orientation);
    }

    @JavascriptInterface
    public void closePage() {
        callback.closePage();
    }

    @JavascriptInterface
    public void enableBackHandling() {
        callback.enableBackHandling();
    }

    @JavascriptInterface
    public void setFullScreen(boolean isFullScreen) {
        callback.setFullScreen(isFullScreen);
    }

    @JavascriptInterface
    public void openLink(String url) {
        callback.openLink(url);
    }
}
