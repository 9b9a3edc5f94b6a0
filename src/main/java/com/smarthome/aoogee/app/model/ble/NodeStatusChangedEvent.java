/*
 * Event that carries the changed node; the kind of change is the String type passed to the Event
 * superclass, and the node reference is fixed at construction.
 */
package com.smarthome.aoogee.app.model.ble;

import com.telink.ble.mesh.foundation.Event;

/**
 * 节点在线状态、亮度或色温变化的事件
 */
public class NodeStatusChangedEvent extends Event<String> {

    private final NodeInfo nodeInfo;

    public NodeStatusChangedEvent(Object sender, String type, NodeInfo nodeInfo) {
        super(sender, type);
        this.nodeInfo = nodeInfo;
    }

    public NodeInfo getNodeInfo() {
        return nodeInfo;
    }
}
