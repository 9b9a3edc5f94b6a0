/*
 * Draws a ring-shaped seek control: a gray full ring, an arc that starts at a fixed angle and runs
 * clockwise for the current sweep, and a thumb bitmap centred on the ring at the arc's end.
 * Touches in a band around the ring become an angle through atan2, measured from the start angle.
 * That angle sets mSweepAngle and the progress (progress = max * sweep / 360), and setProgress
 * maps the other way. onMeasure works out the centre, radius, arc bounds and gradient, which
 * drawing and touch handling read afterwards. A listener receives start, change and stop
 * callbacks.
 */
package com.smarthome.aoogee.app.ui.general.widget.seekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.smarthome.aoogee.R;

/**
 * @className CircleSeekBar
 * @description 渐变环形seekbar
 */
public class CircleSeekBar extends View {
    public static final String TAG = "CircleSeekBar";

    private Context mContext;

    /**
     * Square bounds of the ring: side 2 * mCRadius, centred on (mCx, mCy), filled in onMeasure and
     * passed to every drawArc call.
     */
    private RectF mRectF = new RectF();

    /**
     * Both paints stroke with mStrokeWidth, so the arc lies exactly over the gray background ring.
     */
    private Paint mCirclePaint, mBgCirclePaint;

    // 开始角度
    private int mStartAngle = 270;

    // 扫过的角度
    private float mSweepAngle = 0;

    // 圆环的宽度
    private int mStrokeWidth = 30;

    // 进度
    private long mProgress = 0;

    // 总进度
    private long mMax = 100;

    /**
     * 总控件的中心XY坐标
     */
    private int mCx, mCy;

    // 中间小圆的半径（因子）
    private float mCRadiusPercent = 2.2f;

    // 中间小圆的半径
    private float mCRadius;

    // 控件的最小边
    private int mCSize;

    // 开始颜色
    private static final String START_COLOR = "#ff001E1E";

    /**
     * Middle stops of the five-colour sweep gradient; the positions argument is null, so the stops
     * are spread evenly round the circle.
     */
    private static final String ONE_COLOR = "#ff002B2B";

    private static final String TWO_COLOR = "#ff004444";

    private static final String THREE_COLOR = "#ff005D5D";

    // 结束颜色
    private static final String END_COLOR = "#ff00FFFF";

    // 颜色数组
    private int[] mColors = {Color.parseColor(START_COLOR),
            Color.parseColor(ONE_COLOR), Color.parseColor(TWO_COLOR),
            Color.parseColor(THREE_COLOR), Color.parseColor(END_COLOR)};

    /**
     * Matrix and gradient are read only by drawShadeCircle, which rotates the gradient about the
     * centre to follow the arc's end.
     */
    private Matrix mMatrix;
    private SweepGradient mSweepGradient;

    /**
     * Decoded in setThumb; its pixel size is kept in mThumbWidth/mThumbHeight so angleToXY can
     * centre it on the ring.
     */
    private Bitmap mThumbBitmap;

    /**
     * Top-left drawing position of the thumb, recomputed by angleToXY whenever the sweep angle or
     * geometry changes.
     */
    private float mThumbLeft;
    private float mThumbTop;

    private int mThumbWidth, mThumbHeight;

    private int mWidth, mHeight;

    /**
     * Optional; every callback site checks it for null first.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    // 是否可拖动进度
    private boolean mIsEnabled = true;

    /**
     * Every constructor calls init with the context; the attribute set is passed to the superclass
     * only.
     */
    public CircleSeekBar(Context context) {
        super(context);
        init(context);
    }

    public CircleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * mContext must be set first, because initThumb decodes the thumb from the context's
     * resources.
     */
    private void init(Context context) {
        mContext = context;
        initCirclePaint();
        initBgCirclePaint();
        initThumb();
    }

    /**
     * 初始化画笔
     */
    private void initCirclePaint() {
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(mStrokeWidth);
        mCirclePaint.setColor(Color.WHITE);
        mMatrix = new Matrix();
    }

    /**
     * 初始化画笔
     */
    private void initBgCirclePaint() {
        mBgCirclePaint = new Paint();
        mBgCirclePaint.setAntiAlias(true);
        mBgCirclePaint.setStyle(Paint.Style.STROKE);
        mBgCirclePaint.setStrokeWidth(mStrokeWidth);
        mBgCirclePaint.setColor(Color.GRAY);
    }

    private void initThumb() {
        this.setThumbUp();
    }

    /**
     * After decoding, it stores the bitmap size for angleToXY and invalidates so the new bitmap
     * gets drawn.
     */
    private void setThumb(boolean isUp) {
        if (isUp)
            mThumbBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.mipmap.ic_circle_progrsss_thumb);
        else
            mThumbBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.mipmap.ic_circle_progrsss_thumb);

        mThumbWidth = mThumbBitmap.getWidth();
        mThumbHeight = mThumbBitmap.getHeight();
        invalidate();
    }

    /**
     * Changes the thumb only for a press inside the touch band accepted by isEffectiveArea.
     */
    private void setThumbDown(float x, float y) {
        // 判断是否有效区域
        if (!isEffectiveArea(x, y)) {
            return;
        }
        setThumb(false);
    }

    private void setThumbUp() {
        setThumb(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        mCx = mWidth / 2;
        mCy = mHeight / 2;

        // 获取到控件的最小边
        mCSize = mWidth > mHeight ? mHeight : mWidth;

        // Radius leaves a margin and room for the stroke. Example: a 600x400 view gives centre
        // (300,200), mCSize 400 and radius 400/2.2 - 30 ≈ 151.8.
        mCRadius = mCSize / mCRadiusPercent - mStrokeWidth;

        // 将总圆范围设置一下
        mRectF.set(mCx - mCRadius, mCy - mCRadius, mCx + mCRadius,
                mCy + mCRadius);

        // 计算xy轴
        angleToXY(mSweepAngle);

        // 圆环主要是依靠渐变来实现的
        mSweepGradient = new SweepGradient(mCx, mCy, mColors, null);
    }

    /**
     * The ring goes down first and the thumb is drawn after it, so the thumb sits on top of the
     * arc.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画进度大圆圈
        drawCircle(canvas);

        // Draw the thumb, from which drags the pointer
        canvas.drawBitmap(mThumbBitmap, mThumbLeft, mThumbTop, null);

        try {
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 画圆环
     *
     * @param canvas
     */
    private void drawCircle(Canvas canvas) {
        // 默认画一个整个灰色圆环
        canvas.drawArc(mRectF, 0, 360, false, mBgCirclePaint);

        // 真正的圆弧
        canvas.drawArc(mRectF, mStartAngle, mSweepAngle, false, mCirclePaint);
    }

    /**
     * 画遮罩圆环
     *
     * @param canvas
     */
    private void drawShadeCircle(Canvas canvas) {
        // SweepGradient starts at 0 degrees (3 o'clock), so rotating it by start + sweep puts the
        // seam where END_COLOR meets START_COLOR at the arc's end point.
        mMatrix.setRotate(mSweepAngle + mStartAngle, mCx, mCy);
        mSweepGradient.setLocalMatrix(mMatrix);
        mCirclePaint.setShader(mSweepGradient);
        // 画一个整个渐变圆环
        canvas.drawArc(mRectF, 0, 360, false, mCirclePaint);

        // 真正的圆弧
        canvas.drawArc(mRectF, mStartAngle, mSweepAngle, false, mCirclePaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, touches are still consumed (true) but change nothing and trigger no
        // callbacks.
        if (!mIsEnabled) {
            return true;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved(x, y);
                setThumbDown(x, y);
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStartTrackingTouch(this);
                }
                break;
            // onProgressChanged fires on every move, even when moved ignored the point and the
            // progress stayed the same.
            case MotionEvent.ACTION_MOVE:
                moved(x, y);
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onProgressChanged(this, mProgress, true);
                }
                break;
            // A cancel is handled like a lift: the final point is applied, then the listener gets
            // a change with fromUser false, then the stop callback.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                moved(x, y);
                setThumbUp();
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onProgressChanged(this, mProgress, false);
                    mOnSeekBarChangeListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 当手指移动的时候
     *
     * @param fx
     * @param fy
     */
    private void moved(float fx, float fy) {
        // Points outside the ring band leave the angle and progress unchanged.
        if (!isEffectiveArea(fx, fy)) {
            return;
        }

        // On screen y grows downward, so atan2 measures clockwise from 3 o'clock in the range
        // -π..π. Adding 2π to negative results maps it to 0..2π.
        double offsetAngle, bx = fx - mCx, by = fy - mCy;
        offsetAngle = Math.atan2(by, bx);

        if (offsetAngle < 0)
            offsetAngle += 2 * Math.PI;

        offsetAngle = Math.toDegrees(offsetAngle);
        // The angle is rounded to whole degrees and made relative to the start angle. Example: a
        // touch straight left of centre gives 180, and 180 - 270 = -90.
        offsetAngle = Math.round(offsetAngle) - mStartAngle;

        offsetAngle = getLastAngle((float) offsetAngle);

        // Stops the sweep from jumping across the start point. Example: with a sweep of 10, a
        // finger dragged back past the top reads about 350 and is held at 0; from above 270, a
        // reading below 45 is held at 360.
        if (mSweepAngle < 45) {
            if (offsetAngle > 270) {
                offsetAngle = 0;
            }
        } else if (mSweepAngle > 270) {
            if (offsetAngle < 45) {
                offsetAngle = 360;
            }
        }
        mSweepAngle = (float) offsetAngle;
        // The cast truncates: with max 100 a sweep of 359 gives 99, so the full max is reached
        // only at exactly 360.
        mProgress = (long) (mMax * mSweepAngle / 360);

        angleToXY(mSweepAngle);
        // Redraw the view to represent the current state
        invalidate();
    }

    /**
     * A negative angle comes out as 360 - |angle|. Example: -90 becomes 270, a three-quarter sweep
     * from the top through right and bottom to left.
     */
    private float getLastAngle(float angle) {
        if (angle < 0)
            angle = 360 - mStartAngle + (mStartAngle - Math.abs(angle));

        return angle;
    }

    /**
     * Accepts touches whose distance from the centre lies between mCRadius - 40 and mCSize, which
     * rejects the inner hole. Example: a radius of 151.8 and a size of 400 accept 111.8 to 400 px.
     */
    private boolean isEffectiveArea(float x, float y) {
        double touchPointToCenterDistance = Math.sqrt(Math.pow(x - mCx, 2)
                + Math.pow(y - mCy, 2));
        boolean isEffectiveRadius = touchPointToCenterDistance <= mCSize;

        boolean isALittleLessMinRadius = touchPointToCenterDistance >= mCRadius - 40;

        // 有效的区域范围
        return isEffectiveRadius && isALittleLessMinRadius;
    }

    /**
     * 角度转换为xy坐标
     *
     * @param sweepAngle 滑动的角度
     */
    private void angleToXY(float sweepAngle) {
        // Same clockwise-from-3-o'clock convention that drawArc uses, so the thumb lands on the
        // arc's end; the bitmap's half sizes use integer division.
        double theta = Math.toRadians(sweepAngle + mStartAngle);

        double cosTheta = Math.cos(theta);
        double sinTheta = Math.sin(theta);

        double x = mCx + (mCRadius * cosTheta);
        double y = mCy + (mCRadius * sinTheta);

        mThumbLeft = (float) (x - mThumbWidth / 2);
        mThumbTop = (float) (y - mThumbHeight / 2);
    }

    /* ==========================================对外操作============================================== */

    /**
     * 设置progress
     *
     * @param progress
     */
    public synchronized void setProgress(long progress) {
        // 如果当前进度大于了总的进度，则让进度为最大进度
        if (progress > mMax) {
            // Out-of-range values are clamped to 0..mMax before they are stored.
            progress = mMax;
        }

        if (progress < 0) {
            progress = 0;
        }

        // Returns with no change when the max is 0, because the angle below divides by mMax.
        if (mMax == 0) {
            return;
        }

        mProgress = progress;

        // 更新角度和坐标
        mSweepAngle = 360 * progress / mMax;
        // The sweep above is computed in long arithmetic, so it is truncated to whole degrees;
        // progress 33 of 100 gives 11880 / 100 = 118 degrees.
        angleToXY(mSweepAngle);
        invalidate();
    }

    /**
     * 获取进度
     *
     * @return
     */
    public synchronized long getProgress() {
        return mProgress;
    }

    /**
     * 设置总进度
     *
     * @param max
     */
    public synchronized void setMax(long max) {
        // A negative max is stored as 0, which makes setProgress return without changing anything;
        // the current progress and angle are left as they are.
        if (max < 0) {
            max = 0;
        }
        this.mMax = max;
        invalidate();
    }

    /**
     * 获取总进度
     *
     * @return
     */
    public synchronized long getMax() {
        return mMax;
    }

    /**
     * 设置顺时针绘画的开始角度
     *
     * @param startAngle
     */
    public void setStartAngle(int startAngle) {
        // The arc uses the new angle on its next draw; the thumb position is recomputed only when
        // angleToXY next runs (measure, touch move or setProgress).
        this.mStartAngle = startAngle;
        invalidate();
    }

    /**
     * 设置事件监听器
     *
     * @param l
     */
    public void setOnSeekBarChangeListener(
            OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    /**
     * Callbacks run on the thread that delivers touch events, in the order start, changes and then
     * stop for each gesture.
     */
    public interface OnSeekBarChangeListener {
        /**
         * Notification that the progress level has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those
         * that occurred programmatically.
         *
         * @param seekBar  The SeekBar whose progress has changed
         * @param progress The current progress level. This will be in the range
         *                 0..max where max was set by
         *                 {@link CircleSeekBar#setMax(long)}. (The default value for
         *                 max is 100.)
         * @param fromUser True if the progress change was initiated by the user.
         */
        public void onProgressChanged(CircleSeekBar seekBar,
                                      long progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture. Clients may
         * want to use this to disable advancing the seekbar.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        public void onStartTrackingTouch(CircleSeekBar seekBar);

        /**
         * Notification that the user has finished a touch gesture. Clients may
         * want to use this to re-enable advancing the seekbar.
         *
         * @param seekBar The SeekBar in which the touch gesture began
         */
        public void onStopTrackingTouch(CircleSeekBar seekBar);
    }

    /**
     * Only sets the flag that onTouchEvent checks; when false, touches are consumed without
     * changing progress.
     */
    @Override
    public void setEnabled(boolean isEnable) {
        mIsEnabled = isEnable;
    }

}
