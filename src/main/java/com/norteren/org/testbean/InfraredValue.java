package com.norteren.org.testbean;

import java.util.List;

/**
 * 红外码列表
 */
public class InfraredValue extends EntityBase222 {
    private List<InfraInfo> infraInfoList;

    public List<InfraInfo> getInfraInfoList() {
        return infraInfoList;
    }

    public void setInfraInfoList(List<InfraInfo> infraInfoList) {
        this.infraInfoList = infraInfoList;
    }

    public static class InfraInfo {
        private String epid;
        private String codeValue;

        public String getEpid() {
            return epid;
        }

        public void setEpid(String epid) {
            this.epid = epid;
        }

        public String getCodeValue() {
            return codeValue;
        }

        public void setCodeValue(String codeValue) {
            this.codeValue = codeValue;
        }
    }
}
