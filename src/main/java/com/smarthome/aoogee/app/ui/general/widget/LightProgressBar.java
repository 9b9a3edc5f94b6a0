/*
 * Draws a circular dial whose track is a 240-degree arc that starts at the top and runs clockwise,
 * with two thinner white arcs inside it and a thumb image placed on the circle at the current
 * progress, and lets the user drag that thumb. onSizeChanged fixes the center, the radius and a
 * ring-shaped touch band. onTouchEvent starts a drag only when the press lands in that band, and
 * updateArc turns each touch position into a progress value, notifies the listener and redraws. On
 * release, progress above 100 is snapped and the end callback fires. The nested ChartUtil converts
 * an angle on the circle into a screen point for the thumb.
 */
package com.smarthome.aoogee.app.ui.general.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.smarthome.aoogee.R;

public class LightProgressBar extends View {
    /**
     * 画笔对象
     */
    private Paint paint;
    /**
     * True from a press that lands in the touch band until release, or until updateArc moves past
     * the end of the arc; move events change progress only while it is true.
     */
    private boolean downOnArc = false;


    /**
     * 外圆未完成进度的颜色
     */
    private int roundColor;

    /**
     * 外圆已完成进度的颜色
     */
    private int roundProgressColor;

    /**
     * 文字颜色
     */
    private int textColor;
    /**
     * 中间最大进度文本字体大小
     */
    private float textSize;

    /**
     * 外圆宽度
     */
    private float roundWidth;
    /**
     * 圆半径
     */
    private int radius;
    /**
     * 最大进度
     */
    private int max;

    /**
     * 小圆圈半径
     */
    private float pointRadius;

    /**
     * 小圆圈宽度
     */
    private float pointWidth;
    /**
     * 当前进度
     */
    private int progress;
    private int centerX;
    private int centerY;

    private Drawable mThumb, mThumbPress;// 滑块图片
    private int paddingOuterThumb;// 滑块Padding
    private float mPosX;
    private float mPosY;
    private float mCurPosX;
    private float mCurPosY;
    /**
     * Inner and outer distance from the view center between which a press starts a drag; both are
     * set in onSizeChanged.
     */
    private int minValidateTouchArcRadius;
    private int maxValidateTouchArcRadius;
    /**
     * Set on release from the vertical drag distance: true when the finger ended more than 25 px
     * above where it went down, false when more than 25 px below, and unchanged otherwise.
     */
    private boolean gestureDirect = false;

    /**
     * 进度变化监听
     */
    private OnProgressChangeListener changeListener;
    private int upProgress = 0;
    /**
     * 只显示，不能滑动限度动画
     */
    private boolean isCanScroll = true;


    public LightProgressBar(Context context) {
        this(context, null);
    }

    public LightProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        /*颜色*/
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

        // 第一个参数为属性集合里面的属性，R文件名称：R.styleable.属性集合名称_属性名称
        // 第二个参数为，如果没有设置这个属性，则设置的默认值
        roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFFF0000);
        roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF00FF00);
        roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 3);
        textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, 0xFF00FF00);
        textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 36);
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 147);
        pointRadius = mTypedArray.getDimension(R.styleable.RoundProgressBar_pointRadius, 3);
        pointWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_pointWidth, 2);
        mTypedArray.recycle();

        // Bounds are centered on the origin, so the thumb image is drawn centered on a point on
        // the circle once onDraw translates the canvas to that point.
        mThumb = getResources().getDrawable(R.mipmap.btn_lamp_plate_nor);
        int mThumbHalfHeight = mThumb.getIntrinsicHeight() / 2;
        int mThumbHalfWidth = mThumb.getIntrinsicWidth() / 2;
        mThumb.setBounds(-mThumbHalfWidth, -mThumbHalfHeight, mThumbHalfWidth,
                mThumbHalfHeight);

        mThumbPress = getResources().getDrawable(R.mipmap.btn_lamp_plate_down);
        int mThumbPressHalfHeight = mThumbPress.getIntrinsicHeight() / 2;
        int mThumbPressHalfWidth = mThumbPress.getIntrinsicWidth() / 2;
        mThumbPress.setBounds(-mThumbPressHalfWidth, -mThumbPressHalfHeight, mThumbPressHalfWidth,
                mThumbPressHalfHeight);

        // Half the pressed thumb's height is kept free outside the circle so the thumb fits in the
        // view; the same value also sets the width of the touch band.
        paddingOuterThumb = (mThumbPressHalfHeight);

    }

    @Override
    public void onDraw(Canvas canvas) {
        /** 画外部圆弧*/
        paint.setColor(roundColor); // 设置圆环的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
        paint.setAntiAlias(true); // 消除锯齿
        paint.setStrokeCap(Paint.Cap.ROUND); // 设置圆角
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX
                + radius, centerY + radius);
        // Android measures arc angles clockwise from the 3 o'clock direction, so a start of 270
        // begins at the top, and the 240-degree sweep ends at about 8 o'clock.
        canvas.drawArc(oval, 270, 240, false, paint);

        paint.setStrokeWidth(0);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        String progressText = getTimeText(progress);
        float textWidth = paint.measureText(progressText);

        // 画最大停止圆弧
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundProgressColor);  // 设置进度的颜色
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND); // 设置圆角
        RectF oval2 = new RectF(centerX - radius, centerY - radius, centerX
                + radius, centerY + radius);
        // The same arc is drawn again in roundProgressColor and covers the first one entirely.
        canvas.drawArc(oval2, 270, 240, false, paint);

        // 画经过的圆
        paint.setColor(Color.WHITE);
        // The two white arcs are inset by two and four stroke widths and start 10 and 20 degrees
        // later with shorter sweeps, so they also end 10 and 20 degrees earlier than the track.
        canvas.drawArc(new RectF(centerX - radius + roundWidth * 2, centerY
                - radius + roundWidth * 2, centerX + radius - roundWidth * 2,
                centerY + radius - roundWidth * 2), 280, 220, false, paint);
        canvas.drawArc(new RectF(centerX - radius + roundWidth * 4, centerY
                - radius + roundWidth * 4, centerX + radius - roundWidth * 4,
                centerY + radius - roundWidth * 4), 290, 200, false, paint);


        /** 画小圆点 */
        paint.setColor(roundColor);
        paint.setStrokeWidth(pointWidth);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        PointF startPoint = ChartUtil.calcArcEndPointXY(centerX, centerY,
                radius, 0, 270);
        PointF endPoint = ChartUtil.calcArcEndPointXY(centerX, centerY,
                radius, 240, 270);


        paint.setColor(roundProgressColor);
        // Progress becomes degrees through integer division, and the thumb is hidden above 245
        // degrees. With the default max of 147, progress 100 gives 36000/147 = 244 and is drawn,
        // while 101 gives 247 and is not.
        if (progress * 360 / max > 245) {
            ;
        } else {
            // ChartUtil adds 270 so that 0 degrees lands at the top of the circle, where the track
            // starts.
            PointF thumbPoint = ChartUtil.calcArcEndPointXY(centerX, centerY,
                    radius, (progress * 360 / max), 270);

            canvas.save();
            canvas.translate(thumbPoint.x, thumbPoint.y);
            // The thumb is drawn only while scrolling is enabled.
            if (isCanScroll) {
                if (downOnArc) {
                    mThumb.draw(canvas);
                } else {
                    mThumb.draw(canvas);
                }
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();


        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPosX = event.getX();
                mPosY = event.getY();
                // Returning true claims the gesture so that the following move events reach this
                // view; a press outside the band falls through to the default handling.
                if (isTouchArc(x, y)) {
                    downOnArc = true;
                    updateArc(x, y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mCurPosX = event.getX();
                mCurPosY = event.getY();
                if (downOnArc) {
                    updateArc(x, y);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:

                // Compares the last move position with the press position; mCurPosY is written
                // only by move events.
                if (mCurPosY - mPosY > 0 && (Math.abs(mCurPosY - mPosY) > 25)) {
                    gestureDirect = false;
                } else if (mCurPosY - mPosY < 0 && (Math.abs(mCurPosY - mPosY) > 25)) {
                    gestureDirect = true;
                }
                downOnArc = false;

                // Values above 140 reset to 0, and values from 101 to 140 become 100. For example,
                // a drag to the left edge gives 110, which is released as 100. The end callback
                // then reports 100 as the maximum.
                if (progress > 100) {
                    if (progress > 140) {
                        progress = 0;
                    } else {
                        progress = 100;
                    }
                }
                if (changeListener != null) {
                    changeListener.onProgressChangeEnd(100, progress);
                }
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = w / 2;
        centerY = h / 2;
        // The radius leaves room for half the stroke and the thumb padding inside the smaller
        // half-dimension. Example: a 300x400 view with roundWidth 3 and padding 20 gives min(150,
        // 200) - 1.5 - 20 = 128.
        radius = (int) (Math.min(centerX, centerY) - roundWidth / 2 - paddingOuterThumb);
        // A press counts as on the arc within 1.5 paddings of the circle, which is 128 ± 30 in the
        // example above.
        minValidateTouchArcRadius = (int) (radius - paddingOuterThumb * 1.5f);
        maxValidateTouchArcRadius = (int) (radius + paddingOuterThumb * 1.5f);

        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void updateArc(int x, int y) {

        // Makes the coordinates relative to the same center that onSizeChanged uses.
        x -= getWidth() / 2;
        y -= getHeight() / 2;
        // 触摸角度换算成以正上方为起点、顺时针的半圈数（0~2）
        double angle = Math.atan2(y, x);
        // Because screen y points down, atan2 gives clockwise angles in (-π, π], which are
        // converted here into half turns.
        angle /= Math.PI;
        // Values below -0.5 lie in the upper-left quarter and are clamped to -0.5, which is
        // straight up, so those touches give progress 0.
        if(angle<-0.5){
            angle = -0.5;
        }
        // These shifts make straight up equal 0. Example: a touch straight below the center goes
        // 0.5 → 2.5 → 0.5 → 1.0 → 1.0.
        angle += 2;
        angle %= 2;
        angle += 0.5;
        angle %= 2;

        // Multiplying half turns by max/2 makes one full turn equal max. A touch directly right of
        // the center gives 0.5 * 147 / 2 = 36.75, stored as 36; a touch directly left gives 1.5,
        // stored as 110.
        angle = angle * max / 2.0;
        progress = (int)angle;
        // Past 245 degrees (110 gives 269), downOnArc is cleared so later moves are ignored, and
        // there is no callback or redraw. Progress still keeps the new value until release snaps
        // it.
        if (progress * 360 / max > 245) {
            downOnArc = false;

        } else {
            if (changeListener != null) {
                changeListener.onProgressChange(max, progress);
            }
            invalidate();
        }
    }


    private boolean isTouchArc(int x, int y) {
        // Both ends of the band are inclusive.
        double radius = getTouchRadius(x, y);
        return (radius >= minValidateTouchArcRadius && radius <= maxValidateTouchArcRadius);
    }

    private double getTouchRadius(int x, int y) {
        x -= getWidth() / 2;
        y -= getHeight() / 2;
        return Math.hypot(x, y);
    }

    /**
     * Formats progress as zero-padded minutes and seconds, for example 75 gives "01:15"; onDraw
     * only measures the width of this string.
     */
    private String getTimeText(int progress) {
        int minutes = progress / 60;
        int seconds = progress % 60;
        StringBuilder builder = new StringBuilder();
        if (minutes < 10) {
            builder.append("0");
        }
        builder.append(minutes);
        builder.append(":");
        if (seconds < 10) {
            builder.append("0");
        }
        builder.append(seconds);
        return builder.toString();
    }

    /**
     * 获取最大进度.需要同步
     */
    public synchronized int getMax() {
        // Returns 100, the value that ACTION_UP clamps to and reports as max, and not the max
        // field used for angles.
        return 100;
    }

    /**
     * 获取进度.需要同步
     */
    public synchronized int getProgress() {
        return progress;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
     *
     * @param progress
     */
    public synchronized void setProgress(int progress) {
        // Negative values throw, and values above max are clamped to max. postInvalidate lets this
        // be called from a non-UI thread. A value whose angle is above 245 degrees, such as 147
        // with the default max, is stored, but the thumb stays hidden.
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            progress = max;
        }
        if (progress <= max) {
            this.progress = progress;
            postInvalidate();
        }

    }

    public int getCricleColor() {
        return roundColor;
    }

    /**
     * The color setters do not redraw; a change shows on the next onDraw.
     */
    public void setCricleColor(int cricleColor) {
        this.roundColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return roundProgressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.roundProgressColor = cricleProgressColor;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * 进度变化监听
     *
     * @param changeListener
     */
    public void setChangeListener(OnProgressChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * 只显示，不能滑动限度动画
     */
    public void setIsCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
        invalidate();
    }

    /**
     * 监听接口
     */
    public interface OnProgressChangeListener {
        /**
         * Called during a drag with the max field and the new progress, only while the angle stays
         * within 245 degrees.
         */
        public void onProgressChange(int max, int progress);

        /**
         * Called on each release when a listener is set, even if no drag started, with 100 as max
         * and the snapped progress.
         */
        public void onProgressChangeEnd(int max, int progress);
    }

    /**
     * @ClassName: ChartUtil
     * @Description: 表格控件绘图计算公式类
     */
    public static class ChartUtil {

        /**
         * 计算圆弧起点顶点X坐标
         *
         * @param cirX      圆点x坐标
         * @param cirY      圆点y坐标
         * @param radius    圆半径长度
         * @param cirAngle  终点在圆上的位置，角度从0-360度,x轴正方向为0度,y轴正方向为90度,x轴逆方向为180度,y轴逆方向为270度
         * @param orginAngle 起点在圆上的位置，角度从0-360度
         * @return 返回终点坐标
         */
        public static PointF calcArcEndPointXY(float cirX, float cirY,
                                               float radius, float cirAngle, float orginAngle) {
            // Rotates the angle by the origin angle and wraps at 360; with origin 270, angle 0
            // maps to 270, the top of the circle.
            cirAngle = (cirAngle + orginAngle) % 360;
            return calcArcEndPointXY(cirX, cirY, radius, cirAngle);
        }

        /**
         * 计算圆弧顶点X坐标
         *
         * @param cirX     圆点x坐标
         * @param cirY     圆点y坐标
         * @param radius   圆半径长度
         * @param cirAngle 终点在圆上的位置，角度从0-360度, x轴正方向为0度,y轴正方向为90度,x轴逆方向为180度,y轴逆方向为270度
         * @return 返回终点坐标
         */
        public static PointF calcArcEndPointXY(float cirX, float cirY,
                                               float radius, float cirAngle) {
            float posX = 0;
            float posY = 0;

            // Each branch works out cx + r·cos and cy + r·sin for its quadrant, with exact values
            // on the axes. Since screen y grows downward, 90 degrees is below the center and
            // angles run clockwise. Example: 300 falls to the last branch as 60 degrees, giving x
            // = cx + 0.5r and y = cy - 0.866r.
            float radian = (float) (cirAngle * Math.PI / 180);
            if (cirAngle < 90) {
                posX = cirX + (float) (Math.cos(radian)) * radius;
                posY = cirY + (float) (Math.sin(radian)) * radius;
            } else if (cirAngle == 90) {
                posX = cirX;
                posY = cirY + radius;
            } else if (cirAngle > 90 && cirAngle < 180) {
                cirAngle = (float) ((180 - cirAngle) * Math.PI / 180);
                posX = cirX -(float) (Math.cos(cirAngle)) * radius;
                posY = cirY + (float) (Math.sin(cirAngle)) * radius;
            } else if (cirAngle == 180) {
                posX = cirX - radius;
                posY = cirY;
            } else if (cirAngle > 180 && cirAngle < 270) {
                cirAngle = (float) ((cirAngle - 180) * Math.PI / 180);
                posX = cirX - (float) (Math.cos(cirAngle)) * radius;
                posY = cirY - (float) (Math.sin(cirAngle)) * radius;
            } else if (cirAngle == 270) {
                posY = cirY - radius;
                posX = cirX;
            } else {
                cirAngle = (float) ((360 - cirAngle) * Math.PI / 180);
                posX = cirX + (float) (Math.cos(cirAngle)) * radius;
                posY = cirY - (float) (Math.sin(cirAngle)) * radius;
            }

            return new PointF(posX, posY);
        }

    }
}
