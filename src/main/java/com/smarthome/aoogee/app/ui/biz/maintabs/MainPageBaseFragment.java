/*
 * Hosts a MainPageFragment as the root child of fl_first_container in the shared tab layout.
 * initView and onLazyInitView each load one only when no MainPageFragment is attached. The lazy
 * path otherwise stores the attached instance in mToFragment. getChildFragment returns the tracked
 * child, or creates one that is not loaded into the container.
 */
package com.smarthome.aoogee.app.ui.biz.maintabs;

import android.os.Bundle;
import android.view.View;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;

public class MainPageBaseFragment extends BaseMainFragment {
  private MainPageFragment mToFragment;

  public MainPageBaseFragment() {
  }

  @Override public int getLayoutResourceId() {
    return R.layout.fragment_main_tab_base;
  }

  @Override public void initView(View view) {
    // With a child already attached, such as a restored one, initView skips loading and leaves
    // mToFragment null until onLazyInitView assigns it.
    if (findChildFragment(MainPageFragment.class) == null) {
      mToFragment = new MainPageFragment();
      loadRootFragment(R.id.fl_first_container, this.mToFragment);
    }
  }

  @Override
  public void onLazyInitView(Bundle savedInstanceState) {
    super.onLazyInitView(savedInstanceState);
    if (findChildFragment(MainPageFragment.class) == null) {
      mToFragment = new MainPageFragment();
      loadRootFragment(R.id.fl_first_container, this.mToFragment);
    } else {
      mToFragment = findChildFragment(MainPageFragment.class);
    }
  }

  @Override public void initData() {
  }

  @Override public void viewClickEvent(View view) {
  }

  @Override public void pop() {

  }

  public BaseSupportFragment getChildFragment() {
    if (mToFragment != null) {
      return mToFragment;
    }
    mToFragment = new MainPageFragment();
    return mToFragment;
  }
}
