// Stand-in for the Google Mobile Ads SDK (not served here): the banner listener type.
package com.google.android.gms.ads;

/**
 * No callbacks, unlike the SDK's AdListener with onAdLoaded and others.
 */
public abstract class AdListener {
}
