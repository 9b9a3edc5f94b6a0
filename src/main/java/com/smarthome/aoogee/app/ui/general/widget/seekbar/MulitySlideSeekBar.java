/*
 * Draws a horizontal track split into coloured segments by any number of draggable cursors, each
 * standing for an integer between smallValue and bigValue, with an optional tick ruler above the
 * track. The constructor reads styled attributes, and init then scales the cursor bitmap;
 * onMeasure turns the view width and cursor size into track geometry. initData converts caller
 * values into x positions, touch handling moves the cursor nearest the finger while keeping the
 * cursors in order, and updateRange turns positions back into values for the listener. onDraw
 * renders only from the shared position, value and colour lists, so those lists must stay in step.
 */
package com.smarthome.aoogee.app.ui.general.widget.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.smarthome.aoogee.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Custom view holding three parallel pieces of state: cursor values, cursor x positions in pixels
 * and segment colours. Index i of the value and position lists describes the same cursor.
 */
public class MulitySlideSeekBar extends View {

    public static final String TAG = "MulitySlideSeekBar";

    /**
     * 控件的宽度
     */
    private int mWidth;
    /**
     * 控件的高度
     */
    private int mHeight;
    /**
     * 绘制线的宽度
     */
    private int lineLength = 400;
    /**
     * Lower and upper ends of the value range; every reported cursor value is clamped into this
     * range.
     */
    private int smallValue = 0;
    private int bigValue = 100;
    private String unit = "";
    private Paint textPaint;

    private Paint paintRule;
    private Paint linePaint;
    private int textHeight = 0;
    private int ruleColor = Color.BLUE;

    private int ruleTextColor = Color.BLUE;
    /**
     * Number of ruler intervals; the ruler step in pixels is lineLength divided by this count.
     */
    private int equal = 20;
    private String ruleUnit = "";

    private int ruleTextSize = 20;
    private int ruleLineHeight = 20;
    /**
     * 正在拖动的点的索引
     */
    private int mMovingPointIndex = -1;

    /**
     * Values reported to the listener; rebuilt from the positions by updateRange. The listener
     * receives this same list instance, so its contents change on the next update.
     */
    private List<Integer> mList_seekVal = new ArrayList<>();
    /**
     * Cursor centre x coordinates. Drag limits keep them in ascending order, which the segment
     * drawing relies on.
     */
    private List<Integer> mList_seekXPosition = new ArrayList<>();
    /**
     * Segment colours, one more than the cursor count: n cursors split the track into n + 1
     * segments.
     */
    private List<Integer> mList_color = new ArrayList<>();

    /**
     * 整体线的高度
     */
    private int lineHeight;
    private Bitmap mBitmapCursor;
    /**
     * 滑块的宽度
     */
    private int mCursorWidth;
    private int mCursorHeight;
    private int mCursorRealWidth;
    private int mCursorRealHeight;
    private int textSize;
    private int textColor;

    /**
     * 画线时第一个点的坐标
     */
    private int lineStart;

    /**
     * 画线时最后一个点的坐标
     */
    private int lineEnd;

    /**
     * 放在中间线的y坐标
     */
    private int lineY;

    /**
     * 每个单位数值对应的像素宽度
     */
    private int mEqualX;
    private boolean hasRule;
    private OnRangeListener onRangeListener;
    private Paint bitmapPaint;

    /**
     * 能否拖动
     */
    private boolean mEnable = true;


    public MulitySlideSeekBar(Context context) {
        this(context, null);
    }

    public MulitySlideSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MulitySlideSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The case labels below are positions within R.styleable.DoubleSlideSeekBar, as returned
        // by getIndex. Any position not listed keeps the field's initial value.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.DoubleSlideSeekBar, defStyleAttr, 0);
        int n = a.getIndexCount();

        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    bigValue = a.getInteger(attr, 100);
                    break;
                case 1:
                    equal = a.getInt(attr, 10);
                    break;
                case 2:
                    hasRule = a.getBoolean(attr, false);
                    break;
                case 4:
                    mBitmapCursor = BitmapFactory.decodeResource(getResources(), a.getResourceId(attr, 0));
                    break;
                case 5:
                    mCursorHeight = (int) a.getDimension(attr, dip2px(getContext(), 20));
                    break;
                case 6:
                    mCursorWidth = (int) a.getDimension(attr, dip2px(getContext(), 20));
                    break;
                case 7:
                    lineHeight = (int) a.getDimension(attr, dip2px(getContext(), 10));
                    break;
                case 8:
                    ruleColor = a.getColor(attr, Color.BLUE);
                    break;
                case 9:
                    ruleLineHeight = (int) a.getDimension(attr, dip2px(getContext(), 10));
                    break;
                case 10:
                    ruleTextColor = a.getColor(attr, Color.BLUE);
                    break;
                case 11:
                    ruleTextSize = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                    break;
                case 12:
                    ruleUnit = a.getString(attr);
                    break;
                case 13:
                    smallValue = a.getInteger(attr, 100);
                    break;
                case 14:
                    textColor = a.getColor(attr, Color.BLUE);
                    break;
                case 15:
                    textSize = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
                    break;
                case 16:
                    unit = a.getString(attr);
                    break;
                default:
                    break;
            }
        }
        a.recycle();
        // init must run after the attribute loop, because it reads the cursor bitmap and the
        // cursor width and height set there.
        init();
    }

    private void init() {
        // Gives the empty bar one segment colour, so a bar without cursors can still draw its
        // single segment.
        this.mList_color.add(R.color.colorPrimary);
        if (mBitmapCursor == null) {
            mBitmapCursor = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_seekbar_cur);
        }
        this.mCursorRealHeight = mBitmapCursor.getHeight();
        this.mCursorRealWidth = mBitmapCursor.getWidth();
        // A missing or non-positive configured size falls back to the bitmap's natural size,
        // giving a scale factor of 1.
        if (this.mCursorWidth <= 0) this.mCursorWidth = this.mCursorRealWidth;
        if (this.mCursorHeight <= 0) this.mCursorHeight = this.mCursorRealHeight;

        float scaleWidth = (float) this.mCursorWidth / this.mCursorRealWidth;
        float scaleHeight = (float) this.mCursorHeight / this.mCursorRealHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);

        // The cursor bitmap is replaced by its scaled copy. The real size is read again afterwards
        // so that layout and drawing use the scaled pixel size.
        this.mBitmapCursor = Bitmap.createBitmap(this.mBitmapCursor, 0, 0,
                this.mCursorRealWidth, this.mCursorRealHeight, matrix, true);
        this.mCursorRealHeight = mBitmapCursor.getHeight();
        this.mCursorRealWidth = mBitmapCursor.getWidth();


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // mHeight is the largest of the measured height minus one, the cursor height and the ruler
        // tick plus its text size.
        Integer[] integers = {this.getMeasuredHeight() - 1, mCursorHeight, ruleLineHeight + ruleTextSize};
        this.mWidth = this.getMeasuredWidth() - 1;
        this.mHeight = Collections.max(Arrays.asList(integers));
        // Half a cursor is reserved at each end so the cursors never draw past the edges. Example:
        // measured width 441 and a 40 px cursor give mWidth 440, lineLength 400, lineStart 20 and
        // lineEnd 420.
        this.lineLength = mWidth - this.mCursorRealWidth;
        this.lineStart = this.mCursorRealWidth / 2;
        this.lineEnd = mWidth - this.mCursorRealWidth / 2;
        this.mEqualX = this.lineLength / (this.bigValue - this.smallValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        try {
            // Centres the stroke so its lower edge sits on the bottom of the view.
            this.lineY = getHeight() - lineHeight / 2;
            if (hasRule) {
                drawRule(canvas);
            }

            if (linePaint == null) {
                linePaint = new Paint();
            }
            linePaint.setStrokeWidth(this.lineHeight);
            linePaint.setAntiAlias(true);


            // Builds the segment boundaries: lineStart, then every cursor position, then lineEnd.
            // Example: cursors at 120 and 300 yield segments 20–120, 120–300 and 300–420.
            int mList_size = mList_seekXPosition.size() + 2;
            int[] mList = new int[mList_size];

            mList[0] = this.lineStart;
            mList[mList.length - 1] = this.lineEnd;
            if (mList.length > 2) {
                for (int i = 1; i < mList.length - 1; i++) {
                    mList[i] = mList_seekXPosition.get(i - 1);
                }
            }

            if (this.mList_color.size() > 0) {
                for (int i = 1; i < mList_size; i++) {
                    // Segment i takes colour i, so there must be at least one colour per segment;
                    // initData checks for exactly this.
                    linePaint.setColor(this.mList_color.get(i - 1));
                    float startX = mList[i - 1];
                    canvas.drawLine(startX, this.lineY, mList[i], this.lineY, linePaint);
                }
            }


            if (mEnable) {

                if (this.bitmapPaint == null) {
                    this.bitmapPaint = new Paint();
                }
                for (int i = 0; i < mList_seekXPosition.size(); i++) {
                    int left = mList_seekXPosition.get(i) - (this.mCursorRealWidth / 2);
                    // Cursor bitmaps are centred on their x position and raised 20 px above the
                    // track centre.
                    int top = this.lineY - (this.mCursorRealHeight / 2) - 20;
                    canvas.drawBitmap(this.mBitmapCursor, left, top, bitmapPaint);
                }


                if (this.textPaint == null) {
                    this.textPaint = new Paint();
                }
                this.textPaint.setColor(this.textColor);
                this.textPaint.setTextSize(this.textSize);
                this.textPaint.setAntiAlias(true);


                // Each value label starts at the cursor's left edge, with its baseline one cursor
                // height above the track.
                for (int i = 0; i < mList_seekVal.size(); i++) {
                    String str = mList_seekVal.get(i) + "";
                    canvas.drawText(str,
                            mList_seekXPosition.get(i) - (this.mCursorRealWidth / 2),
                            this.lineY - this.mCursorRealHeight, textPaint);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            super.onTouchEvent(event);
            float x = event.getX();
            float y = event.getY();

            // A disabled bar still returns true, so it keeps consuming touches without moving
            // anything.
            if (!mEnable) {
                return true;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (mMovingPointIndex == -1 && x >= lineStart && x <= lineEnd) {
                        //寻找最小差值的点
                        int index = 0;
                        float minSpace = 0;
                        // Finds the cursor nearest the finger. The strict comparison keeps the
                        // lower index on a tie: cursors at 100 and 200 touched at 150 select index
                        // 0.
                        for (int j = 0; j < mList_seekXPosition.size(); j++) {
                            float space = Math.abs(x - mList_seekXPosition.get(j));
                            if (j == 0 || space < minSpace) {
                                minSpace = space;
                                index = j;
                            }
                        }

                        mMovingPointIndex = index;
                        // The chosen cursor jumps straight to the finger, and the listener is told
                        // about the new values.
                        mList_seekXPosition.set(mMovingPointIndex, (int) x);
                        updateRange();
                        postInvalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Ends the drag. onFinish fires on every release while the bar is enabled,
                    // even when no cursor moved.
                    mMovingPointIndex = -1;
                    if (onRangeListener != null) {
                        onRangeListener.onFinish(this.mList_seekVal);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mMovingPointIndex != -1) {
                        if (mMovingPointIndex == 0) {//最小值
                            int bigPointX_0;
                            // With a single cursor there is no right-hand neighbour, so the end of
                            // the track is its upper limit.
                            if (mList_seekXPosition.size() == 1) {
                                bigPointX_0 = lineEnd;
                            } else {
                                bigPointX_0 = mList_seekXPosition.get(mMovingPointIndex + 1);
                            }
                            // The first cursor stays strictly between lineStart plus one value
                            // unit and the next cursor. Moves outside that range are ignored
                            // rather than clamped.
                            if (x < bigPointX_0 && x > lineStart + mEqualX) {
                                mList_seekXPosition.set(mMovingPointIndex, (int) x);
                                updateRange();
                                postInvalidate();
                            }

                        } else if (mMovingPointIndex == mList_seekXPosition.size() - 1) {//最大值
                            // The last cursor stays strictly between the previous cursor and one
                            // value unit before lineEnd.
                            if (x > mList_seekXPosition.get(mMovingPointIndex - 1) && x < (lineEnd - mEqualX)) {
                                mList_seekXPosition.set(mMovingPointIndex, (int) x);
                                updateRange();
                                postInvalidate();
                            }
                        } else {
                            int smallPointX = mList_seekXPosition.get(mMovingPointIndex - 1);
                            int bigPointX = mList_seekXPosition.get(mMovingPointIndex + 1);
                            // A middle cursor stays strictly between its neighbours, so cursors
                            // can never cross or share a position.
                            if (x > smallPointX && x < bigPointX) {
                                mList_seekXPosition.set(mMovingPointIndex, (int) x);
                                updateRange();
                                postInvalidate();
                            }
                        }
                    }

                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Rebuilds every value from its position, not just the moved one, then passes the whole list
     * to onRange.
     */
    private void updateRange() {

        mList_seekVal.clear();
        for (int i = 0; i < mList_seekXPosition.size(); i++) {
            int seekVal = (int) getValueByXPosition(mList_seekXPosition.get(i));
            // Clamping keeps values inside the range even when a position from initData lies
            // beyond the track ends.
            if (seekVal < smallValue) {
                seekVal = smallValue;
            } else if (seekVal > bigValue) {
                seekVal = bigValue;
            }
            mList_seekVal.add(seekVal);
        }

        if (this.onRangeListener != null) {
            this.onRangeListener.onRange(mList_seekVal);
        }
    }

    /**
     * 根据X坐标值获取对应的value
     */
    private float getValueByXPosition(float x) {
        float value;
        // Linear map from track pixels to values. Example: lineStart 20, lineLength 400 and range
        // 0..100 turn x = 120 into 100 × 100 / 400 + 0 = 25. The int cast in updateRange truncates
        // any fraction.
        value = (x - lineStart) * (this.bigValue - this.smallValue) / this.lineLength + this.smallValue;
        return value;
    }

    private int getXPositionByValue(int value) {
        int x;
        x = value * (this.lineLength + this.smallValue) / (this.bigValue - this.smallValue) + this.lineStart;
        return x;
    }

    /**
     * Skipped entirely while the bar is disabled.
     */
    protected void drawRule(Canvas canvas) {

        if (!mEnable) {
            return;
        }

        if (paintRule == null) {
            paintRule = new Paint();
        }
        paintRule.setStrokeWidth(1);
        paintRule.setTextSize(ruleTextSize);
        paintRule.setTextAlign(Paint.Align.CENTER);
        paintRule.setAntiAlias(true);

        int ruleEqual = lineLength / equal;

        // Draws equal + 2 ticks at lineStart + ruleEqual × i, each labelled (range / equal) × i +
        // smallValue using integer division. Example: range 0..100 with equal 20 labels tick 4 as
        // 20.
        for (int i = 0; i < equal + 2; i++) {
            float x = lineStart + ruleEqual * i;
            int y = lineY - ruleLineHeight;
            paintRule.setColor(ruleColor);
            canvas.drawLine(x, lineY, x, y, paintRule);
            paintRule.setColor(ruleTextColor);
            canvas.drawText(String.valueOf((((bigValue - smallValue) / equal) * i) + smallValue) + ruleUnit, x, y, paintRule);
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 20 dp at density 2.0 gives 40.5,
     * which becomes 40.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Replaces all cursors and colours after a 200 ms delay on the view's message queue, so the
     * state changes later, not when the call returns. Positions use lineStart and lineEnd as they
     * stand when the runnable runs.
     */
    public void initData(final List<Integer> list_seekVal, final List<Integer> list_color) {

        this.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Null lists, or values without one more color, leave the current state untouched.
                // Two empty lists clear the bar.
                if (list_seekVal == null || list_color == null
                        || (!list_seekVal.isEmpty() && list_color.size() < (list_seekVal.size() + 1))) {
                    new Exception("\u521d\u59cb\u5316\u51fa\u9519,\u9854\u8272\u7684\u6570\u7ec4\u957f\u5ea6\u6bd4seekbar\u7684\u6570\u7ec4\u957f\u5ea6\u5927 1 ").printStackTrace();
                    return;
                }

                List<Integer> mList_seekXPosition = new ArrayList<>();
                int area = bigValue - smallValue;
                for (int i = 0; i < list_seekVal.size(); i++) {
                    // Maps each value linearly onto the track. Example: 25 in 0..100 with
                    // lineStart 20 and lineEnd 420 gives 20 + 400 × 0.25 = 120.
                    double proportion = (list_seekVal.get(i) - smallValue) / (area * 1.0);
                    mList_seekXPosition.add((int) (lineStart + (lineEnd - lineStart) * proportion));
                }
                // The position list is swapped for a new instance, while the value and colour
                // lists keep their instances and are refilled. Values are stored as given, without
                // clamping.
                MulitySlideSeekBar.this.mList_seekXPosition = mList_seekXPosition;
                MulitySlideSeekBar.this.mList_seekVal.clear();
                MulitySlideSeekBar.this.mList_color.clear();
                MulitySlideSeekBar.this.mList_seekVal.addAll(list_seekVal);
                MulitySlideSeekBar.this.mList_color.addAll(list_color);

                // Recomputed here because setRange changes the range without touching the pixel
                // scale.
                mEqualX = lineLength / (bigValue - smallValue);
                MulitySlideSeekBar.this.postInvalidate();
            }
        }, 200);

    }

    public void setEnable(boolean enable) {
        this.mEnable = enable;
        this.postInvalidate();
    }

    /**
     * Only stores the bounds and redraws. Existing positions, values and mEqualX stay as they are
     * until onMeasure or initData runs again.
     */
    public void setRange(int smallValue, int bigValue) {
        this.smallValue = smallValue;
        this.bigValue = bigValue;
        postInvalidate();
    }

    public void setOnRangeListener(OnRangeListener onRangeListener) {
        this.onRangeListener = onRangeListener;
    }


    /**
     * onRange fires on every touch-driven update while dragging; onFinish fires when the finger
     * lifts. Both receive the bar's own value list.
     */
    public interface OnRangeListener {
        void onRange(List<Integer> mList_seekVal);

        void onFinish(List<Integer> mList_seekVal);

    }

}
