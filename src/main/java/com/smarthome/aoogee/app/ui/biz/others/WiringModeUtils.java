/*
 * Holds fixed wiring-mode tables for three device models and looks them up by model id. A static
 * initializer builds the three lists once, when the class loads, and registers each under its
 * hexadecimal model string in wiringModeMap. getWiringModeByModel is the lookup, and the lists and
 * map are public and mutable, so every caller shares the same instances.
 */
package com.smarthome.aoogee.app.ui.biz.others;

import com.smarthome.aoogee.app.model.bean.WiringModeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Description：回路配置工具</p>
 */

public class WiringModeUtils {

    /** CB11配置列表 */
    public static List<WiringModeBean> cb11List = new ArrayList<>();
    /** CX11配置列表 */
    public static List<WiringModeBean> cx11List = new ArrayList<>();
    /** FP10配置列表 */
    public static List<WiringModeBean> fp10List = new ArrayList<>();
    /** 集合 */
    public static HashMap<String, List<WiringModeBean>> wiringModeMap = new HashMap<>();

    static {
        //CB11
        cb11List.clear();
        // Each mode gets its own five-element Integer array here, while the FP10 modes below use
        // three-element arrays; the modes are numbered "1" to "4" for CB11, "1" to "3" for CX11,
        // and "5" to "7" for FP10.
        Integer[] array1 = {3,3,1,1,0};
        cb11List.add(new WiringModeBean("1","2路可控硅 + 2路0~10V",false,array1));
        Integer[] array2 = {3,3,2,2,0};
        cb11List.add(new WiringModeBean("2","2路可控硅 + 2路1~10V",false,array2));
        Integer[] array3 = {3,3,0,0,1};
        cb11List.add(new WiringModeBean("3","2路可控硅 + 1路色温灯(亮度、色温)",false,array3));
        Integer[] array4 = {3,3,0,0,4};
        cb11List.add(new WiringModeBean("4","2路可控硅 + 1路色温灯(冷色、暖色)",false,array4));
        //CX11
        cx11List.clear();
        Integer[] array5 = {3,3,1,1,0};
        cx11List.add(new WiringModeBean("1","2路可控硅 + 2路0~10V",false,array5));
        Integer[] array6 = {3,3,2,2,0};
        cx11List.add(new WiringModeBean("2","2路可控硅 + 2路1~10V",false,array6));
        Integer[] array7 = {3,3,0,0,1};
        cx11List.add(new WiringModeBean("3","2路可控硅 + 1路色温灯",false,array7));
        //FP10
        fp10List.clear();
        Integer[] array8 = {0,1,1};
        fp10List.add(new WiringModeBean("5","2路0~10V",false,array8));
        Integer[] array9 = {1,0,0};
        fp10List.add(new WiringModeBean("6","1路色温灯(亮度、色温)",false,array9));
        Integer[] array10 = {4,0,0};
        fp10List.add(new WiringModeBean("7","1路色温灯(冷色、暖色)",false,array10));
        //MAP
        wiringModeMap.put("0x01128713",cb11List);
        wiringModeMap.put("0x01128741",cx11List);
        wiringModeMap.put("0x010C8602",fp10List);
    }

    /**
     * 根据型号查询表
     */
    public static List<WiringModeBean> getWiringModeByModel(String tag){
        // An unknown or null tag gets a fresh empty list, so callers never receive null. A known
        // tag returns the shared static list itself, so a caller that changes it changes every
        // later lookup too.
        if (wiringModeMap.get(tag)==null){
            return new ArrayList<>();
        }else {
            return wiringModeMap.get(tag);
        }
    }
}
