/*
 * Hosts a MainDeviceFragment as the single root child in the shared tab container layout. It loads
 * one only when no child of that class is attached yet. initView and onLazyInitView both apply
 * this check, and the lazy path also adopts an existing child into mToFragment. getChildFragment
 * hands out the tracked child, or makes a new one when none is set.
 */
package com.smarthome.aoogee.app.ui.biz.maintabs;

import android.os.Bundle;
import android.view.View;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;

public class MainDeivceBaseFragment extends BaseMainFragment {
  private MainDeviceFragment mToFragment;

  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_main_tab_base;
  }

  @Override
  public void initView(View view) {
    if (findChildFragment(MainDeviceFragment.class) == null) {
      mToFragment = new MainDeviceFragment();
      loadRootFragment(R.id.fl_first_container, mToFragment);
    }
  }

  @Override
  public void onLazyInitView(Bundle savedInstanceState) {
    super.onLazyInitView(savedInstanceState);
    // Same guard as in initView, so whichever of the two runs first loads the root; an existing
    // child, such as a restored one, is kept in mToFragment.
    if (findChildFragment(MainDeviceFragment.class) == null) {
      mToFragment = new MainDeviceFragment();
      loadRootFragment(R.id.fl_first_container, mToFragment);
    } else {
      mToFragment = findChildFragment(MainDeviceFragment.class);
    }
  }

  @Override
  public void initData() {
  }

  @Override
  public void viewClickEvent(View view) {
  }

  @Override public void pop() {

  }

  /**
   * A fragment created here is not loaded into fl_first_container; only initView or onLazyInitView
   * attach a child.
   */
  public BaseSupportFragment getChildFragment() {
    if (mToFragment != null) {
      return mToFragment;
    }
    mToFragment = new MainDeviceFragment();
    return mToFragment;
  }
}
