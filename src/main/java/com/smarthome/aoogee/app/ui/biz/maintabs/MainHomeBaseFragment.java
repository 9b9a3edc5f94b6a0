/*
 * Hosts a MainHomeFragment as the root child of fl_first_container in the shared tab layout.
 * initView or onLazyInitView, whichever runs first, loads it when none is attached. Lazy init
 * otherwise picks up the attached instance. getChildFragment returns the tracked child, or a new
 * one that is not loaded into the container.
 */
package com.smarthome.aoogee.app.ui.biz.maintabs;

import android.os.Bundle;
import android.view.View;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;

public class MainHomeBaseFragment extends BaseMainFragment {
  private MainHomeFragment mToFragment;

  public MainHomeBaseFragment() {
  }

  @Override public int getLayoutResourceId() {
    return R.layout.fragment_main_tab_base;
  }

  @Override public void initView(View view) {
    // When a child is already attached, initView leaves mToFragment unset; onLazyInitView assigns
    // it from the existing child.
    if (findChildFragment(MainHomeFragment.class) == null) {
      mToFragment = new MainHomeFragment();
      loadRootFragment(R.id.fl_first_container, this.mToFragment);
    }
  }

  @Override
  public void onLazyInitView(Bundle savedInstanceState) {
    super.onLazyInitView(savedInstanceState);
    if (this.findChildFragment(MainHomeFragment.class) == null) {
      this.mToFragment = new MainHomeFragment();
      this.loadRootFragment(R.id.fl_first_container, this.mToFragment);
    } else {
      this.mToFragment = this.findChildFragment(MainHomeFragment.class);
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
    mToFragment = new MainHomeFragment();
    return mToFragment;
  }
}
