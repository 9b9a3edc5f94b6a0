/*
 * Callbacks for an item being selected and finishing a drag move.
 */
package com.smarthome.aoogee.app.utils.itemtouch;

public interface OnDragVHListener {
    /**
     * Item被选中时调用
     */
    void onItemSelected();

    /**
     * Item完成拖拽移动时调用
     */
    void onItemFinish();
}
