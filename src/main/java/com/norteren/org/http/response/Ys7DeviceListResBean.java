/*
 * Response bean holding deviceList, a list of Ys7DeviceBean entries, returned by reference and
 * null until setDeviceList runs.
 */
package com.norteren.org.http.response;

import com.norteren.org.testbean.EntityBase222;

import java.util.List;

public class Ys7DeviceListResBean extends EntityBase222 {

    private List<Ys7DeviceBean> deviceList;


    public List<Ys7DeviceBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<Ys7DeviceBean> deviceList) {
        this.deviceList = deviceList;
    }

}
