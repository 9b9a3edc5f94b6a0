/*
 * TouchView calls onActionDown, then onTouch for each move, then onActionUp and onReset on release
 * or cancel.
 */
package com.norteren.org.views.uijoystick.listener;

/**
 * 摇杆回调：onTouch 的两个值为摇杆相对圆盘中心的横向、纵向（向上为正）偏移，范围 -1 到 1
 */
public interface JoystickTouchViewListener {
    void onTouch(float horizontalPercent, float verticalPercent);

    void onActionDown();

    void onActionUp();

    void onReset();
}
