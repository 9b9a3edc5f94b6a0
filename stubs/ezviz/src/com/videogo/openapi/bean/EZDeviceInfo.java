// Stand-in for the EZVIZ open SDK (not served here): a device of the account.
package com.videogo.openapi.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.videogo.openapi.EZConstants;

import java.util.ArrayList;
import java.util.List;

public class EZDeviceInfo implements Parcelable {

    private String deviceSerial;
    private String deviceName;
    private String category;
    private String deviceCover;
    /** 1 online, 2 offline */
    private int status;
    /** 1 when the video is encrypted */
    private int isEncrypt;
    private EZConstants.EZTalkbackCapability supportTalk = EZConstants.EZTalkbackCapability.EZTalkbackNoSupport;
    private List<EZCameraInfo> cameraInfoList = new ArrayList<>();

    public EZDeviceInfo() {
    }

    protected EZDeviceInfo(Parcel in) {
        deviceSerial = in.readString();
        deviceName = in.readString();
        category = in.readString();
        deviceCover = in.readString();
        status = in.readInt();
        isEncrypt = in.readInt();
        supportTalk = EZConstants.EZTalkbackCapability.values()[in.readInt()];
        cameraInfoList = in.createTypedArrayList(EZCameraInfo.CREATOR);
    }

    public static final Creator<EZDeviceInfo> CREATOR = new Creator<EZDeviceInfo>() {
        @Override
        public EZDeviceInfo createFromParcel(Parcel in) {
            return new EZDeviceInfo(in);
        }

        @Override
        public EZDeviceInfo[] newArray(int size) {
            return new EZDeviceInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceSerial);
        dest.writeString(deviceName);
        dest.writeString(category);
        dest.writeString(deviceCover);
        dest.writeInt(status);
        dest.writeInt(isEncrypt);
        dest.writeInt(supportTalk.ordinal());
        dest.writeTypedList(cameraInfoList);
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDeviceCover() {
        return deviceCover;
    }

    public void setDeviceCover(String deviceCover) {
        this.deviceCover = deviceCover;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsEncrypt() {
        return isEncrypt;
    }

    public void setIsEncrypt(int isEncrypt) {
        this.isEncrypt = isEncrypt;
    }

    public EZConstants.EZTalkbackCapability isSupportTalk() {
        return supportTalk;
    }

    public void setSupportTalk(EZConstants.EZTalkbackCapability supportTalk) {
        this.supportTalk = supportTalk;
    }

    public int getCameraNum() {
        return cameraInfoList == null ? 0 : cameraInfoList.size();
    }

    public List<EZCameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }

    public void setCameraInfoList(List<EZCameraInfo> cameraInfoList) {
        this.cameraInfoList = cameraInfoList;
    }
}
