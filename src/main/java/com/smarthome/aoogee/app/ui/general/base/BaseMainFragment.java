/*
 * Tab container fragment that, when its host activity implements OnBackToFirstListener, hands
 * every back press to that activity and reports the press as handled.
 */
package com.smarthome.aoogee.app.ui.general.base;

import android.content.Context;

/**
 * 首页各Tab的容器Fragment；Tab内已回到根页面时，返回键交给Activity处理
 */
public abstract class BaseMainFragment extends BaseSupportFragment {

    protected OnBackToFirstListener mBackToFirstListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBackToFirstListener) {
            mBackToFirstListener = (OnBackToFirstListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a detached fragment does not keep a reference to the activity.
        mBackToFirstListener = null;
    }

    @Override
    public boolean onBackPressedSupport() {
        // Returning false leaves the back press to default handling when the host does not
        // implement the listener.
        if (mBackToFirstListener != null) {
            mBackToFirstListener.onBackToFirstFragment();
            return true;
        }
        return false;
    }

    public interface OnBackToFirstListener {
        void onBackToFirstFragment();
    }
}
