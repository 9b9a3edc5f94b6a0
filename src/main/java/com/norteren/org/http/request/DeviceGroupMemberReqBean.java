/*
 * Pairs a group container epid with a member epid; both start null and are only ever set through
 * their setters, with no check that either is present.
 */
package com.norteren.org.http.request;

public class DeviceGroupMemberReqBean {
    //设备组类容器epid
    private String groupEpid;
    //设备member的epid
    private String memberEpid;

    public String getGroupEpid() {
        return groupEpid;
    }

    public void setGroupEpid(String groupEpid) {
        this.groupEpid = groupEpid;
    }

    public String getMemberEpid() {
        return memberEpid;
    }

    public void setMemberEpid(String memberEpid) {
        this.memberEpid = memberEpid;
    }
}
