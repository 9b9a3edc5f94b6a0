// Stand-in for the Hik-Cloud open SDK (not served here): the SDK entry point, answering as a cloud without devices.
package com.hikvision.cloud.sdk;

import com.videogo.openapi.bean.EZDeviceInfo;

public class CloudOpenSDK {

    /** the device with this serial, or null: the cloud has none */
    public static EZDeviceInfo getEZDeviceInfo(String deviceSerial) {
        return null;
    }
}
