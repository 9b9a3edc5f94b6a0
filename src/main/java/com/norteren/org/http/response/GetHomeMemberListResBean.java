/*
 * Response listing a home's members. Each UserListBean holds an id, display name, phone number and
 * three string values: userType, configFlag and bindFlag. The entries implement Serializable so
 * one can be written out whole. userType and configFlag carry the same meaning as in
 * UpdateHomeMemberReqBean.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.io.Serializable;
import java.util.List;

/**
 * 家庭成员列表
 */
public class GetHomeMemberListResBean extends EntityBase222 {
    private List<UserListBean> userList;

    public List<UserListBean> getUserList() {
        return userList;
    }

    public void setUserList(List<UserListBean> userList) {
        this.userList = userList;
    }

    public static class UserListBean implements Serializable {
        /**
         * Spelled userid here but userId in the request beans, so copying an entry means pairing
         * getUserid with setUserId.
         */
        private String userid;
        private String displayName;
        private String mobile;
        private String userType;
        private String configFlag;
        /**
         * A flag kept as text, like configFlag, so checks on it compare strings.
         */
        private String bindFlag;

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getUserType() {
            return userType;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

        public String getConfigFlag() {
            return configFlag;
        }

        public void setConfigFlag(String configFlag) {
            this.configFlag = configFlag;
        }

        public String getBindFlag() {
            return bindFlag;
        }

        public void setBindFlag(String bindFlag) {
            this.bindFlag = bindFlag;
        }
    }
}
