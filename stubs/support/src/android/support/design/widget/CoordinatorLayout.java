// Stand-in for the old design library's CoordinatorLayout, named by the served SmartRefreshLayout 2.1.0 in an instanceof check.
package android.support.design.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * This class is abstract here, unlike the library's concrete CoordinatorLayout.
 */
public abstract class CoordinatorLayout extends ViewGroup {
    CoordinatorLayout(Context context) {
        super(context);
    }
}
