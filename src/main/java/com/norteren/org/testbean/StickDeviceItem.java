/*
 * Serializable list row that wraps a DeviceStickyBean and tags it with a row type and two mutable
 * positions, for a list with section headers.
 */
package com.norteren.org.testbean;

import java.io.Serializable;

/**
 * 同2、3层次 列表对象
 */
public class StickDeviceItem implements Serializable {
    public final static int ITEM = 0;
    /**
     * The constants chain from ITEM, so ITEM is 0, SECTION is 1 and SECTION_BOTTOM is 2.
     */
    public final static int SECTION = ITEM+1;
    public final static int SECTION_BOTTOM = SECTION+1;
    /**
     * The type and the wrapped bean are fixed at construction, while the section and list
     * positions can be assigned later.
     */
    public final int type;
    public int sectionPosition;
    public int listPosition;
    public final DeviceStickyBean cityBean;

    /**
     * 构造函数
     * @param type  下面三个值类型 ITEM、SECTION、SECTION_BOTTOM
     * @param cityBean
     */
    public StickDeviceItem(int type, DeviceStickyBean cityBean) {
        this.type = type;
        this.cityBean = cityBean;
    }

    public DeviceStickyBean getCityBean() {
        return cityBean;
    }
}
