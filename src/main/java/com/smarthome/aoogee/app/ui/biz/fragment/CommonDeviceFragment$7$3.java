/*
 * Filters a scene's device entries into the enclosing fragment's mDeviceIBeanList, keeping one
 * sensor for each of the oids 1, 2 and 3. handleData fills the list and records the chosen sensor
 * per kind in the fields deviceIBean_wendu, deviceIBean_shidu and deviceIBean_zhaodu, with counts
 * in the matching count fields. handleView then swaps each kind's list entry for that chosen bean,
 * so it relies on handleData having run first. These fields live on the fragment, and this class
 * never resets them.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import com.norteren.org.testbean.DeviceIBean;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.ui.general.base.BaseSupportBackFragment;

import java.util.List;

class CommonDeviceFragment$7$3 implements BaseSupportBackFragment.TimeConsumingOperationListener {
    final CommonDeviceFragment$7 parent;
    final List commonDeviceData_scene;

    CommonDeviceFragment$7$3(final CommonDeviceFragment$7 parent, final List commonDeviceData_scene) {
        this.parent = parent;
        this.commonDeviceData_scene = commonDeviceData_scene;
    }

    @Override
    public void handleData() {
        for (Object o : this.commonDeviceData_scene) {
            DeviceIBean item = (DeviceIBean)o;
            // Entries with any other oid are dropped without further checks.
            if (item.getOid().equals("1") || item.getOid().equals("2") || item.getOid().equals("3") || item.getOid().equals("4") || item.getOid().equals("6") || item.getOid().equals("5") || item.getOid().equals("17")) {
                DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(item.getEpid());
                // An item is usable only if IndexUtil finds a device for its epid and that
                // device's model is not "0x01108601".
                boolean usable = deviceViewBean != null && !"0x01108601".equals(deviceViewBean.getModel());
                // Only one sensor per kind is kept; ctype 22 is preferred over 25, and 25 over 15
                if (item.getOid().equals("1")) {
                    // A count above zero means a usable sensor of this kind is already in the
                    // list. This item can only replace the chosen bean, and continue keeps it out
                    // of the list.
                    if (this.parent.this$0.wenduSensorCount > 0) {
                        if ("22".equals(item.getCtype()) && "25".equals(this.parent.this$0.deviceIBean_wendu.getCtype())) {
                            this.parent.this$0.deviceIBean_wendu = item;
                        } else if ("15".equals(this.parent.this$0.deviceIBean_wendu.getCtype()) && "22".equals(item.getCtype())) {
                            this.parent.this$0.deviceIBean_wendu = item;
                        } else if ("15".equals(this.parent.this$0.deviceIBean_wendu.getCtype()) && "25".equals(item.getCtype())) {
                            this.parent.this$0.deviceIBean_wendu = item;
                        }
                        // Equal ctypes do not replace, so the earlier item wins a tie. Example:
                        // ctypes 15, then 25, then 22 leave the first item in the list and the 22
                        // item as the chosen bean.
                        continue;
                    } else {
                        // An unusable item still becomes the chosen bean but leaves the count at
                        // 0. The next sensor of the same kind therefore lands here again and
                        // overwrites it.
                        this.parent.this$0.deviceIBean_wendu = item;
                        if (usable) ++this.parent.this$0.wenduSensorCount;
                    }
                } else if (item.getOid().equals("2")) {
                    if (this.parent.this$0.shiduSensorCount > 0) {
                        if ("22".equals(item.getCtype()) && "25".equals(this.parent.this$0.deviceIBean_shidu.getCtype())) {
                            this.parent.this$0.deviceIBean_shidu = item;
                        } else if ("15".equals(this.parent.this$0.deviceIBean_shidu.getCtype()) && "22".equals(item.getCtype())) {
                            this.parent.this$0.deviceIBean_shidu = item;
                        } else if ("15".equals(this.parent.this$0.deviceIBean_shidu.getCtype()) && "25".equals(item.getCtype())) {
                            this.parent.this$0.deviceIBean_shidu = item;
                        }
                        continue;
                    } else {
                        this.parent.this$0.deviceIBean_shidu = item;
                        if (usable) ++this.parent.this$0.shiduSensorCount;
                    }
                } else if (item.getOid().equals("3")) {
                    if (this.parent.this$0.zhaoduSensorCount > 0) {
                        if ("22".equals(item.getCtype()) && "25".equals(this.parent.this$0.deviceIBean_zhaodu.getCtype())) {
                            this.parent.this$0.deviceIBean_zhaodu = item;
                        } else if ("15".equals(this.parent.this$0.deviceIBean_zhaodu.getCtype()) && "22".equals(item.getCtype())) {
                            this.parent.this$0.deviceIBean_zhaodu = item;
                        } else if ("15".equals(this.parent.this$0.deviceIBean_zhaodu.getCtype()) && "25".equals(item.getCtype())) {
                            this.parent.this$0.deviceIBean_zhaodu = item;
                        }
                        continue;
                    } else {
                        this.parent.this$0.deviceIBean_zhaodu = item;
                        if (usable) ++this.parent.this$0.zhaoduSensorCount;
                    }
                }

                // Oids 4, 5, 6 and 17 reach here directly, as does the first usable sensor of
                // kinds 1 to 3.
                if (usable) {
                    this.parent.this$0.mDeviceIBeanList.add(item);
                }
            }
        }

    }

    @Override
    public void handleView() {
        // Each kind 1 to 3 has at most one entry, the first usable one. Here it is replaced by the
        // preferred bean that handleData picked.
        for(int i = 0; i < this.parent.this$0.mDeviceIBeanList.size(); ++i) {
            DeviceIBean item = (DeviceIBean)this.parent.this$0.mDeviceIBeanList.get(i);
            if (item.getOid().equals("1")) {
                item = this.parent.this$0.deviceIBean_wendu;
            }

            if (item.getOid().equals("2")) {
                item = this.parent.this$0.deviceIBean_shidu;
            }

            if (item.getOid().equals("3")) {
                item = this.parent.this$0.deviceIBean_zhaodu;
            }

            // set() replaces in place, so the list size and the loop index stay valid.
            this.parent.this$0.mDeviceIBeanList.set(i, item);
        }

    }
}
