/*
 * Deferred task that refreshes the waiting devices for the fragment's current epid. It skips the
 * call when waitingList is empty.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

    class CommonDeviceFragment$4$1 implements Runnable {
        final CommonDeviceFragment$4 this$1;

        CommonDeviceFragment$4$1(CommonDeviceFragment$4 this$1) {
            this.this$1 = this$1;
        }

        public void run() {
            if (this.this$1.this$0.waitingList.size() > 0) {
                // epid is read when the task runs, not when it is scheduled.
                this.this$1.this$0.refreshWaitingDevices(this.this$1.this$0.epid);
            }
        }
    }
