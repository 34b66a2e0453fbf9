/*
 * Receives the outcome of the rewarded ad request GameActivity.loadVideoAd starts: a loaded ad is
 * stored in the activity's rewardedAd field and the game page is told through
 * AdUtil.onVideoAdLoaded.
 */
package com.fenvaro.promotiongame.ui;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

import net.fenvaro.android.xmlparser.ads.RewardedAdLoader;

import promotion.game.h5.util.BridgeUtils;

class GameAdLoadListener implements RewardedAdLoader.OnRewardedAdLoadListener {

    final GameActivity owner;

    GameAdLoadListener(GameActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        // Storing the ad lets the isLoaded check in showVideoAd pass.
        owner.rewardedAd = rewardedAd;
        BridgeUtils.runJavascript(owner.gameWebView, "javascript:AdUtil.onVideoAdLoaded()");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {

    }
}
