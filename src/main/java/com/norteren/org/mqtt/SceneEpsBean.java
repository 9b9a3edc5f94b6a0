/*
 * Holds one scene endpoint entry of three strings and lets Android pass it between components
 * through a Parcel.
 */
package com.norteren.org.mqtt;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneEpsBean implements Parcelable {
    private String epid;
    private String oid;
    private String val;

    public SceneEpsBean() {
    }

    /**
     * Reads epid, oid and val in the same order writeToParcel writes them; changing one order
     * without the other swaps the values.
     */
    protected SceneEpsBean(Parcel in) {
        epid = in.readString();
        oid = in.readString();
        val = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(epid);
        dest.writeString(oid);
        dest.writeString(val);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild single instances and arrays from a
     * Parcel; it must stay public static final.
     */
    public static final Creator<SceneEpsBean> CREATOR = new Creator<SceneEpsBean>() {
        @Override
        public SceneEpsBean createFromParcel(Parcel in) {
            return new SceneEpsBean(in);
        }

        @Override
        public SceneEpsBean[] newArray(int size) {
            return new SceneEpsBean[size];
        }
    };

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
