/*
 * Wraps a list of LinkageBean and returns new lists of the beans whose areaId, or whose floorId
 * and areaId, equal the given values.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LinkageList  implements Serializable {
    private List<LinkageBean> linkageList;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes made through either
     * reference are seen by both.
     */
    public LinkageList(List<LinkageBean> linkageList) {
        this.linkageList = linkageList;
    }

    public LinkageList() {
        linkageList=new ArrayList<>();
    }

    public List<LinkageBean> getLinkageList() {
        return linkageList;
    }

    public void setLinkageList(List<LinkageBean> linkageList) {
        this.linkageList = linkageList;
    }
    /**
     * Scans in stored order and collects matches into a fresh ArrayList, so the result keeps that
     * order and is empty when nothing matches; each stored bean needs a non-null areaId, or the
     * equals call throws.
     */
    public List<LinkageBean> getLinkageList(String areaId){
        List<LinkageBean>matchedList=new ArrayList<>();
        for (int i = 0; i <linkageList.size(); i++) {
            if(linkageList.get(i).getAreaId().equals(areaId)){
                matchedList.add(linkageList.get(i));
            }
        }
        return  matchedList;
    }

    public List<LinkageBean> getLinkageList(String floorId,String areaId) {
        List<LinkageBean>matchedList=new ArrayList<>();
        for (int i = 0; i <linkageList.size(); i++) {
            // floorId is tested first, so a bean whose floorId differs is skipped before its
            // areaId is read.
            if(linkageList.get(i).getFloorId().equals(floorId)&&linkageList.get(i).getAreaId().equals(areaId)){
                matchedList.add(linkageList.get(i));
            }
        }
        return  matchedList;
    }
}
