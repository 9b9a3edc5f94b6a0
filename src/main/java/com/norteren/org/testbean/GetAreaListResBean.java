package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.List;

public class GetAreaListResBean extends EntityBase222 {
    private List<FloorListBean> floorList;

    public List<FloorListBean> getFloorList() {
        return floorList;
    }

    public void setFloorList(List<FloorListBean> floorList) {
        this.floorList = floorList;
    }

    public static class FloorListBean implements Serializable {
        private String floorIndex;
        private String floorName;
        private List<AreaListBean> areaList;

        public String getFloorIndex() {
            return floorIndex;
        }

        public void setFloorIndex(String floorIndex) {
            this.floorIndex = floorIndex;
        }

        public String getFloorName() {
            return floorName;
        }

        public void setFloorName(String floorName) {
            this.floorName = floorName;
        }

        public List<AreaListBean> getAreaList() {
            return areaList;
        }

        public void setAreaList(List<AreaListBean> areaList) {
            this.areaList = areaList;
        }

        public static class AreaListBean implements Serializable {
            private String floorIndex;
            private String areaIndex;
            private String areaName;

            public String getFloorIndex() {
                return floorIndex;
            }

            public void setFloorIndex(String floorIndex) {
                this.floorIndex = floorIndex;
            }

            public String getAreaIndex() {
                return areaIndex;
            }

            public void setAreaIndex(String areaIndex) {
                this.areaIndex = areaIndex;
            }

            public String getAreaName() {
                return areaName;
            }

            public void setAreaName(String areaName) {
                this.areaName = areaName;
            }
        }
    }
}
