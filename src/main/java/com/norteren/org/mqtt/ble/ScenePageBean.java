/*
 * Pairs an arbitrary object with an int sceneType and an int sortId, and is Serializable. The
 * class declares ten TYPE_ constants valued 0x01 through 0x0A, but its setters accept any int.
 */
package com.norteren.org.mqtt.ble;

import java.io.Serializable;


public class ScenePageBean implements Serializable {

    /**
     * Consecutive distinct codes; nothing in this class reads them itself.
     */
    public static final int TYPE_SCENE = 0x01;
    public static final int TYPE_DALI_SCENE = 0x02;
    public static final int TYPE_DALI_SCENE_DELAY = 0x03;
    public static final int TYPE_DEV_GROUP = 0x04;
    public static final int TYPE_DEV_485 = 0x05;
    public static final int TYPE_DEV_CASCADE = 0x06;
    public static final int TYPE_DEV_ELEMENT = 0x07;
    public static final int TYPE_LON_SCENE = 0x08;
    public static final int TYPE_DEV_ELEMENT_DELAY = 0x09;
    public static final int TYPE_DEV_DALI_DELAY = 0x0A;

    /**
     * A plain int, so it is 0 until setSortId is called.
     */
    private int sortId;

    public int getSceneType() {
        return sceneType;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    private int sceneType;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    /**
     * Untyped payload; Java serialization of this bean succeeds only if the stored object is
     * itself serializable, otherwise writing it throws NotSerializableException.
     */
    private Object object;

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

}
