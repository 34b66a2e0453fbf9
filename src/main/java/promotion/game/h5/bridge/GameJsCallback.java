/*
 * Each method matches one GameJsBridge method by name and arguments, and the bridge calls it on
 * the thread the page call arrived on, not on the main thread.
 */
package promotion.game.h5.bridge;

/**
 * 页面通过 GameJsBridge 调用的回调，默认不做任何事，界面按需覆盖
 */

public class GameJsCallback {

    public void loadVideoAd() {
    }

    public void showVideoAd() {
    }

    public void checkVideoAdLoaded() {
    }

    public void showInterstitialAd() {
    }

    public void onGameLoaded() {
    }

    public void setOrientation(int orientation) {
    }

    public void closePage() {
    }

    public void enableBackHandling() {
    }

    public void setFullScreen(boolean isFullScreen) {
    }

    public void openLink(String url) {
    }
}
