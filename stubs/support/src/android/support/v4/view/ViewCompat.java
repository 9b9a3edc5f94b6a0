// Stand-in for the old support library's ViewCompat, named by the served SmartRefreshLayout 2.1.0 (built against android.support): the AndroidX class under the old name.
package android.support.v4.view;

public class ViewCompat extends androidx.core.view.ViewCompat {
    protected ViewCompat() {
    }
}
