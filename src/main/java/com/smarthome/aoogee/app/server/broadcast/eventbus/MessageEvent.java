/*
 * Carries one event-bus message: an int type that receivers switch on, and untyped content that
 * they cast to the class that type expects.
 */
package com.smarthome.aoogee.app.server.broadcast.eventbus;

/**
 * EventBus消息：type区分消息类型，content为携带的数据
 */
public class MessageEvent {

    private int type;
    private Object content;

    public MessageEvent(int type, Object content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public Object getContent() {
        return content;
    }
}
