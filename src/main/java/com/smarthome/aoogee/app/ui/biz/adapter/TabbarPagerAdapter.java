/*
 * Serves a fixed list of fragments to a ViewPager, with each page's title taken from a parallel
 * array at the same index.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 带标题的Fragment分页适配器（TabLayout + ViewPager）
 */
public class TabbarPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;
    private final String[] mTitles;

    public TabbarPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        // This behaviour keeps the older lifecycle, where fragments learn of visibility through
        // setUserVisibleHint.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        mFragments = fragments;
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles array must be at least as long as the fragment list, or extra pages throw
        // ArrayIndexOutOfBoundsException.
        return mTitles[position];
    }
}
