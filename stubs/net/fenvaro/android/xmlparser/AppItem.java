// Stand-in for the maker's SDK (not served here): an entry of the maker's app list.
package net.fenvaro.android.xmlparser;

public class AppItem {
}
