package com.norteren.org.testbean;

import java.util.List;

public class GetFloorListResBean extends EntityBase222 {
    private List<FloorListBean> floorList;

    public List<FloorListBean> getFloorList() {
        return floorList;
    }

    public void setFloorList(List<FloorListBean> floorList) {
        this.floorList = floorList;
    }

    public static class FloorListBean {
        private String floorIndex;
        private String floorName;
        private boolean checked;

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

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
