// Stand-in for the maker's SDK (not served here): the maker's gift promotion is off.
package net.fenvaro.android.xmlparser.gift;

import android.content.Context;

public class GiftConfig {

    public static boolean isGiftEnabled(Context context) {
        return false;
    }
}
