// Stand-in for the maker's ads SDK (not served here): shows no ad, and its "remove ads"
// billing answers unpaid.
package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import net.fenvaro.android.xmlparser.RemoveAdsListener;

public class AdsManager {

    private static final AdsManager INSTANCE = new AdsManager();

    public static AdsManager getInstance() {
        return INSTANCE;
    }

    /**
     * No banner is shown: null.
     */
    public AdView loadBanner(Context context, ViewGroup container) {
        return null;
    }

    /**
     * No interstitial is shown: false, and the caller goes on itself.
     */
    public boolean showInterstitial(Runnable onClosed) {
        return false;
    }

    /**
     * No billing here: the purchase is never made, so the listener is never called.
     */
    public void removeAds(Activity activity, RemoveAdsListener listener) {
    }
}
