/*
 * Mutable request body that changes one home member, addressed by userId, with a new name,
 * userType and configFlag. Every field, including the type and flag, is a string that stays null
 * unless set. userType and configFlag match the fields read in GetHomeMemberListResBean.
 */
package com.norteren.org.http.request;

public class UpdateHomeMemberReqBean {
    private String userId;
    private String name;
    private String userType;
    private String configFlag;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
