package com.norteren.org.testbean;

import com.norteren.org.mqtt.MqttCmd;

import java.util.List;

/**
 * /wl/scene/list：按区域分组的场景
 */
public class SceneListBean extends EntityBase222 {
    private List<AreaListBean> areaList;

    public List<AreaListBean> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<AreaListBean> areaList) {
        this.areaList = areaList;
    }

    public static class AreaListBean {
        private String floorIndex;
        private String areaIndex;
        private List<InnerSceneListBean> sceneList;

        public String getFloorIndex() {
            return floorIndex;
        }

        public void setFloorIndex(String floorIndex) {
            this.floorIndex = floorIndex;
        }

        public String getAreaIndex() {
            return areaIndex;
        }

        public void setAreaIndex(String areaIndex) {
            this.areaIndex = areaIndex;
        }

        public List<InnerSceneListBean> getSceneList() {
            return sceneList;
        }

        public void setSceneList(List<InnerSceneListBean> sceneList) {
            this.sceneList = sceneList;
        }

        public static class InnerSceneListBean {
            private String epid;
            private String oid;
            private String val;
            private String name;
            private String shortcutFlag;
            private List<MqttCmd> eps;
            private List<LinkageDeviceTempBean> linkEps;

            public String getEpid() {
                return epid;
            }

            public void setEpid(String epid) {
                this.epid = epid;
            }

            public String getOid() {
                return oid;
            }

            public void setOid(String oid) {
                this.oid = oid;
            }

            public String getVal() {
                return val;
            }

            public void setVal(String val) {
                this.val = val;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getShortcutFlag() {
                return shortcutFlag;
            }

            public void setShortcutFlag(String shortcutFlag) {
                this.shortcutFlag = shortcutFlag;
            }

            public List<MqttCmd> getEps() {
                return eps;
            }

            public void setEps(List<MqttCmd> eps) {
                this.eps = eps;
            }

            public List<LinkageDeviceTempBean> getLinkEps() {
                return linkEps;
            }

            public void setLinkEps(List<LinkageDeviceTempBean> linkEps) {
                this.linkEps = linkEps;
            }
        }
    }
}
