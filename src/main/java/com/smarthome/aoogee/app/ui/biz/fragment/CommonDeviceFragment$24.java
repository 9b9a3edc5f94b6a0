/*
 * Drag callback that enables long-press dragging only while MainSceneFragment reports edit mode.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import com.smarthome.aoogee.app.ui.biz.maintabs.MainSceneFragment;
import com.smarthome.aoogee.app.utils.itemtouch.ItemDragHelperCallback;

    class CommonDeviceFragment$24 extends ItemDragHelperCallback {
        final CommonDeviceFragment this$0;

        CommonDeviceFragment$24(CommonDeviceFragment this$0) {
            this.this$0 = this$0;
        }

        public boolean isLongPressDragEnabled() {
            // The flag is read on every call, so a change to edit mode takes effect without
            // building a new callback.
            return MainSceneFragment.isEditMode();
        }
    }
