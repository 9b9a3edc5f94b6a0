/*
 * Comparator that sorts devices by zone id and, within a zone, by the online/offline value
 * MyApplication reports for each epid. Both values are parsed as decimal integers.
 */
package com.smarthome.aoogee.app.ui.biz.fragment;

import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.app.ui.biz.MyApplication;

import java.util.Comparator;

class CommonDeviceFragment$7$5 implements Comparator<DeviceViewBean> {
    final CommonDeviceFragment$7 parent;

    CommonDeviceFragment$7$5(final CommonDeviceFragment$7 parent) {
        this.parent = parent;
    }

    @Override
    public int compare(final DeviceViewBean deviceViewBean, final DeviceViewBean deviceViewBean2) {
        try {
            final String currentDeviceOnlineOffline = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean.getEpid());
            final String currentDeviceOnlineOffline2 = MyApplication.getInstance().getCurrentDeviceOnlineOffline(deviceViewBean2.getEpid());
            // Subtraction gives the order. For example, zones "3" and "7" give -4, so the zone-3
            // device comes first. Equal zones fall through to the status comparison.
            final int n = Integer.parseInt(deviceViewBean.getZoneId()) - Integer.parseInt(deviceViewBean2.getZoneId());
            if (n == 0) {
                return Integer.parseInt(currentDeviceOnlineOffline) - Integer.parseInt(currentDeviceOnlineOffline2);
            }
            return n;
        }
        catch (Exception ex) {
            // Any exception, such as a non-numeric zone or status, makes the pair compare as
            // equal.
            return 0;
        }
    }
}
