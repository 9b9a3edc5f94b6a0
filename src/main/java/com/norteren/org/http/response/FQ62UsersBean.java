/*
 * Response bean whose data field holds a list of DataBean entries. Each entry carries the string
 * fields index, authType, userType, data, force and alias, plus one nested TempCfgBean. The list
 * is stored and returned as given, so it is null until set.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.io.Serializable;
import java.util.List;

public class FQ62UsersBean extends EntityBase222 {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * DataBean is static and Serializable, so it can be created without an outer FQ62UsersBean.
     * Its own data string is separate from the outer class's data list of the same name.
     */
    public static class DataBean implements Serializable {
        private String index;
        private String authType;
        private String userType;
        private String data;
        private String force;
        private String alias;
        private DataBean.TempCfgBean tempCfg;

        public String getIndex() {
            return index;
        }

        public void setIndex(String index) {
            this.index = index;
        }

        public String getAuthType() {
            return authType;
        }

        public void setAuthType(String authType) {
            this.authType = authType;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getForce() {
            return force;
        }

        public void setForce(String force) {
            this.force = force;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public TempCfgBean getTempCfg() {
            return tempCfg;
        }

        public void setTempCfg(TempCfgBean tempCfg) {
            this.tempCfg = tempCfg;
        }

        /**
         * TempCfgBean declares no members and is a non-static inner class, so building one needs
         * an enclosing DataBean instance.
         */
        public class TempCfgBean implements Serializable {
        }
    }
}
