/*
 * Finishes the activity reached through its owner, skipping the call when that activity is already
 * destroyed.
 */
package com.smarthome.aoogee.app.ui.biz;

class FinishRunnable implements Runnable {
    /**
     * this指针
     */
    final RealPlayActivity$4 owner;

    FinishRunnable(final RealPlayActivity$4 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (!owner.activity.isDestroyed()) {
            owner.activity.finish();
        }
    }
}
