// Stand-in for the Google Mobile Ads SDK (not served here): the rewarded ad's callbacks, each
// doing nothing unless overridden.
package com.google.android.gms.ads.rewarded;

public class RewardedAdCallback {

    public void onRewardedAdClosed() {
    }

    /**
     * A no-op here; the SDK declares it abstract.
     */
    public void onUserEarnedReward(RewardItem rewardItem) {
    }
}
