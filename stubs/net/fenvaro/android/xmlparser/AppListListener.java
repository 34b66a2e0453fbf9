// Stand-in for the maker's SDK (not served here): told when the maker's app list is loaded.
package net.fenvaro.android.xmlparser;

import java.util.ArrayList;

public interface AppListListener {

    boolean onAppListLoaded(ArrayList<AppItem> list);
}
