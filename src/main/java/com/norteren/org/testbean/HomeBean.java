package com.norteren.org.testbean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 家庭配置xml解析结果
 */
public class HomeBean implements Serializable {
    private List<FloorBean> floorBeanList = new ArrayList<>();
    private List<AlarmBean> alarmBeanList = new ArrayList<>();
    private List<ColouredLights> colouredLigtsList = new ArrayList<>();
    private String homeName;

    public List<FloorBean> getFloorBeanList() {
        return floorBeanList;
    }

    public void setFloorBeanList(List<FloorBean> floorBeanList) {
        this.floorBeanList = floorBeanList;
    }

    public List<AlarmBean> getAlarmBeanList() {
        return alarmBeanList;
    }

    public void setAlarmBeanList(List<AlarmBean> alarmBeanList) {
        this.alarmBeanList = alarmBeanList;
    }

    public List<ColouredLights> getColouredLigtsList() {
        return colouredLigtsList;
    }

    public void setColouredLigtsList(List<ColouredLights> colouredLigtsList) {
        this.colouredLigtsList = colouredLigtsList;
    }

    public String getHomeName() {
        return homeName;
    }
}
