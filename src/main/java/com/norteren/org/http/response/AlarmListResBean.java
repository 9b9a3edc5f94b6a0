/*
 * Response that extends EntityBase222 and nests alarm entries two levels deep. areaList holds one
 * AlarmZoneListBean per area, and each of these holds its zones as AlarmCapBean items, so reaching
 * a zone means walking both lists.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.AlarmCapBean;
import com.norteren.org.testbean.EntityBase222;

import java.util.List;

public class AlarmListResBean extends EntityBase222 {
    private List<AlarmZoneListBean> areaList;

    public List<AlarmZoneListBean> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<AlarmZoneListBean> areaList) {
        this.areaList = areaList;
    }

    public static class AlarmZoneListBean {
        private List<AlarmCapBean> zoneList;

        public List<AlarmCapBean> getZoneList() {
            return zoneList;
        }

        public void setZoneList(List<AlarmCapBean> zoneList) {
            this.zoneList = zoneList;
        }
    }
}
