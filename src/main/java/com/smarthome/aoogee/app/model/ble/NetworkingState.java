/*
 * Provisioning and binding each have a success and a failure value, while time publication has
 * only a success value.
 */
package com.smarthome.aoogee.app.model.ble;

/**
 * 入网（配网、绑定、设置发布）过程的状态
 */
public enum NetworkingState {
    IDLE,
    WAITING,
    PROVISIONING,
    PROVISION_SUCCESS,
    PROVISION_FAIL,
    BINDING,
    BIND_SUCCESS,
    BIND_FAIL,
    TIME_PUB_SETTING,
    TIME_PUB_SET_SUCCESS
}
