// Stand-in for the maker's ads SDK (not served here): the purchase check answers unpaid.
package net.fenvaro.android.xmlparser;

import android.content.Context;

public class AdsHelper {

    /**
     * No billing here: the "remove ads" purchase is never made.
     */
    public static boolean isAdsRemoved(Context context) {
        return false;
    }
}
