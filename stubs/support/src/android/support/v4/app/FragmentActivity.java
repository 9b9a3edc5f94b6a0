// Stand-in for the old support library's FragmentActivity, named by the served SmartRefreshLayout 2.1.0 ClassicsHeader behind an instanceof check.
package android.support.v4.app;

import android.app.Activity;

/**
 * This class is abstract here; the support class is concrete.
 */
public abstract class FragmentActivity extends Activity {
    public abstract FragmentManager getSupportFragmentManager();
}
