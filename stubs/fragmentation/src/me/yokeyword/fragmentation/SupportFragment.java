// Stand-in for the Fragmentation library's SupportFragment (me.yokeyword.fragmentation).
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Built on AndroidX fragment transactions with a real back stack: start() adds a page over the
 * current one and pop() takes it off again.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    /** Back stack entries ending with this mark hold a root page, which back never removes. */
    static final String ROOT = "#root";

    private SupportFragment mResultTo;
    private int mRequestCode;
    private int mResultCode = RESULT_CANCELED;
    private Bundle mResultData;
    private boolean mLazyInitDone;
    private Bundle mSavedState;
    private FragmentAnimator mFragmentAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        lazyInit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            lazyInit();
        }
    }

    /** Runs onLazyInitView once, when the page is first shown and its own transactions have run. */
    private void lazyInit() {
        View view = getView();
        if (!mLazyInitDone && !isHidden() && view != null) {
            mLazyInitDone = true;
            view.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        onLazyInitView(mSavedState);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A page opened with startForResult reports back once it is taken off the stack.
        if (mResultTo != null && isRemoving()) {
            SupportFragment to = mResultTo;
            mResultTo = null;
            to.onFragmentResult(mRequestCode, mResultCode, mResultData);
        }
    }

    public void onLazyInitView(Bundle savedInstanceState) {
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    /**
     * Only stored and never read, so start and pop run without transitions; in the library this
     * animator supplies the pages' enter and exit animations.
     */
    public void setFragmentAnimator(FragmentAnimator fragmentAnimator) {
        mFragmentAnimator = fragmentAnimator;
    }

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        FragmentManager fm = getChildFragmentManager();
        commit(fm, fm.beginTransaction().add(containerId, toFragment, tag).addToBackStack(tag + ROOT));
    }

    public void start(SupportFragment toFragment) {
        startInternal(toFragment);
    }

    public void startForResult(SupportFragment toFragment, int requestCode) {
        toFragment.mResultTo = this;
        toFragment.mRequestCode = requestCode;
        startInternal(toFragment);
    }

    public void startWithPop(SupportFragment toFragment) {
        FragmentManager fm = getParentFragmentManager();
        int containerId = getId();
        if (canPop(fm) && !fm.isStateSaved()) {
            fm.popBackStackImmediate();
        }
        startIn(fm, containerId, toFragment);
    }

    private void startInternal(SupportFragment toFragment) {
        startIn(getParentFragmentManager(), getId(), toFragment);
    }

    static void startIn(FragmentManager fm, int containerId, SupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        FragmentTransaction ft = fm.beginTransaction().add(containerId, toFragment, tag);
        Fragment top = topIn(fm, containerId);
        if (top != null) {
            ft.hide(top);
        }
        commit(fm, ft.addToBackStack(tag));
    }

    public void pop() {
        if (isAdded()) {
            popStack(getParentFragmentManager());
        }
    }

    /** Pops this page's child stack back to the page of the given class. */
    public void popToChild(Class<?> targetClass, boolean includeTargetFragment) {
        popTo(getChildFragmentManager(), targetClass, includeTargetFragment);
    }

    public <T extends ISupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return fragmentClass.cast(getChildFragmentManager().findFragmentByTag(fragmentClass.getName()));
    }

    static void commit(FragmentManager fm, FragmentTransaction ft) {
        if (fm.isStateSaved()) {
            Fragmentation.report(new IllegalStateException("Fragment transaction after onSaveInstanceState"));
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }
    }

    static boolean canPop(FragmentManager fm) {
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            return false;
        }
        String name = fm.getBackStackEntryAt(count - 1).getName();
        return name == null || !name.endsWith(ROOT);
    }

    static void popStack(FragmentManager fm) {
        if (fm.isStateSaved()) {
            Fragmentation.report(new IllegalStateException("Pop after onSaveInstanceState"));
        } else if (canPop(fm)) {
            fm.popBackStack();
        }
    }

    static void popTo(FragmentManager fm, Class<?> targetClass, boolean inclusive) {
        String name = targetClass.getName();
        for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(i);
            if (name.equals(entry.getName()) || (name + ROOT).equals(entry.getName())) {
                if (fm.isStateSaved()) {
                    Fragmentation.report(new IllegalStateException("Pop after onSaveInstanceState"));
                } else {
                    fm.popBackStack(entry.getId(), inclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
                }
                return;
            }
        }
    }

    /** The last shown page in the container, or null. */
    static Fragment topIn(FragmentManager fm, int containerId) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f.getId() == containerId && f.isAdded() && !f.isHidden() && !f.isRemoving()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Offers a back press to the shown page of this manager, its own children first. A page that
     * does not take it is popped when popHere is set and it is not a root page.
     */
    static boolean dispatchBack(FragmentManager fm, boolean popHere) {
        List<Fragment> list = fm.getFragments();
        SupportFragment top = null;
        for (int i = list.size() - 1; i >= 0 && top == null; i--) {
            Fragment f = list.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden() && !f.isRemoving()) {
                top = (SupportFragment) f;
            }
        }
        if (top != null && (dispatchBack(top.getChildFragmentManager(), true) || top.onBackPressedSupport())) {
            return true;
        }
        if (popHere && canPop(fm) && !fm.isStateSaved()) {
            fm.popBackStack();
            return true;
        }
        return false;
    }
}
