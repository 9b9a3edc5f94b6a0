/*
 * First-run guide: a ViewPager shows one GuideFragment per image in mGuideImgList, and two radio
 * buttons follow the selected page. The skip and confirm buttons both call toMainActivity. It
 * marks the first run as done and then opens MainActivity when a user token is stored, or
 * LoginActivity when it is not. The image array drives the page count, and the adapter passes each
 * image to its page.
 */
package com.smarthome.aoogee.app.ui.biz;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smarthome.aoogee.R;
import com.smarthome.aoogee.app.config.StoreAppMember;
import com.smarthome.aoogee.app.ui.biz.account.LoginActivity;
import com.smarthome.aoogee.app.ui.general.base.BaseActivity;
import com.smarthome.aoogee.app.utils.StringUtils;
import com.smarthome.aoogee.app.utils.ZoomOutPageTransformer;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private ViewPager mViewPager;
    private List<Fragment> mFragments = new ArrayList<>();
    private int mCurrentPageIndex = 0;
    /**
     * The length of this array sets the number of pages, and each position's resource is handed to
     * the fragment at the same index.
     */
    private int[] mGuideImgList = {R.mipmap.guide_1, R.mipmap.guide_2};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSwipeBackHelper(false);
        super.onCreate(savedInstanceState);

    }

    /**
     * 作用：初始化控件、setAdapter等
     * registerListener等操作
     */
    @Override
    public void initView() {
        // Creates one fragment per image, so adding an image adds a page.
        for (int i = 0; i < mGuideImgList.length; i++) {
            mFragments.add(new GuideFragment());
        }

        final RadioButton radioButton1 = findView(R.id.radioButton1);
        final RadioButton radioButton2 = findView(R.id.radioButton2);
        mViewPager = findView(R.id.viewPager);
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Only pages 0 and 1 have radio buttons, so any later page would leave the checked
                // button unchanged.
                if (i == 0) {
                    radioButton1.setChecked(true);
                } else if (i == 1) {
                    radioButton2.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

        findView(R.id.tv_miss).setOnClickListener(this);
        findView(R.id.tv_btnSure).setOnClickListener(this);
    }

    /**
     * 作用：初始化数据
     */
    @Override
    public void initData() {

    }

    /**
     * 作用：View的点击事件
     *
     * @param v
     */
    @Override
    public void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_miss:
                toMainActivity();
                break;
            case R.id.tv_btnSure:
                toMainActivity();
                break;
        }

    }

    private void toMainActivity() {
        // The first-run flag is cleared before navigating, on both exit paths.
        StoreAppMember.getInstance().setIsFristRun(mActivity, false);
        // A non-empty token goes to the main screen and an empty one to login; either way this
        // activity finishes, so Back does not return to the guide.
        if (!StringUtils.isEmpty(StoreAppMember.getInstance().getUserToken(mActivity))) {
            startActivity(MainActivity.class);
            finish();
        } else {
            startActivity(LoginActivity.class);
            finish();
        }
    }

    /**
     * 作用：设置布局
     *
     * @return
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_guide;
    }

    // 内部类
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The image id is put into the arguments of the cached fragment for this position
            // before that same instance is returned.
            Fragment fragment = mFragments.get(position);
            Bundle bundle = new Bundle();
            bundle.putInt(GuideFragment.KEY_GUIDE_IMG, mGuideImgList[position]);
            fragment.setArguments(bundle);
            return mFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles.
            return "";
        }

    }
}
