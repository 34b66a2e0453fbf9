// Stand-in for the Google Mobile Ads SDK (not served here): a rewarded ad that never loads.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;

public class RewardedAd {

    public boolean isLoaded() {
        // Always false, unlike the SDK once an ad has loaded.
        return false;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
    }
}
