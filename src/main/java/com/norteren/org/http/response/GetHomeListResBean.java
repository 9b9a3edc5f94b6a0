/*
 * Response listing homes, each with its id, its name and the user's type in that home.
 * HomeListBean implements Serializable, so one entry can be written out as a whole object.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.io.Serializable;
import java.util.List;

/**
 * 家庭列表
 */
public class GetHomeListResBean extends EntityBase222 {
    private List<HomeListBean> homeList;

    public List<HomeListBean> getHomeList() {
        return homeList;
    }

    public void setHomeList(List<HomeListBean> homeList) {
        this.homeList = homeList;
    }

    public static class HomeListBean implements Serializable {
        private String homeId;
        private String homeName;
        private String userType;
        /**
         * The only boolean here, defaulting to false. It changes only through setSelected, and the
         * other fields stay strings.
         */
        private boolean selected;

        public String getHomeId() {
            return homeId;
        }

        public void setHomeId(String homeId) {
            this.homeId = homeId;
        }

        public String getHomeName() {
            return homeName;
        }

        public void setHomeName(String homeName) {
            this.homeName = homeName;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
