/*
 * Runs one H5 game in a WebView behind a loading overlay and serves banner, interstitial and
 * rewarded video ads when the page asks for them through a bridge registered as "javaObject".
 * onCreate reads the Game from the launching intent, sets the orientation, shows the overlay and
 * loads the game URL. The page's onGameLoaded call hides the overlay, after an interstitial if one
 * is shown. Switching games always assigns the game field first and then calls reloadGame, either
 * from the game list's result or from a link clicked in the exit dialog's hidden WebView. A
 * rewarded video goes through loadVideoAd, then GameAdLoadListener storing the ad and notifying
 * the page, then showVideoAd, and rewardCallback reports the outcome when the ad closes.
 */
package com.fenvaro.promotiongame.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.fenvaro.promotiongame.vo.Game;
import com.fenvaro.promotiongame.widget.GameDialogHelper;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.application.AbstractApplication;
import net.fenvaro.android.xmlparser.loading.StarBuilder;
import net.fenvaro.android.xmlparser.loading.ZLoadingDrawable;
import net.fenvaro.android.xmlparser.widget.dialog.CommonDialog;
import net.fenvaro.android.xmlparser.widget.dialog.OnDialogClickListener;
import net.fenvaro.promotionsdk.R;

import promotion.game.h5.bridge.GameJsBridge;
import promotion.game.h5.bridge.GameJsCallback;
import promotion.game.h5.util.BridgeUtils;

/**
 * 游戏界面
 */

public class GameActivity extends AppCompatActivity {

    /**
     * Current game, replaced before every reloadGame; showLoading reads its icon, title and id,
     * and the exit dialog reads its orientation.
     */
    private Game game;

    private ConstraintLayout loadingLayout;
    private AppCompatImageView loadingImage;
    private AppCompatImageView iconView;
    /**
     * Package-private so GameAdLoadListener can run JavaScript in the page.
     */
    WebView gameWebView;
    /**
     * Off-screen WebView handed to the exit dialog; any link clicked in it other than the mini
     * page itself selects the next game.
     */
    private WebView hiddenWebView;

    private ZLoadingDrawable loadingDrawable;

    private AdView adView;
    private FrameLayout adContainer;

    /**
     * Package-private because GameAdLoadListener writes the loaded ad here.
     */
    RewardedAd rewardedAd;
    private ConsentInformation consentInfo;
    /**
     * Set by onUserEarnedReward and cleared once reported on close, so every showing starts as
     * false.
     */
    private boolean rewardEarned;

    private RewardedAdCallback rewardCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdClosed() {
            super.onRewardedAdClosed();
            // The page learns the outcome only when the ad closes: a reward callback before
            // closing passes true, closing early passes false.
            BridgeUtils.runJavascript(gameWebView, "javascript:AdUtil.VideoAdsFinish(" + rewardEarned + ")");
            rewardEarned = false;
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            rewardEarned = true;
        }
    };

    /**
     * Set when back is pressed during loading, so a late onGameLoaded neither shows an
     * interstitial nor touches the overlay.
     */
    private boolean exiting;//正在退出游戏

    private GameJsBridge jsBridge;
    private GameJsCallback jsCallback = new GameJsCallback() {
        @Override
        public void loadVideoAd() {
            // Bridge methods are called from the page off the UI thread, so the ad work is posted
            // to it.
            runOnUiThread(() -> {
                // A new request is made only when no loaded ad is waiting, so repeated page calls
                // never discard a ready ad.
                if (rewardedAd == null || !rewardedAd.isLoaded()) {
                    rewardedAd = AdHelper.getInstance()
                            .loadRewardedAd(getApplicationContext(), consentInfo.getConsentStatus(),
                                    new GameAdLoadListener(GameActivity.this));
                }
            });
        }

        @Override
        public void showVideoAd() {
            runOnUiThread(() -> {
                if (rewardedAd != null && rewardedAd.isLoaded()) {
                    rewardedAd.show(GameActivity.this, rewardCallback);
                }
            });
        }

        @Override
        public void onGameLoaded() {
            runOnUiThread(() -> {
                if (exiting) {
                    return;
                }
                // tryShowInterstitial returns false when no interstitial is shown; the overlay is
                // then hidden at once, otherwise in the ad's callback.
                if (!AdHelper.getInstance().tryShowInterstitial(() -> {
                    hideLoading();
                })) {
                    hideLoading();
                }
            });
        }

        @Override
        public void showInterstitialAd() {
            runOnUiThread(() -> AdHelper.getInstance().showInterstitial());
        }
    };

    /**
     * Reused for every "top_games" event; the "exit_list" value is overwritten with each pick.
     */
    private Map<String, String> exitParams;

    /**
     * Reused for every "game_exit" event, keyed by the current title.
     */
    private Map<String, String> gameParams;

    private CommonDialog exitDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 10 matches the startActivityForResult call made when the game page navigates away;
        // the result must carry a Game under the same extra key onCreate reads.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            Game game = data.getParcelableExtra("com.fenvaro.promotiongame.ui.GameActivity.GAME");
            if (game == null) return;
            this.game = game;
            reloadGame();
        }
    }

    @Override
    public void onBackPressed() {
        // While the overlay is up, back leaves at once with no dialog and marks exiting.
        if (loadingLayout.getVisibility() != View.GONE) {
            super.onBackPressed();
            exiting = true;
            return;
        }
        // The dialog shows hiddenWebView; cancelling detaches it from the parent the dialog gave
        // it and restores full screen.
        exitDialog = GameDialogHelper.createExitDialog(this, hiddenWebView, game.getOrientation(),
                new CommonDialog.DialogCancelCallback() {
                    @Override
                    public void onCancel() {
                        ViewGroup parent = (ViewGroup) hiddenWebView.getParent();
                        if (parent != null) {
                            parent.removeAllViews();
                            BridgeUtils.enterFullScreen(getWindow());
                        }
                    }
                }, new OnDialogClickListener<Integer>() {
                    @Override
                    public void onClick(Integer viewId) {
                        if (viewId == R.id.btn_exit) {
                            // The interstitial is requested after finish, so it appears over
                            // whatever screen comes next.
                            finish();
                            AdHelper.getInstance().showInterstitial();
                        } else if (viewId == R.id.btn_keep_playing) {
                            BridgeUtils.enterFullScreen(getWindow());
                        }
                    }
                });
        exitDialog.show(getSupportFragmentManager(), "Exit");
        // The exit event is logged only when a title is present.
        if (game != null && !TextUtils.isEmpty(game.getTitle())) {
            gameParams.put("game_title", game.getTitle());
            MobclickAgent.onEvent(GameActivity.this, "game_exit", gameParams);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With no consentInfo a null status is passed to the banner.
        ConsentStatus status = null;
        if (consentInfo != null) {
            status = consentInfo.getConsentStatus();
        }
        // The banner is created again for the new configuration in the same container.
        adView = AdHelper.getInstance().createBannerAd(this, adContainer, status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promotion_game_activity_game_loading);
        game = getIntent().getParcelableExtra("com.fenvaro.promotiongame.ui.GameActivity.GAME");
        // Without a Game nothing can be loaded, so the activity ends before any view, ad or
        // WebView setup.
        if (game == null) {
            finish();
            return;
        }
        gameParams = new HashMap<>();
        exitParams = new HashMap<>();

        // Orientation 1 means landscape and every other value portrait; reloadGame applies the
        // same mapping.
        setRequestedOrientation(game.getOrientation() == 1 ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        iconView = findViewById(R.id.iv_icon);
        loadingImage = findViewById(R.id.iv_loading);
        adContainer = findViewById(R.id.layout_ad);
        loadingLayout = findViewById(R.id.layout_loading);
        gameWebView = findViewById(R.id.wv_game);
        consentInfo = ConsentInformation.getInstance(getApplicationContext());
        adView = AdHelper.getInstance().createBannerAd(this, adContainer, consentInfo.getConsentStatus());
        showLoading();

        jsBridge = new GameJsBridge();
        jsBridge.setCallback(jsCallback);

        WebSettings settings = gameWebView.getSettings();
        // The game page prefers cached resources and only goes to the network when they are
        // missing.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        BridgeUtils.initSettings(settings);
        gameWebView.loadUrl(game.getUrl());
        gameWebView.addJavascriptInterface(jsBridge, "javaObject");
        gameWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Empty URLs are swallowed.
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                // Any URL other than the current game's opens the game list for result instead of
                // navigating; the picked game comes back through onActivityResult.
                if (!TextUtils.equals(game.getUrl(), url)) {
                    Intent intent = new Intent(GameActivity.this, GameListActivity.class);
                    startActivityForResult(intent, 10);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        gameWebView.setWebChromeClient(new WebChromeClient());

        //退出对话框中使用的 WebView
        hiddenWebView = new WebView(getApplicationContext());
        // Default cache mode here, unlike the game view; it shares jsBridge so the game the mini
        // page selects can be read back with getSelectedGame.
        WebSettings hiddenSettings = hiddenWebView.getSettings();
        hiddenSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        BridgeUtils.initSettings(hiddenSettings);
        hiddenWebView.addJavascriptInterface(jsBridge, "javaObject");
        hiddenWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                // Only the mini page for the current debug or release mode loads normally; every
                // other URL counts as a game pick.
                String originUrl = ((AbstractApplication) AbstractApplication.getApplication()).isDebugMode()
                        ? "https://mini.playhub.example/h5dev/mini.html"
                        : "https://games.playhub.example/h5game/mini/v1/index.html";
                if (TextUtils.equals(originUrl, url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // The clicked URL replaces the selected game's own URL; with no selection the
                    // click is ignored.
                    Game game = jsBridge.getSelectedGame();
                    if (game == null) {
                        return true;
                    }
                    game.setUrl(url);
                    GameActivity.this.game = game;
                    // The dialog is dismissed only while the activity is not finishing.
                    if (exitDialog != null && !isFinishing()) {
                        exitDialog.dismiss();
                    }
                    // Detaching the hidden WebView lets the next dialog attach it again.
                    ViewGroup parent = (ViewGroup) hiddenWebView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                        BridgeUtils.enterFullScreen(getWindow());
                    }
                    reloadGame();
                    exitParams.put("exit_list", game.getTitle());
                    MobclickAgent.onEvent(GameActivity.this, "top_games", exitParams);
                    return true;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner, stops the loading animation and tears down both WebViews.
        if (adView != null) {
            adView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
        BridgeUtils.destroyWebView(gameWebView);
        BridgeUtils.destroyWebView(hiddenWebView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BridgeUtils.enterFullScreen(getWindow());
    }

    /**
     * The overlay stays visible until the new page calls onGameLoaded again.
     */
    private void reloadGame() {
        setRequestedOrientation(game.getOrientation() == 1 ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        showLoading();
        gameWebView.loadUrl(game.getUrl());
    }

    /**
     * The star drawable is made once and reused on every reload.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);

        if (loadingDrawable == null) {
            StarBuilder builder = new StarBuilder(this);
            loadingDrawable = new ZLoadingDrawable(builder);
        }
        loadingImage.setImageDrawable(loadingDrawable);
        loadingDrawable.start();

        // The cache signature joins title and id, e.g. title "Foo" with id 12 gives "Foo_12", so
        // icons are cached per game; a grey placeholder shows until it loads.
        Glide.with(this).load(game.getIconUrl())
                .apply(new RequestOptions().placeholder(new ColorDrawable(Color.parseColor("#D3D3D3"))).centerCrop())
                .signature(new ObjectKey(game.getTitle() + "_" + game.getId()))
                .into(iconView);
    }

    /**
     * Null checks keep this callable from the ad callback in any state.
     */
    private void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
        if (loadingDrawable != null) {
            loadingDrawable.stop();
        }
    }
}
