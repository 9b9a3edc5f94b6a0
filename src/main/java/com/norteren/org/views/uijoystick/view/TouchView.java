/*
 * Joystick drawn on a canvas: a pad drawable at a fixed centre and a ball drawable that follows
 * the finger, held inside the pad radius, and returns to the centre on release. init must run
 * first; until then onDraw draws nothing and touches are refused. Each down or move places the
 * ball and reports its offset as fractions of the radius; up or cancel recentres it and reports
 * onActionUp, then onReset.
 */
package com.norteren.org.views.uijoystick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.norteren.org.views.uijoystick.listener.JoystickTouchViewListener;
import com.norteren.org.views.uijoystick.model.PadLocationType;
import com.norteren.org.views.uijoystick.model.TouchViewModel;

/**
 * 摇杆视图：圆盘固定，拖动摇杆在圆盘半径内移动，松手回到中心
 */
public class TouchView extends View {
    private TouchViewModel mModel;
    private Drawable mPadDrawable;
    private Drawable mBallDrawable;
    private JoystickTouchViewListener mListener;
    private float mCenterX;
    private float mCenterY;
    private float mBallX;
    private float mBallY;

    public TouchView(Context context) {
        super(context);
    }

    public void init(TouchViewModel model) {
        mModel = model;
        mPadDrawable = getContext().getDrawable(model.getPadResId());
        mBallDrawable = getContext().getDrawable(model.getBallResId());
        // For any other location the centre keeps its previous value, (0, 0) at first.
        if (model.getLocationType() == PadLocationType.LEFT_BOT) {
            // E.g. padding 20, pad 200x200 and whole height 600 give centre (120, 480).
            mCenterX = model.getRoundBgPadding() + model.getPadWidth() / 2f;
            mCenterY = model.getWholeHeight() - model.getRoundBgPadding() - model.getPadHeight() / 2f;
        }
        mBallX = mCenterX;
        mBallY = mCenterY;
        invalidate();
    }

    public void setListener(JoystickTouchViewListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mModel == null) {
            return;
        }
        int padHalfW = mModel.getPadWidth() / 2;
        int padHalfH = mModel.getPadHeight() / 2;
        if (mPadDrawable != null) {
            // The pad is drawn centred on the centre point, with coordinates truncated to int.
            mPadDrawable.setBounds((int) mCenterX - padHalfW, (int) mCenterY - padHalfH,
                    (int) mCenterX + padHalfW, (int) mCenterY + padHalfH);
            mPadDrawable.draw(canvas);
        }
        int r = mModel.getBallRadius();
        if (mBallDrawable != null) {
            // The ball is a square of side 2r around the current ball point.
            mBallDrawable.setBounds((int) mBallX - r, (int) mBallY - r, (int) mBallX + r, (int) mBallY + r);
            mBallDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mModel == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) {
                    mListener.onActionDown();
                }
                moveBall(event.getX(), event.getY());
                // Returning true on down is what makes the view receive the later move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                moveBall(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBallX = mCenterX;
                mBallY = mCenterY;
                invalidate();
                if (mListener != null) {
                    mListener.onActionUp();
                    mListener.onReset();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveBall(float x, float y) {
        // The floor of 1 avoids division by zero when padRadius is 0.
        float radius = Math.max(1, mModel.getPadRadius());
        float dx = x - mCenterX;
        float dy = y - mCenterY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Pulls the point back onto the circle: radius 100 and offset (300, 400), distance 500,
        // scale to (60, 80).
        if (distance > radius) {
            dx = dx * radius / distance;
            dy = dy * radius / distance;
        }
        mBallX = mCenterX + dx;
        mBallY = mCenterY + dy;
        invalidate();
        if (mListener != null) {
            // Screen y grows downward, so dy is negated to make up positive: offset (60, 80)
            // reports (0.6, -0.8).
            mListener.onTouch(dx / radius, -dy / radius);
        }
    }
}
