// Stand-in for the Google consent SDK (not served here): the user's ad consent.
package com.google.ads.consent;

public enum ConsentStatus {
    /**
     * Only UNKNOWN; the SDK also has PERSONALIZED and NON_PERSONALIZED.
     */
    UNKNOWN
}
