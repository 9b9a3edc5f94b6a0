/*
 * List entry for a sectioned adapter: isHeader decides whether object is an area or a device, and
 * getObject returns it untyped, so readers must cast according to isHeader.
 */
package com.smarthome.aoogee.app.model.section;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.io.Serializable;

/**
 * 分组列表的条目：头部时object为区域，否则为设备
 */
public class MySection implements SectionEntity, Serializable {

    private boolean isHeader;
    private Object object;

    public MySection(boolean isHeader, Object object) {
        this.isHeader = isHeader;
        this.object = object;
    }

    @Override
    public boolean isHeader() {
        return isHeader;
    }

    public Object getObject() {
        return object;
    }
}
