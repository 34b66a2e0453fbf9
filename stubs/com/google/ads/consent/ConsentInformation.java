// Stand-in for the Google consent SDK (not served here): no consent is asked, the status stays
// unknown.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private static final ConsentInformation INSTANCE = new ConsentInformation();

    public static ConsentInformation getInstance(Context context) {
        return INSTANCE;
    }

    public ConsentStatus getConsentStatus() {
        // Always UNKNOWN, unlike the SDK's stored status.
        return ConsentStatus.UNKNOWN;
    }
}
