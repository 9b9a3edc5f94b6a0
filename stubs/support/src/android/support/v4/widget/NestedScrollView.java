// Stand-in for the old support library's NestedScrollView, named by the served SmartRefreshLayout 2.1.0 (built against android.support): only in instanceof checks.
package android.support.v4.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * This class is abstract here, and fling has no body. The library class is concrete.
 */
public abstract class NestedScrollView extends FrameLayout {
    NestedScrollView(Context context) {
        super(context);
    }

    public abstract void fling(int velocityY);
}
