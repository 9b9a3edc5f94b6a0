/*
 * Groups one or more device epids into a shortcut entry and reports the item type that a
 * multi-item adapter reads to choose a row layout. The type comes from looking the device up
 * through IndexUtil and parsing its etype as hex.
 */
package com.smarthome.aoogee.app.model.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.norteren.org.testbean.DeviceViewBean;
import com.smarthome.aoogee.app.model.IndexUtil;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShortcutMultiBean implements MultiItemEntity {
    String epid;
    List<String> epidList = new ArrayList<>();

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public List<String> getEpidList() {
        return epidList;
    }

    public void setEpidList(List<String> epidList) {
        this.epidList = epidList;
    }

    /**
     * Keeps the list free of duplicates with a linear contains check.
     */
    public void addEpidToList(String epid) {
        if (!epidList.contains(epid))
            epidList.add(epid);
    }

    @Override
    public int getItemType() {
        // With no single epid, the first list entry decides, so the list must then hold at least
        // one epid; this branch only gives 5 or 0.
        if (StringUtils.isEmpty(epid)) {
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epidList.get(0));
            if (deviceViewBean == null) {
                return 0;
            } else {
                // etype is read as base 16, e.g. "02" parses to 2 and gives type 5; a non-hex
                // etype throws NumberFormatException.
                int i = Integer.parseInt(deviceViewBean.getEtype(), 16);
                if (i == 0x02) return 5;
                else return 0;
            }
        } else {
            DeviceViewBean deviceViewBean = IndexUtil.getDeviceByEpid(epid);
            if (deviceViewBean == null) return 0;
            else {
                int i = Integer.parseInt(deviceViewBean.getEtype(), 16);
                // Listed etypes map to types 1 to 7, e.g. "09" gives 1; any other value, like an
                // unknown epid, ends at 0.
                switch (i) {
                    case 0x09:
                        return 1;
                    case 0x08:
                        return 2;
                    case 0x07:
                        return 3;
                    case 0x05:
                        return 4;
                    case 0x02:
                        return 5;
                    case 0x03:
                        return 6;
                    case 0x04:
                        return 7;
                }
            }
        }
        return 0;
    }
}
