// Stand-in for the ColorPickerView library's ColorPickerView (top.defaults.colorpicker).
package top.defaults.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A hue/saturation wheel; touching it picks a colour and tells the subscribed observers.
 */
public class ColorPickerView extends View {
    private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ColorObserver> mObservers = new ArrayList<>();
    private final float[] mHsv = {0f, 0f, 1f};
    private int mColor = Color.WHITE;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    /**
     * The stub passes attrs only to View and reads none of the library's own attributes, such as
     * enableBrightness, enableAlpha or onlyUpdateOnTouchEventUp, so observers hear every down,
     * move and up.
     */
    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkPaint.setStyle(Paint.Style.STROKE);
        mMarkPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mMarkPaint.setColor(Color.BLACK);
    }

    public void subscribe(ColorObserver observer) {
        mObservers.add(observer);
    }

    public void setInitialColor(int color) {
        mColor = color;
        Color.colorToHSV(color, mHsv);
        invalidate();
        notifyObservers(false);
    }

    private void notifyObservers(boolean fromUser) {
        for (ColorObserver o : mObservers) {
            o.onColor(mColor, fromUser, true);
        }
    }

    private float radius() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cx = w / 2f, cy = h / 2f, r = Math.max(1f, radius());
        int[] hues = new int[13];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{(360 - i * 30) % 360, 1f, 1f});
        }
        Shader sweep = new SweepGradient(cx, cy, hues, null);
        Shader white = new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        mWheelPaint.setShader(new ComposeShader(sweep, white, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        canvas.drawCircle(cx, cy, r, mWheelPaint);
        double angle = Math.toRadians(-mHsv[0]);
        float d = mHsv[1] * r;
        canvas.drawCircle(cx + (float) (Math.cos(angle) * d), cy + (float) (Math.sin(angle) * d),
                mMarkPaint.getStrokeWidth() * 3, mMarkPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
                float r = radius();
                if (r <= 0) {
                    return true;
                }
                float hue = (float) Math.toDegrees(Math.atan2(-dy, dx));
                mHsv[0] = hue < 0 ? hue + 360 : hue;
                mHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / r);
                // Brightness is always full in this stub, unlike the library's view, which can add
                // a brightness slider to change it.
                mHsv[2] = 1f;
                mColor = Color.HSVToColor(mHsv);
                invalidate();
                notifyObservers(true);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
