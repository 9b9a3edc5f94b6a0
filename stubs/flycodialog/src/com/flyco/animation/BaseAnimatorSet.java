// Stand-in for FlycoAnimation's BaseAnimatorSet (com.flyco.animation): a property animation played on a view.
package com.flyco.animation;

import android.animation.AnimatorSet;
import android.view.View;

public abstract class BaseAnimatorSet {
    protected final AnimatorSet animatorSet = new AnimatorSet();

    public abstract void setAnimation(View view);

    /**
     * This stub does not reset the view before playing, unlike FlycoAnimation, whose playOn first
     * restores alpha, scale, rotation and translation.
     */
    public void playOn(View view) {
        setAnimation(view);
        animatorSet.setDuration(500).start();
    }
}
