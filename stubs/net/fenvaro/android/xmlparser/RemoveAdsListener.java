// Stand-in for the maker's SDK (not served here): told when the "remove ads" purchase is made.
package net.fenvaro.android.xmlparser;

public interface RemoveAdsListener {

    void onAdsRemoved();
}
