// Stand-in for the Telink BLE mesh SDK (not served here): a new sequence number of the local node.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.foundation.Event;

public class SeqNoEvent extends Event<String> {

    public static final String EVENT_TYPE_SEQ_NUMBER = "com.telink.ble.mesh.EVENT_TYPE_SEQ_NUMBER";

    private int seqNo;

    public SeqNoEvent(Object sender, String type, int seqNo) {
        super(sender, type);
        this.seqNo = seqNo;
    }

    public int getSeqNo() {
        return seqNo;
    }
}
