/*
 * Wraps a call status in three levels: data holds a callStatus, which holds a status string.
 */
package com.norteren.org.testbean;

/**
 * 萤石门禁呼叫状态
 */
public class CallStatusBean {
    /**
     * Each level may be null, so reading the status needs null checks on getData() and
     * getCallStatus() first.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private CallStatus callStatus;

        public CallStatus getCallStatus() {
            return callStatus;
        }

        public void setCallStatus(CallStatus callStatus) {
            this.callStatus = callStatus;
        }
    }

    public static class CallStatus {
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
