/*
 * The single pad style, which TouchViewModel holds by default.
 */
package com.norteren.org.views.uijoystick.model;

/**
 * 圆盘样式：FIXED 固定在指定位置
 */
public enum PadStyle {
    FIXED
}
