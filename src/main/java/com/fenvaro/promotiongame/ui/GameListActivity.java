/*
 * Shows the game menu page in a WebView built in code inside an edge-to-edge window, and lets the
 * page drive the activity through the "javaObject" bridge: orientation, toolbar and system bars,
 * back handling, links, closing and ads. The WebView stays hidden behind a star animation until a
 * page finishes loading; it then receives the screen's fringe height and, when the intent carried
 * a game id, an onPlay call for it. Rewarded video follows a load, notify, show, report cycle, and
 * the page may also poll checkVideoAdLoaded. An interstitial is preloaded in onCreate and a
 * placement interstitial is requested in onDestroy.
 */
package com.fenvaro.promotiongame.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.loading.StarBuilder;
import net.fenvaro.android.xmlparser.loading.ZLoadingDrawable;
import net.fenvaro.android.xmlparser.utils.LinkUtils;
import net.fenvaro.android.xmlparser.utils.ScreenUtils;
import net.fenvaro.promotionsdk.R;

import promotion.game.h5.bridge.GameJsBridge;
import promotion.game.h5.bridge.GameJsCallback;
import promotion.game.h5.util.BridgeUtils;

/**
 * 游戏选择界面
 */

public class GameListActivity extends AppCompatActivity {

    /**
     * Package-private so GameListAdLoadListener can run JavaScript in the page.
     */
    WebView gameWebView;

    private Toolbar toolbar;
    private FrameLayout adContainer;
    private AdView adView;
    private ZLoadingDrawable loadingDrawable;
    private AppCompatImageView loadingImage;

    RewardedAd rewardedAd;
    private ConsentInformation consentInfo;
    private boolean rewardEarned;

    /**
     * Reports the reward through window.AdUtil when the ad closes, then resets the flag for the
     * next showing.
     */
    private final RewardedAdCallback rewardCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdClosed() {
            super.onRewardedAdClosed();
            BridgeUtils.runJavascript(gameWebView,"javascript:window.AdUtil.VideoAdsFinish(" + rewardEarned + ")");
            rewardEarned = false;
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            rewardEarned = true;
        }
    };

    private final GameJsCallback jsCallback = new GameJsCallback() {
        @Override
        public void setOrientation(int orientation) {
            runOnUiThread(() -> {
                // 1 means landscape and any other value portrait.
                setRequestedOrientation(orientation == 1 ?
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            });
        }

        @Override
        public void closePage() {
            finish();
        }

        @Override
        public void showInterstitialAd() {
            runOnUiThread(() -> {
                // After the interstitial, system bars are restored 100 ms later, visible only if
                // the toolbar is shown, i.e. when the page is not in full screen.
                AdHelper.getInstance().tryShowInterstitial(() -> new Handler().postDelayed(() -> {
                    BridgeUtils.setSystemBarsVisible(getWindow(), toolbar.getVisibility() != View.GONE);
                }, 100));
            });
        }

        @Override
        public void enableBackHandling() {
            // Once the page opts in, every back press is sent to its onBackPressed(); nothing in
            // this class turns it off again.
            canGoBack = true;
        }

        @Override
        public void setFullScreen(boolean isFullScreen) {
            runOnUiThread(() -> {
                if (toolbar != null) {
                    // Toolbar and system bars are hidden together; the interstitial callback later
                    // reads the toolbar to restore the bars.
                    toolbar.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
                    BridgeUtils.setSystemBarsVisible(getWindow(), !isFullScreen);
                }
            });
        }

        @Override
        public void openLink(String url) {
            runOnUiThread(() -> {
                LinkUtils.openLink(GameListActivity.this, url, null);
            });
        }

        @Override
        public void loadVideoAd() {
            runOnUiThread(() -> {
                // A new request is made only when no loaded ad is waiting.
                if (rewardedAd == null || !rewardedAd.isLoaded()) {
                    rewardedAd = AdHelper.getInstance()
                            .loadRewardedAd(getApplicationContext(), consentInfo.getConsentStatus(),
                                    new GameListAdLoadListener(GameListActivity.this));
                }
            });
        }

        @Override
        public void checkVideoAdLoaded() {
            runOnUiThread(() -> {
                // Lets the page ask at any time; the answer is true only for a loaded ad.
                boolean loaded = rewardedAd != null && rewardedAd.isLoaded();
                BridgeUtils.runJavascript(gameWebView, "javascript:window.AdUtil.onVideoAdLoaded(" + loaded + ")");
            });
        }

        @Override
        public void showVideoAd() {
            runOnUiThread(() -> {
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    rewardedAd.show(GameListActivity.this, rewardCallback);
                }
            });
        }
    };

    private boolean canGoBack = false;

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // API 21~25 上不应用覆盖配置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void onBackPressed() {
        if (canGoBack) {
            BridgeUtils.runJavascript(gameWebView, "javascript:onBackPressed()");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_game_activity_game_list);
        Window window = getWindow();
        View decorView = window.getDecorView();
        // The content is laid out behind the status bar.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(option);
        // API 21 and up draws the bar backgrounds with sticky immersive mode; 23 and up adds a
        // light transparent status bar, 26 and up a light transparent navigation bar, and 28 and
        // up lays out into the display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    window.setNavigationBarColor(Color.TRANSPARENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        WindowManager.LayoutParams lp = window.getAttributes();
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        getWindow().setAttributes(lp);
                    }
                }
            } else {
                // On API 21 and 22 both bars get a translucent black of alpha 0x21 out of 0xFF.
                window.setStatusBarColor(Color.argb(0x21, 0, 0, 0));
                window.setNavigationBarColor(Color.argb(0x21, 0, 0, 0));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19 and 20 fall back to translucent window flags.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Integer.MIN_VALUE marks that no game id was passed, so no onPlay call is made.
        final int gameId = getIntent().getIntExtra("com.fenvaro.promotiongame.ui.GameListActivity.GAME_ID", Integer.MIN_VALUE);

        gameWebView = new WebView(this);
        adContainer = findViewById(R.id.layout_ad);
        toolbar = findViewById(R.id.toolbar);
        FrameLayout webViewLayout = findViewById(R.id.layout_web_view);
        loadingImage = findViewById(R.id.iv_loading);

        // Kept invisible until the first page finishes, while the star animation shows.
        gameWebView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webViewLayout.addView(gameWebView, params);

        if (loadingDrawable == null) {
            StarBuilder builder = new StarBuilder(this);
            loadingDrawable = new ZLoadingDrawable(builder);
        }
        loadingImage.setImageDrawable(loadingDrawable);
        loadingDrawable.start();

        consentInfo = ConsentInformation.getInstance(this);
        adView = AdHelper.getInstance().loadBannerAd(this, adContainer, consentInfo.getConsentStatus());
        // Preloads the interstitial that showInterstitialAd later tries to show.
        AdHelper.getInstance().loadInterstitial(this, consentInfo.getConsentStatus(), 4, true);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.promotion_game_online_game_center);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        GameJsBridge jsBridge = new GameJsBridge();
        jsBridge.setCallback(jsCallback);

        WebSettings settings = gameWebView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        gameWebView.addJavascriptInterface(jsBridge, "javaObject");

        // The app's debug flag picks the development or release menu page.
        boolean dev = ((AbstractApplication)getApplication()).isDebugMode();
        gameWebView.loadUrl(dev ? "https://h5static.playhub.example/h5dev/index.html"
                : "https://games.playhub.example/h5game/menu/v2/index.html");
        gameWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs for every page finished in this WebView, so the fringe height and onPlay
                // are sent again after each navigation.
                super.onPageFinished(view, url);
                loadingImage.setVisibility(View.GONE);
                // onDestroy sets the field to null, so a late callback skips the page calls.
                if (gameWebView != null) {
                    gameWebView.setVisibility(View.VISIBLE);
                    BridgeUtils.runJavascript(gameWebView, "javascript:GetFringeHeightCall("
                            + ScreenUtils.getFringeHeight(GameListActivity.this) + ")");
                    if (gameId != Integer.MIN_VALUE) {
                        BridgeUtils.runJavascript(gameWebView, "javascript:onPlay(" + gameId + ")");
                    }
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDrawable != null)
            loadingDrawable.stop();
        if (adView != null) {
            adView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (gameWebView != null) {
            // Blanks the page and clears history before destroying, then drops the reference.
            gameWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            gameWebView.clearHistory();
            gameWebView.destroy();
            gameWebView = null;
        }
        AdHelper.getInstance().showPlacementInterstitial(this, 5, true);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's home arrow goes through onBackPressed, so the page's back handling applies
        // to it too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
