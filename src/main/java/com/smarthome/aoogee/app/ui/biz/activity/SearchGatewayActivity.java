/*
 * Shows the gateway search screen as a single-page tab strip over a ViewPager, reusing the device
 * search layout. initView binds the views and builds the pager right away, so initData has nothing
 * left to do. The inner adapter takes its page count from the fragment list and its titles from
 * mTitlesArrays, which each hold one entry.
 */
package com.smarthome.aoogee.app.ui.biz.activity;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.ui.biz.fragment.GatewaySearchFragment;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportActivity;

import java.util.ArrayList;

public class SearchGatewayActivity extends BaseSupportActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    private ArrayList<Fragment> mFragments;
    /**
     * Its one title pairs with the one fragment added in initTabLayout; adding a page needs a
     * title here too, since getPageTitle indexes this array by position.
     */
    private String[] mTitlesArrays = {"自动发现"};

    @Override
    public void initView() {
        setStatus(this, Color.BLACK, false);
        tabLayout = findView(R.id.tabLayout);
        viewPager = findView(R.id.viewPager);

        findView(R.id.view_top_left).setOnClickListener(this);
        initTabLayout();
    }

    @Override
    public void initData() {
    }

    private void initTabLayout() {
        mFragments = new ArrayList<>();
        mFragments.add(new GatewaySearchFragment());
        //新建适配器
        MyPagerAdapter mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }


    @Override
    public void viewClickEvent(View view) {
        int viewId = view.getId();
        // The top-left button is the only click handled here, and it closes the screen.
        if (viewId == R.id.view_top_left) {
            finish();
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_search_device;
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitlesArrays[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
