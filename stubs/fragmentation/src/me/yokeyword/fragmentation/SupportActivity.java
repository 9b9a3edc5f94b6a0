// Stand-in for the Fragmentation library's SupportActivity (me.yokeyword.fragmentation).
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Hosts SupportFragment pages; the back key goes through the shown page's onBackPressedSupport first.
 */
public class SupportActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        if (!SupportFragment.dispatchBack(getSupportFragmentManager(), false)) {
            onBackPressedSupport();
        }
    }

    /** Called when no page took the back press: pops a started page, or closes the activity. */
    public void onBackPressedSupport() {
        if (SupportFragment.canPop(getSupportFragmentManager())) {
            pop();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    /** Adds all pages in one step, shows the one at showPosition and hides the rest. */
    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            ft.add(containerId, toFragments[i], toFragments[i].getClass().getName());
            if (i != showPosition) {
                ft.hide(toFragments[i]);
            }
        }
        SupportFragment.commit(fm, ft.addToBackStack(toFragments[showPosition].getClass().getName() + SupportFragment.ROOT));
    }

    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().show(showFragment);
        if (hideFragment != null && hideFragment != showFragment) {
            ft.hide(hideFragment);
        }
        SupportFragment.commit(fm, ft);
    }

    public void pop() {
        SupportFragment.popStack(getSupportFragmentManager());
    }

    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        return fragmentClass.cast(getSupportFragmentManager().findFragmentByTag(fragmentClass.getName()));
    }
}
