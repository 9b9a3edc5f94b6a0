// Stand-in for the old design library's AppBarLayout, named by the served SmartRefreshLayout 2.1.0 behind an instanceof check.
package android.support.design.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * This class is abstract with a package-private constructor. The design library's AppBarLayout is
 * concrete.
 */
public abstract class AppBarLayout extends LinearLayout {
    AppBarLayout(Context context) {
        super(context);
    }

    public abstract void addOnOffsetChangedListener(OnOffsetChangedListener listener);

    public abstract int getTotalScrollRange();

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}
