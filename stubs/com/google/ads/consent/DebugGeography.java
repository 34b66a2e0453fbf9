// Stand-in for the Google consent SDK (not served here): the debug region type (none is used).
package com.google.ads.consent;

/**
 * No constants, unlike the SDK's EEA and non-EEA debug values.
 */
public enum DebugGeography {
}
