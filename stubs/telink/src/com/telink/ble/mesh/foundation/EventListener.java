// Stand-in for the Telink BLE mesh SDK (not served here): a receiver of mesh events.
package com.telink.ble.mesh.foundation;

public interface EventListener<T> {

    void performed(Event<T> event);
}
