/*
 * Reshapes SetSceneResultBean lists into a two-level form of parent rows, each with a list of
 * children. initSetScenes copies each parent's id, epid, levelid, mac, name and control into a new
 * bean and attaches a fresh list holding the same child objects. initAreaSetScenes first adds a
 * fixed group whose children are built from devices, then copies the scenes the same way. Both
 * methods replace the shared data field on every call and return it.
 */
package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StickyScene implements Serializable{

    /**
     * Replaced on each call, so a list returned earlier is not changed by a later call.
     */
    private List<SetSceneResultBean> data;

    /**
     * 场景数据组装成2层列表形式
     * @param areaList
     * @return
     */
    public List<SetSceneResultBean> initSetScenes(List<SetSceneResultBean> areaList) {
        data = new ArrayList<>();

        List<SetSceneResultBean> sun;

        // The one-based counter with i - 1 indexing visits each parent once, in order; empty input
        // gives an empty list. Each parent's getmSubBeanList must be non-null, or size() throws.
        for (int i = 1 ; i < (areaList.size()+1); i++) {
            sun = new ArrayList<>();
            for (int j = 1; j < (areaList.get(i-1).getmSubBeanList().size()+1); j++) {
                // The children are copied by reference into a new list, so the result shares child
                // beans with the input.
                sun.add(areaList.get(i - 1).getmSubBeanList().get(j-1));
            }
            SetSceneResultBean areaBean = new SetSceneResultBean();
            areaBean.setId(areaList.get(i - 1).getId());
            areaBean.setEpid(areaList.get(i - 1).getEpid());
            areaBean.setLevelid(areaList.get(i - 1).getLevelid());
            areaBean.setMac(areaList.get(i - 1).getMac());
            areaBean.setSceneName(areaList.get(i - 1).getSceneName());
            areaBean.setSceneControl(areaList.get(i - 1).getSceneControl());
            // When a parent has no children, setmSubBeanList is not called on the copy.
            if(sun.size() != 0){
                areaBean.setmSubBeanList(sun);
            }
            data.add(areaBean);
        }

        return data;
    }

    /**
     * 设备与场景数据组装成2层列表形式，第一组为设备，其后为场景
     * @param scenes
     * @param devices
     * @param floorId
     * @param areaId
     * @return
     */
    public List<SetSceneResultBean> initAreaSetScenes(List<SetSceneResultBean> scenes,List<DeviceViewBean> devices,String floorId,String areaId) {
        data = new ArrayList<>();

        List<SetSceneResultBean> sceneChild;

        //第一个放设备信息
        SetSceneResultBean deviceItem = new SetSceneResultBean();
        //先设备的数据
        sceneChild = new ArrayList<>();
        // Each device becomes a child row that carries the given floor and area ids plus the
        // device's epid, oid and val, with the device name as its scene name.
        for (int j = 1; j < (devices.size()+1); j++) {
            DeviceViewBean deviceViewBean = devices.get(j-1);
            SetSceneResultBean sceneBean = new SetSceneResultBean();
            sceneBean.setAreaId(areaId);
            sceneBean.setFloorId(floorId);
            sceneBean.setEpid(deviceViewBean.getEpid());
            sceneBean.setOid(deviceViewBean.getOid());
            sceneBean.setVal(deviceViewBean.getVal());
            sceneBean.setSceneName(deviceViewBean.getName());
            sceneChild.add(sceneBean);
        }
        // The device group is always entry 0 with these fixed values, even when devices is empty;
        // it then gets no child list. For example, 2 devices and 3 scenes give 4 entries: the
        // device group followed by the 3 scenes.
        deviceItem.setLevelid("0");
        deviceItem.setId("9999");
        deviceItem.setSceneName("");
        if(sceneChild.size() != 0){
            deviceItem.setmSubBeanList(sceneChild);
        }
        data.add(deviceItem);
        //后面放场景信息
        for (int i = 1 ; i < (scenes.size()+1); i++) {
            // The scenes are copied exactly as in initSetScenes, with the same non-null child-list
            // requirement.
            sceneChild = new ArrayList<>();
            for (int j = 1; j < (scenes.get(i-1).getmSubBeanList().size()+1); j++) {
                sceneChild.add(scenes.get(i - 1).getmSubBeanList().get(j-1));
            }
            SetSceneResultBean areaBean = new SetSceneResultBean();
            areaBean.setId(scenes.get(i - 1).getId());
            areaBean.setEpid(scenes.get(i - 1).getEpid());
            areaBean.setLevelid(scenes.get(i - 1).getLevelid());
            areaBean.setMac(scenes.get(i - 1).getMac());
            areaBean.setSceneName(scenes.get(i - 1).getSceneName());
            areaBean.setSceneControl(scenes.get(i - 1).getSceneControl());
            if(sceneChild.size() != 0){
                areaBean.setmSubBeanList(sceneChild);
            }
            data.add(areaBean);
        }

        return data;
    }

}
