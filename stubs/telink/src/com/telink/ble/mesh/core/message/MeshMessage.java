// Stand-in for the Telink BLE mesh SDK (not served here): a message to send into the mesh (opcode, parameters and delivery settings).
package com.telink.ble.mesh.core.message;

public class MeshMessage {

    protected int destinationAddress;
    protected int destinationParentAddress;
    protected int appKeyIndex;
    protected int opcode;
    /** -1: no response expected */
    protected int responseOpcode = -1;
    protected byte[] params;
    protected int responseMax;
    protected int retryCnt = 2;
    protected int ttl = 10;
    /** position of the transaction id in params, -1 if none */
    protected int tidPosition = -1;

    public int getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(int destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public int getDestinationParentAddress() {
        return destinationParentAddress;
    }

    public void setDestinationParentAddress(int destinationParentAddress) {
        this.destinationParentAddress = destinationParentAddress;
    }

    public int getAppKeyIndex() {
        return appKeyIndex;
    }

    public void setAppKeyIndex(int appKeyIndex) {
        this.appKeyIndex = appKeyIndex;
    }

    public int getOpcode() {
        return opcode;
    }

    public void setOpcode(int opcode) {
        this.opcode = opcode;
    }

    public int getResponseOpcode() {
        return responseOpcode;
    }

    public void setResponseOpcode(int responseOpcode) {
        this.responseOpcode = responseOpcode;
    }

    public byte[] getParams() {
        return params;
    }

    public void setParams(byte[] params) {
        this.params = params;
    }

    public int getResponseMax() {
        return responseMax;
    }

    public void setResponseMax(int responseMax) {
        this.responseMax = responseMax;
    }

    public int getRetryCnt() {
        return retryCnt;
    }

    public void setRetryCnt(int retryCnt) {
        this.retryCnt = retryCnt;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getTidPosition() {
        return tidPosition;
    }

    public void setTidPosition(int tidPosition) {
        this.tidPosition = tidPosition;
    }
}
