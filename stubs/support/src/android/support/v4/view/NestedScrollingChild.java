// Stand-in for the old support library's NestedScrollingChild, named by the served SmartRefreshLayout 2.1.0 (built against android.support): only in instanceof checks.
package android.support.v4.view;

/**
 * This interface is empty, unlike the library interface, which declares the nested-scroll methods.
 */
public interface NestedScrollingChild {
}
