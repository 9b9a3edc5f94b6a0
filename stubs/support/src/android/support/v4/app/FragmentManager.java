// Stand-in for the old support library's FragmentManager, named by the served SmartRefreshLayout 2.1.0 ClassicsHeader.
package android.support.v4.app;

import java.util.List;

public abstract class FragmentManager {
    public abstract List<?> getFragments();
}
