// Stand-in for the old support library's ViewPager, named by the served SmartRefreshLayout 2.1.0 (built against android.support): only in instanceof checks.
package android.support.v4.view;

import android.content.Context;
import android.view.ViewGroup;

/**
 * This class is abstract here, unlike the library's concrete ViewPager.
 */
public abstract class ViewPager extends ViewGroup {
    ViewPager(Context context) {
        super(context);
    }
}
