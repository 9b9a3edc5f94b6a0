/*
 * Hosts a MonitorFragment as the root child of fl_first_container, loading it in onLazyInitView
 * only when none is attached. Unlike the other tab hosts, initView does nothing, an attached child
 * is never stored in mToFragment, and getChildFragment always returns null.
 */
package com.smarthome.aoogee.app.ui.biz.maintabs;

import android.os.Bundle;
import android.view.View;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;

public class MainMonitorBaseFragment extends BaseMainFragment {
  private MonitorFragment mToFragment;

  public MainMonitorBaseFragment() {
  }

  @Override public void onLazyInitView(Bundle savedInstanceState) {
    super.onLazyInitView(savedInstanceState);
    if (this.findChildFragment(MonitorFragment.class) == null) {
      this.mToFragment = new MonitorFragment();
      this.loadRootFragment(R.id.fl_first_container, this.mToFragment);
    }
  }

  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_main_tab_base;
  }

  public void initData() {

  }

  public void viewClickEvent(View v) {

  }

  public BaseSupportFragment getChildFragment() {
    return null;
  }

  @Override public void initView(View view) {

  }
}
