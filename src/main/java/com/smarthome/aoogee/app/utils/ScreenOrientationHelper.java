package com.smarthome.aoogee.app.utils;

/**
 * 屏幕方向切换辅助（回放页只声明了该字段）
 */
public class ScreenOrientationHelper {
}
