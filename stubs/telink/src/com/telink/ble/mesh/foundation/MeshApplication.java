// Stand-in for the Telink BLE mesh SDK (not served here): the Application base class that keeps the mesh event listeners and dispatches events.
package com.telink.ble.mesh.foundation;

import android.app.Application;

import com.telink.ble.mesh.foundation.event.MeshEvent;
import com.telink.ble.mesh.foundation.event.NetworkInfoUpdateEvent;
import com.telink.ble.mesh.foundation.event.OnlineStatusEvent;
import com.telink.ble.mesh.foundation.event.StatusNotificationEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MeshApplication extends Application {

    private final Map<String, List<EventListener<String>>> listeners = new ConcurrentHashMap<>();

    public void addEventListener(String eventType, EventListener<String> listener) {
        List<EventListener<String>> list = listeners.get(eventType);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(eventType, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void removeEventListener(String eventType, EventListener<String> listener) {
        List<EventListener<String>> list = listeners.get(eventType);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void removeEventListener(EventListener<String> listener) {
        for (List<EventListener<String>> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public void dispatchEvent(Event<String> event) {
        List<EventListener<String>> list = listeners.get(event.getType());
        if (list != null) {
            for (EventListener<String> listener : list) {
                listener.performed(event);
            }
        }
    }

    /** Events raised by {@link MeshService}: the hooks below first, then the listeners. */
    void onServiceEvent(Event<String> event) {
        if (event instanceof NetworkInfoUpdateEvent) {
            onNetworkInfoUpdate((NetworkInfoUpdateEvent) event);
        } else if (event instanceof StatusNotificationEvent) {
            onStatusNotificationEvent((StatusNotificationEvent) event);
        } else if (event instanceof OnlineStatusEvent) {
            onOnlineStatusEvent((OnlineStatusEvent) event);
        } else if (event instanceof MeshEvent) {
            onMeshEvent((MeshEvent) event);
        }
        dispatchEvent(event);
    }

    protected void onNetworkInfoUpdate(NetworkInfoUpdateEvent event) {
    }

    protected void onStatusNotificationEvent(StatusNotificationEvent event) {
    }

    protected void onOnlineStatusEvent(OnlineStatusEvent event) {
    }

    protected void onMeshEvent(MeshEvent event) {
    }
}
