package com.norteren.org.http.request;

/**
 * 萤石摄像机信息修改请求
 */
public class Ys7DeviceUpdateReqBean {
}
