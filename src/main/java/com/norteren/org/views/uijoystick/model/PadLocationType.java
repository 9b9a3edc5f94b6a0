/*
 * The one location TouchView.init places the pad centre for.
 */
package com.norteren.org.views.uijoystick.model;

/**
 * 圆盘在整个视图中的位置：LEFT_BOT 左下
 */
public enum PadLocationType {
    LEFT_BOT
}
