// Stand-in for the maker's ads SDK (not served here): shows no ad.
package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class AdHelper {

    private static final AdHelper INSTANCE = new AdHelper();

    public static AdHelper getInstance() {
        return INSTANCE;
    }

    public AdView createBannerAd(Activity activity, FrameLayout container, ConsentStatus status) {
        return null;
    }

    public AdView loadBannerAd(Activity activity, FrameLayout container, ConsentStatus status) {
        return null;
    }

    /**
     * No rewarded ad: null, and the listener is not called.
     */
    public RewardedAd loadRewardedAd(Context context, ConsentStatus status,
                                     RewardedAdLoader.OnRewardedAdLoadListener listener) {
        return null;
    }

    public void loadInterstitial(Activity activity, ConsentStatus status, int placement, boolean enabled) {
    }

    public void showInterstitial() {
    }

    public void showPlacementInterstitial(Activity activity, int placement, boolean enabled) {
    }

    /**
     * No interstitial is shown: false, and the caller goes on itself.
     */
    public boolean tryShowInterstitial(Runnable onClosed) {
        return false;
    }
}
