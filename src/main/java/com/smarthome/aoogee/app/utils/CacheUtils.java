/*
 * Keeps per-account sort orders in SharedPreUtils. Area orders are stored as account to areaId to
 * epid array under one key, and device orders as account to type to map under another. Each save
 * reads the whole stored map, replaces the current account's entry and writes everything back, so
 * other accounts' entries are kept. Each getter returns an empty array or map instead of null when
 * any level is missing. Mesh sequence numbers are stored separately as ints keyed per address.
 */
package com.smarthome.aoogee.app.utils;

import android.content.Context;

import com.smarthome.aoogee.app.ui.biz.others.CommonToolUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息缓存
 */
public class CacheUtils {

    public static void saveAreaSortInfo(Context contextApp, String areaId, String[] epidOrderByUser) {
        // The unchecked cast assumes this key was only ever written by saveAreaSortInfo.
        Map<String, Map<String, String[]>> findMapAll = (Map<String, Map<String, String[]>>) SharedPreUtils.readObject(contextApp, "key_sp_account_find_area_map1");
        if (findMapAll == null) {
            findMapAll = new HashMap<>();
        }
        String account = CommonToolUtils.getAccount(contextApp);
        Map<String, String[]> findMap = findMapAll.get(account);
        if (findMap == null) {
            findMap = new HashMap<>();
        }
        // Saving again for the same areaId replaces the earlier order.
        findMap.put(areaId, epidOrderByUser);
        findMapAll.put(account, findMap);
        SharedPreUtils.saveObject(contextApp, "key_sp_account_find_area_map1", findMapAll);
    }

    public static String[] getAreaSortInfo(Context contextApp, String areaId) {
        Map<String, Map<String, String[]>> findMapAll = (Map<String, Map<String, String[]>>) SharedPreUtils.readObject(contextApp, "key_sp_account_find_area_map1");
        if (findMapAll == null) {
            return new String[0];
        }
        String account = CommonToolUtils.getAccount(contextApp);
        Map<String, String[]> findMap = findMapAll.get(account);
        if (findMap == null) {
            return new String[0];
        }
        if (findMap.get(areaId) == null) {
            return new String[0];
        }
        // The stored array itself is returned, not a copy.
        return findMap.get(areaId);
    }

    public static void saveDeviceSortInfo(Context ctx, String type, Map<String, String[]> floorAreaIdEpidOrderByUserMap) {
        Map<String, Map<String, Map<String, String[]>>> findMapAll = (Map<String, Map<String, Map<String, String[]>>>) SharedPreUtils.readObject(ctx, "key_sp_account_find_device_type_map1");
        if (findMapAll == null) {
            findMapAll = new HashMap<>();
        }
        String account = CommonToolUtils.getAccount(ctx);
        Map<String, Map<String, String[]>> findMap = findMapAll.get(account);
        if (findMap == null) {
            findMap = new HashMap<>();
        }
        // The whole map for this type is replaced, not merged with the one already stored.
        findMap.put(type, floorAreaIdEpidOrderByUserMap);
        findMapAll.put(account, findMap);
        SharedPreUtils.saveObject(ctx, "key_sp_account_find_device_type_map1", findMapAll);
    }

    public static Map<String, String[]> getDeviceSortInfo(Context contextApp, String type) {
        Map<String, Map<String, Map<String, String[]>>> findMapAll = (Map<String, Map<String, Map<String, String[]>>>) SharedPreUtils.readObject(contextApp, "key_sp_account_find_device_type_map1");
        if (findMapAll == null) {
            return new HashMap<>();
        }
        String account = CommonToolUtils.getAccount(contextApp);
        Map<String, Map<String, String[]>> findMap = findMapAll.get(account);
        if (findMap == null) {
            return new HashMap<>();
        }
        if (findMap.get(type) == null) {
            return new HashMap<>();
        }
        return findMap.get(type);
    }

    public static void saveSeqNum(Context context,String meshAddress, int seqNum) {
        // The address is appended to the key, so address "12" is stored under
        // "key_sp_mesh_seq_num12".
        SharedPreUtils.putInt("key_sp_mesh_seq_num" +meshAddress, seqNum,context);
    }

    public static int getSeqNum(Context context,String meshAddress) {
        // Returns 0 for an address that has never been saved.
        return SharedPreUtils.getInt("key_sp_mesh_seq_num" +meshAddress, 0,context);
    }
}
