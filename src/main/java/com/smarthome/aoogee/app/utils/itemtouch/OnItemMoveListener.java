package com.smarthome.aoogee.app.utils.itemtouch;

/**
 * Receives each move of a dragged item from one position to another.
 */
public interface OnItemMoveListener {
    /**
     * item移动时调用
     * @param fromPosition 起始位置
     * @param toPosition 目标位置
     */
    void onItemMove(final int fromPosition, final int toPosition);
}
