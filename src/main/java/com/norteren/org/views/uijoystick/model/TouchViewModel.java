/*
 * Settings holder for TouchView: two drawable resource ids fixed at construction and pixel sizes
 * set afterwards. All sizes start at 0, so the setters must run before TouchView.init reads them.
 * init takes the pad centre from wholeHeight, padWidth, padHeight and roundBgPadding, and onDraw
 * sizes the pad and ball from padWidth, padHeight and ballRadius.
 */
package com.norteren.org.views.uijoystick.model;

/**
 * 摇杆参数：圆盘与摇杆图片、整体/圆盘尺寸、圆盘半径与摇杆半径、样式与位置
 */
public class TouchViewModel {
    private final int padResId;
    private final int ballResId;
    private int wholeWidth;
    private int wholeHeight;
    private int padWidth;
    private int padHeight;
    /**
     * How far the ball may travel from the centre; TouchView treats 0 as 1.
     */
    private int padRadius;
    private int ballRadius;
    /**
     * Gap between the view's left and bottom edges and the pad when the location is LEFT_BOT.
     */
    private int roundBgPadding;
    /**
     * Defaults, replaced only through setStyle.
     */
    private PadStyle padStyle = PadStyle.FIXED;
    private PadLocationType locationType = PadLocationType.LEFT_BOT;

    public TouchViewModel(int padResId, int ballResId) {
        this.padResId = padResId;
        this.ballResId = ballResId;
    }

    public void setWholeViewSize(int width, int height) {
        wholeWidth = width;
        wholeHeight = height;
    }

    public void setPadSize(int width, int height) {
        padWidth = width;
        padHeight = height;
    }

    public void setContentSize(int padRadius, int ballRadius) {
        this.padRadius = padRadius;
        this.ballRadius = ballRadius;
    }

    public void setStyle(PadStyle padStyle, PadLocationType locationType) {
        this.padStyle = padStyle;
        this.locationType = locationType;
    }

    public void setRoundBgPadding(int roundBgPadding) {
        this.roundBgPadding = roundBgPadding;
    }

    public int getPadResId() {
        return padResId;
    }

    public int getBallResId() {
        return ballResId;
    }

    public int getWholeWidth() {
        return wholeWidth;
    }

    public int getWholeHeight() {
        return wholeHeight;
    }

    public int getPadWidth() {
        return padWidth;
    }

    public int getPadHeight() {
        return padHeight;
    }

    public int getPadRadius() {
        return padRadius;
    }

    public int getBallRadius() {
        return ballRadius;
    }

    public int getRoundBgPadding() {
        return roundBgPadding;
    }

    public PadLocationType getLocationType() {
        return locationType;
    }
}
