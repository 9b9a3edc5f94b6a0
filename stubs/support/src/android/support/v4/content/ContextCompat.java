// Stand-in for the old support library's ContextCompat, named by the served SmartRefreshLayout 2.1.0 (built against android.support): the AndroidX class under the old name.
package android.support.v4.content;

public class ContextCompat extends androidx.core.content.ContextCompat {
    protected ContextCompat() {
    }
}
