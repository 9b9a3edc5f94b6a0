/*
 * Holds fixed lookup tables of wiring modes and DO modes for each device model, built once in a
 * static initializer and kept in shared static lists. Two maps key these lists by a model-type
 * string. The two getters return the mapped list, or a new empty list when the model is absent.
 * Several keys can share one list object, and callers receive that shared list itself, so a change
 * made through one result shows up for every caller and every key that points to the list.
 */
package com.smarthome.aoogee.app.ui.biz.others;

import com.smarthome.aoogee.app.model.bean.DoModeBean;
import com.smarthome.aoogee.app.model.bean.WiringModeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceConfigUtils {

    /**
     * Public and mutable; the static block is the only code here that fills these lists, and the
     * maps below hold these same list objects.
     */
    public static List<WiringModeBean> cb11List = new ArrayList<>();
    public static List<WiringModeBean> ce11List = new ArrayList<>();
    public static List<WiringModeBean> cx11List = new ArrayList<>();
    public static List<WiringModeBean> fp10List = new ArrayList<>();
    public static List<DoModeBean> fb22List = new ArrayList<>();
    public static List<DoModeBean> cb22List = new ArrayList<>();

    public static HashMap<String,List<WiringModeBean>> wiringModeMap = new HashMap<>();
    public static HashMap<String,List<DoModeBean>> doModeMap = new HashMap<>();


    static {
        cb11List.clear();
        cx11List.clear();
        fp10List.clear();
        //智能控制盒接线模式
        cb11List.add(new WiringModeBean("1","2路可控硅 + 2路0~10V",false, new Integer[]{3, 3, 1, 1, 0}));
        cb11List.add(new WiringModeBean("2","2路可控硅 + 2路1~10V",false, new Integer[]{3, 3, 2, 2, 0}));
        cb11List.add(new WiringModeBean("3","2路可控硅 + 1路色温灯(冷色、暖色)",false, new Integer[]{3, 3, 0, 0, 1}));
        cb11List.add(new WiringModeBean("4","2路可控硅 + 1路色温灯(亮度、色温)",false, new Integer[]{3, 3, 0, 0, 4}));

        ce11List.add(new WiringModeBean("1","2路可控硅 + 2路0~10V",false, new Integer[]{3, 3, 1, 1, 0}));
        ce11List.add(new WiringModeBean("2","2路可控硅 + 2路1~10V",false, new Integer[]{3, 3, 2, 2, 0}));
        ce11List.add(new WiringModeBean("3","2路可控硅 + 1路色温灯(冷色、暖色)",false, new Integer[]{3, 3, 0, 0, 1}));
        ce11List.add(new WiringModeBean("4","2路可控硅 + 1路色温灯(亮度、色温)",false, new Integer[]{3, 3, 0, 0, 4}));

        cx11List.add(new WiringModeBean("1","2路可控硅 + 2路0~10V",false, new Integer[]{3, 3, 1, 1, 0}));
        cx11List.add(new WiringModeBean("2","2路可控硅 + 2路1~10V",false, new Integer[]{3, 3, 2, 2, 0}));
        cx11List.add(new WiringModeBean("3","2路可控硅 + 1路色温灯(冷色、暖色)",false, new Integer[]{3, 3, 0, 0, 1}));
        cx11List.add(new WiringModeBean("4","2路可控硅 + 1路色温灯(亮度、色温)",false, new Integer[]{3, 3, 0, 0, 4}));

        //智能面板
        fp10List.add(new WiringModeBean("5","2路0~10V", false, new Integer[]{0}));
        fp10List.add(new WiringModeBean("6","1路色温灯(冷色、暖色)",false, new Integer[]{1}));
        fp10List.add(new WiringModeBean("7","1路色温灯(亮度、色温)",false, new Integer[]{2}));

        //CB11智能控制盒
        wiringModeMap.put("0x01128713",cb11List );
        wiringModeMap.put("0x01128715",cb11List );
        //CX11智能可调光调色盒
        wiringModeMap.put("0x01128741",cx11List );
        //FP10智能面板
        wiringModeMap.put("0x010C8602",fp10List );
        //FB22空调采暖模块
        fb22List.clear();
        // Each DO mode has an int id, a label and a six-entry array; entries are kept in this
        // listed order rather than sorted by id, and the getter returns them in this order.
        fb22List.add(new DoModeBean(1,"2管水机",new Integer[]{0, 1, 0, 1, 1, 1}));
        fb22List.add(new DoModeBean(5,"2管水机+水地暖",new Integer[]{1, 1, 0, 1, 1, 1}));
        fb22List.add(new DoModeBean(2,"4管水机",new Integer[]{0, 1, 1, 1, 1, 1}));
        fb22List.add(new DoModeBean(6,"4管水机+水地暖",new Integer[]{1, 1, 1, 1, 1, 1}));
        fb22List.add(new DoModeBean(0,"无",new Integer[]{0, 0, 0, 0, 0, 0}));
        fb22List.add(new DoModeBean(4,"水地暖",new Integer[]{1, 0, 0, 0, 0, 0}));
        doModeMap.put("0x01128631",fb22List);

        //CB22智能液晶霸屏面板
        cb22List.clear();
        // The map is filled before the entries are added, but it holds the list object itself, so
        // the entries added below still appear through getDoModeListByModel.
        doModeMap.put("0x01128731",cb22List);
        // CB22 arrays have eight entries, compared with six for FB22.
        cb22List.add(new DoModeBean(1,"2管水机",new Integer[]{1, 0, 1, 1, 1, 0, 0, 0}));
        cb22List.add(new DoModeBean(5,"2管水机+水地暖",new Integer[]{1, 0, 1, 1, 1, 1, 0, 0}));
        cb22List.add(new DoModeBean(9,"2管水机+水新风",new Integer[]{1, 0, 1, 1, 0, 1, 1, 1}));
        cb22List.add(new DoModeBean(2,"4管水机",new Integer[]{1, 1, 1, 1, 1, 0, 0, 0}));
        cb22List.add(new DoModeBean(6,"4管水机+水地暖",new Integer[]{1, 1, 1, 1, 1, 1, 0, 0}));
        cb22List.add(new DoModeBean(10,"4管水机+水新风",new Integer[]{1, 1, 1, 1, 1, 1, 1, 1}));

        cb22List.add(new DoModeBean(0,"无",new Integer[]{0, 0, 0, 0, 0, 0, 0, 0}));
        cb22List.add(new DoModeBean(4,"水地暖",new Integer[]{0, 0, 0, 0, 0, 1, 0, 0}));
        cb22List.add(new DoModeBean(8,"水新风",new Integer[]{0, 0, 0, 0, 0, 1, 1, 1}));


    }

    /**
     * Returns the wiring list for a model, or a new empty list for an unknown or null model, so
     * callers never get null; "0x01128715" returns the same cb11List as "0x01128713".
     */
    public static List<WiringModeBean> getWiringModeByModel(String modelType){

        if(wiringModeMap.get(modelType)==null){
            return new ArrayList<>();
        }
        return wiringModeMap.get(modelType);
    }


    /**
     * Follows the same pattern for DO modes: the shared list for a mapped model, otherwise a fresh
     * empty list whose changes never reach the table.
     */
    public static List<DoModeBean> getDoModeListByModel(String modelType) {
        if(doModeMap.get(modelType)==null){
            return new ArrayList<>();
        }
        return doModeMap.get(modelType);
    }
}
