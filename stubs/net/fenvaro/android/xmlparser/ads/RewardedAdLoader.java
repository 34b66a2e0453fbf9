// Stand-in for the maker's ads SDK (not served here): the rewarded-ad load listener type.
package net.fenvaro.android.xmlparser.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class RewardedAdLoader {

    public interface OnRewardedAdLoadListener {

        void onAdLoaded(RewardedAd rewardedAd);

        void onAdFailedToLoad(LoadAdError loadAdError);
    }
}
