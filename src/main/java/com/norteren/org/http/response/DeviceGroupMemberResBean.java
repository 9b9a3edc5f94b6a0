/*
 * Response listing group members. Each GroupListBean carries only the member's epid as a string,
 * and the list keeps the order it was set with, without filtering duplicates.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.util.List;

public class DeviceGroupMemberResBean extends EntityBase222 {
    private List<GroupListBean> groupList;

    public List<GroupListBean> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<GroupListBean> groupList) {
        this.groupList = groupList;
    }

    public static class GroupListBean {
        private String memberEpid;

        public String getMemberEpid() {
            return memberEpid;
        }

        public void setMemberEpid(String memberEpid) {
            this.memberEpid = memberEpid;
        }
    }
}
