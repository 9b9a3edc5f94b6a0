// Stand-in for the Telink BLE mesh SDK (not served here): online states reported by nodes.
package com.telink.ble.mesh.foundation.event;

import com.telink.ble.mesh.entity.OnlineStatusInfo;
import com.telink.ble.mesh.foundation.Event;
import java.util.List;

public class OnlineStatusEvent extends Event<String> {

    private List<OnlineStatusInfo> onlineStatusInfoList;

    public OnlineStatusEvent(Object sender, String type, List<OnlineStatusInfo> onlineStatusInfoList) {
        super(sender, type);
        this.onlineStatusInfoList = onlineStatusInfoList;
    }

    public List<OnlineStatusInfo> getOnlineStatusInfoList() {
        return onlineStatusInfoList;
    }
}
