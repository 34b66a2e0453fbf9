/*
 * Receives the outcome of the rewarded ad request GameListActivity.loadVideoAd starts: a loaded ad
 * is stored in the activity and the menu page is told through window.AdUtil.onVideoAdLoaded(true),
 * matching the form checkVideoAdLoaded uses.
 */
package com.fenvaro.promotiongame.ui;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

import net.fenvaro.android.xmlparser.ads.RewardedAdLoader;

import promotion.game.h5.util.BridgeUtils;

class GameListAdLoadListener implements RewardedAdLoader.OnRewardedAdLoadListener {

    final GameListActivity owner;

    GameListAdLoadListener(GameListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        // Storing the ad lets checkVideoAdLoaded and showVideoAd see it as loaded.
        owner.rewardedAd = rewardedAd;
        BridgeUtils.runJavascript(owner.gameWebView, "javascript:window.AdUtil.onVideoAdLoaded(true)");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {

    }
}
