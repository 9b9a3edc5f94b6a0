/*
 * Response bean with val and epid strings, three SceneParam lists for updated, added and deleted
 * entries, and a getCnt that totals their sizes.
 */
package com.norteren.org.http.response;

import com.norteren.org.mqtt.ble.SceneParam;
import com.norteren.org.testbean.EntityBase222;

import java.util.List;

public class SaveSceneResBean extends EntityBase222 {
    private   String  val;
    private   String  epid;

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    private List<SceneParam> updateMapList;
    private List<SceneParam> addMapList;
    private List<SceneParam> delMapList;


    public List<SceneParam> getUpdateMapList() {
        return updateMapList;
    }

    public void setUpdateMapList(List<SceneParam> updateMapList) {
        this.updateMapList = updateMapList;
    }

    public List<SceneParam> getAddMapList() {
        return addMapList;
    }

    public void setAddMapList(List<SceneParam> addMapList) {
        this.addMapList = addMapList;
    }

    public List<SceneParam> getDelMapList() {
        return delMapList;
    }

    public void setDelMapList(List<SceneParam> delMapList) {
        this.delMapList = delMapList;
    }

    /**
     * Adds up the sizes of all three lists; for example, 2 added, 1 updated and 0 deleted give 3.
     * All three lists must have been set first, because a null one makes this throw
     * NullPointerException.
     */
    public int getCnt() {
        return addMapList.size() + updateMapList.size() + delMapList.size();
    }
}
