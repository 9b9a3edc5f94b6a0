// Stand-in for the EZVIZ open SDK (not served here): local settings shared by the players (sound switch, screen size).
package com.videogo.util;

public class LocalInfo {

    private static final LocalInfo INSTANCE = new LocalInfo();

    private boolean soundOpen = true;
    private int screenWidth;
    private int screenHeight;
    private int navigationBarHeight;

    public static LocalInfo getInstance() {
        return INSTANCE;
    }

    public boolean isSoundOpen() {
        return soundOpen;
    }

    public void setSoundOpen(boolean soundOpen) {
        this.soundOpen = soundOpen;
    }

    public void setScreenWidthHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public void setNavigationBarHeight(int navigationBarHeight) {
        this.navigationBarHeight = navigationBarHeight;
    }
}
