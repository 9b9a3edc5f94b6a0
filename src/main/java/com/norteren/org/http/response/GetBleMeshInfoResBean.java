/*
 * Response carrying, for each gateway mac, what is needed to work with its Bluetooth mesh: network
 * and application keys, IV index, sequence number, extra info and the nodes in it. Every scalar is
 * a string, so numeric values such as ivIndex and seqNum arrive as text and must be parsed before
 * use. Each node ties the epid and devId used elsewhere in the app to the mesh uuid and mac of one
 * device, so a lookup by epid runs through the nodes of every gateway.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.util.List;

/**
 * /wl/config/getBleInfo：各蓝牙网关的mesh信息
 */
public class GetBleMeshInfoResBean extends EntityBase222 {
    private List<BleMeshBean> bleMesh;

    public List<BleMeshBean> getBleMesh() {
        return bleMesh;
    }

    public void setBleMesh(List<BleMeshBean> bleMesh) {
        this.bleMesh = bleMesh;
    }

    public static class BleMeshBean {
        /**
         * Gateway mac. The mac inside each NodesBean belongs to the node, not to this gateway.
         */
        private String mac;
        private String netKey;
        private String appKey;
        /**
         * IV index as text; parse it before comparing or doing arithmetic.
         */
        private String ivIndex;
        /**
         * Sequence number as text; parse it before incrementing or comparing.
         */
        private String seqNum;
        private ExtInfo extInfo;
        /**
         * Left null until set, so callers check it before iterating.
         */
        private List<NodesBean> nodes;

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getNetKey() {
            return netKey;
        }

        public void setNetKey(String netKey) {
            this.netKey = netKey;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getIvIndex() {
            return ivIndex;
        }

        public void setIvIndex(String ivIndex) {
            this.ivIndex = ivIndex;
        }

        public String getSeqNum() {
            return seqNum;
        }

        public void setSeqNum(String seqNum) {
            this.seqNum = seqNum;
        }

        public ExtInfo getExtInfo() {
            return extInfo;
        }

        public void setExtInfo(ExtInfo extInfo) {
            this.extInfo = extInfo;
        }

        public List<NodesBean> getNodes() {
            return nodes;
        }

        public void setNodes(List<NodesBean> nodes) {
            this.nodes = nodes;
        }

        public static class NodesBean {
            private String epid;
            private String devId;
            /**
             * The mesh uuid of this node, kept apart from its devId and epid so the same device
             * can be found by any of the three.
             */
            private String uuid;
            private String mac;

            public String getEpid() {
                return epid;
            }

            public void setEpid(String epid) {
                this.epid = epid;
            }

            public String getDevId() {
                return devId;
            }

            public void setDevId(String devId) {
                this.devId = devId;
            }

            public String getUuid() {
                return uuid;
            }

            public void setUuid(String uuid) {
                this.uuid = uuid;
            }

            public String getMac() {
                return mac;
            }

            public void setMac(String mac) {
                this.mac = mac;
            }
        }
    }
}
