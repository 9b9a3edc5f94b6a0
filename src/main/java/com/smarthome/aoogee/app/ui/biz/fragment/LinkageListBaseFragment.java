/*
 * Hosts a LinkageListFragment as the root child in fl_first_container, created on the first lazy
 * init and reused when a restored child already exists. The other hooks are empty, so this
 * container adds no views, data or clicks, and its pop override does nothing.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import android.os.Bundle;
import android.view.View;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.general.base.BaseMainFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportFragment;

public class LinkageListBaseFragment extends BaseMainFragment {

    private LinkageListFragment mToFragment;


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_main_tab_base;
    }

    @Override
    public void initView(View check) {
    }

    @Override
    public void initData() {
    }

    @Override
    public void viewClickEvent(View v) {

    }


    @Override
    public void pop() {
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // The child may already exist after a restore. In that case the existing child is kept
        // in mToFragment.
        LinkageListFragment toFragment = findChildFragment(LinkageListFragment.class);
        if (toFragment == null) {
            mToFragment = new LinkageListFragment();
            loadRootFragment(R.id.fl_first_container, mToFragment);
        } else {
            mToFragment = toFragment;
        }
    }

    /**
     * Called before onLazyInitView has run, this creates a child that is not yet loaded into any
     * container.
     */
    public BaseSupportFragment getChildFragment(){
        if(mToFragment!=null){
            return mToFragment;
        }else{
            mToFragment = new LinkageListFragment();
            return mToFragment;
        }
    }

}
