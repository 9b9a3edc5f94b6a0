// Stand-in for the old support library's NestedScrollingChildHelper, named by the served SmartRefreshLayout 2.1.0 (built against android.support): the AndroidX class under the old name.
package android.support.v4.view;

public class NestedScrollingChildHelper extends androidx.core.view.NestedScrollingChildHelper {
    public NestedScrollingChildHelper(android.view.View view) {
        super(view);
    }
}
