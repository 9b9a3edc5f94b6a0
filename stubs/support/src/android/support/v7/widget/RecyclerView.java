// Stand-in for the old support library's RecyclerView, named by the served SmartRefreshLayout 2.1.0 (built against android.support): only in instanceof checks.
package android.support.v7.widget;

import android.content.Context;
import android.view.ViewGroup;

/**
 * This class is abstract here, and fling has no body. The library class is concrete.
 */
public abstract class RecyclerView extends ViewGroup {
    RecyclerView(Context context) {
        super(context);
    }

    public abstract boolean fling(int velocityX, int velocityY);
}
