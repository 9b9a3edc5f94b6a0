/*
 * Callback that reports, for an item index, a switch action or an enable action.
 */
package com.smarthome.aoogee.app.ui.biz.adapter;

public interface OnSwitchCallBack {

    void onSwitch(int index);

    void onEnable(int index);
}
