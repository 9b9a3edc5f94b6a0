/*
 * Gives every item the same margin on each side in dp, with each side changeable on its own. The
 * setters take effect on the next layout pass.
 */
package com.smarthome.aoogee.app.ui.biz.stickydecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds the same space around every item. Values are in dp.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int spaceLeft;
    private int spaceTop;
    private int spaceRight;
    private int spaceBottom;

    public SpaceItemDecoration(int space) {
        spaceLeft = space;
        spaceTop = space;
        spaceRight = space;
        spaceBottom = space;
    }

    public void setSpaceLeft(int spaceLeft) {
        this.spaceLeft = spaceLeft;
    }

    public void setSpaceTop(int spaceTop) {
        this.spaceTop = spaceTop;
    }

    public void setSpaceRight(int spaceRight) {
        this.spaceRight = spaceRight;
    }

    public void setSpaceBottom(int spaceBottom) {
        this.spaceBottom = spaceBottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The dp values are scaled by screen density and rounded, so 5 dp at density 1.5 becomes 8
        // px. Adjacent items each add their own side, so the gap between them is the sum of both.
        float density = view.getResources().getDisplayMetrics().density;
        outRect.set(Math.round(spaceLeft * density), Math.round(spaceTop * density),
                Math.round(spaceRight * density), Math.round(spaceBottom * density));
    }
}
