// Stand-in for the Telink BLE mesh SDK (not served here): the base of the events delivered to listeners.
package com.telink.ble.mesh.foundation;

public class Event<T> {

    protected Object sender;
    protected T type;

    public Event(Object sender, T type) {
        this.sender = sender;
        this.type = type;
    }

    public Object getSender() {
        return sender;
    }

    public T getType() {
        return type;
    }
}
