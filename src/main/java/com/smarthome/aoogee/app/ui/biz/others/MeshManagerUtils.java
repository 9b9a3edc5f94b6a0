/*
 * Holds MeshInfo objects for the app. One shared instance keeps an in-memory map keyed by gateway
 * MAC or a fixed local key. Home-scoped entries are written to and read from SharedPreUtils
 * instead. Gateway reads never return null, while local and home reads can.
 */
package com.smarthome.aoogee.app.ui.biz.others;

import android.content.Context;

import com.smarthome.aoogee.app.config.Constant;
import com.smarthome.aoogee.app.model.ble.MeshInfo;
import com.smarthome.aoogee.app.utils.SharedPreUtils;
import com.smarthome.aoogee.app.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理meshInfo实例
 */

public class MeshManagerUtils {
    /**
     * Created lazily by getInstance. The constructor is public, so an instance built directly gets
     * its own separate map.
     */
    private static MeshManagerUtils mUtils;
    private Map<String, MeshInfo> meshMap;
    /**
     * Static and overwritten by every gateway read, so it holds only the most recent result.
     */
    private static MeshInfo meshInfo;

    public synchronized static MeshManagerUtils getInstance() {
        if (mUtils == null) {
            mUtils = new MeshManagerUtils();
        }
        return mUtils;
    }

    public MeshManagerUtils() {
        if (meshMap == null) {
            meshMap = new HashMap<>();
        }
    }

    /**
     * 保存meshInfo
     */
    public synchronized void saveMeshInfoByGwMac(Context context, String gwMac, MeshInfo meshInfo) {
        meshMap.put(gwMac, meshInfo);
    }

    /**
     * 读取默认meshInfo
     */
    public MeshInfo readDefaultMeshInfo(Context context) {
        return readMeshInfoByGwMac(context, Constant.DEFAULT_MAC);
    }


    /**
     * 读取meshInfo，为了保证每一次读取的都不为null
     */
    public MeshInfo readMeshInfoByGwMac(Context context, String gwMac) {
        try {
            meshInfo = meshMap.get(gwMac);
            if (meshInfo == null) {
                // The new mesh is returned but not put into the map, so each miss for the same MAC
                // yields a different object.
                meshInfo = MeshInfo.createNewMesh(context);
            }
            return meshInfo;
        } catch (Exception e) {
            return meshInfo = MeshInfo.createNewMesh(context);
        }
    }

    /**
     * 保存本地meshInfo，模板
     */
    public void saveMeshInfoLocal(Context context, MeshInfo meshInfo) {
        meshMap.put("local_meshInfo", meshInfo);
    }

    /**
     * 读取本地meshInfo，模板
     */
    public MeshInfo readMeshInfoLocal(Context context) {
        try {
            return meshMap.get("local_meshInfo");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 更新meshInfo
     */
    public synchronized void saveMeshInfoByHomeId(Context context, String homeId, MeshInfo meshInfo) {
        // For example, homeId "42" gives the key "meshInfo_42". There is no empty check here,
        // unlike the read, so a null id is stored under "meshInfo_null".
        String key = String.format("meshInfo_%s", homeId);
        SharedPreUtils.saveObject(context, key, meshInfo);
    }

    /**
     * 读取meshInfo
     */
    public MeshInfo readMeshInfoByHomeId(Context context, String homeId) {
        if (StringUtils.isEmpty(homeId)) {
            return null;
        }
        String key = String.format("meshInfo_%s", homeId);
        // The instanceof test turns a missing entry, or an object of another type, into null
        // before the cast.
        if (SharedPreUtils.readObject(context, key) instanceof MeshInfo) {
            return (MeshInfo) SharedPreUtils.readObject(context, key);
        } else {
            return null;
        }
    }

}
