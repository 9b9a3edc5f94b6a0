// Stand-in for the old support library's NestedScrollingParentHelper, named by the served SmartRefreshLayout 2.1.0 (built against android.support): the AndroidX class under the old name.
package android.support.v4.view;

public class NestedScrollingParentHelper extends androidx.core.view.NestedScrollingParentHelper {
    public NestedScrollingParentHelper(android.view.ViewGroup viewGroup) {
        super(viewGroup);
    }
}
