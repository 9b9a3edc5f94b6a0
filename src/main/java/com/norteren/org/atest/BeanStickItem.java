/*
 * Immutable row for a sticky-header list. It pairs a row type with the bean the row shows and two
 * position indexes, all fixed in the constructor.
 */
package com.norteren.org.atest;

/**
 * 吸顶列表项：type 1为分组（section），0为组内条目，object为对应的Bean
 */
public class BeanStickItem {
    private final int type;
    private final int sectionPosition;
    private final int listPosition;
    private final Object object;

    public BeanStickItem(int type, int sectionPosition, int listPosition, Object object) {
        this.type = type;
        this.sectionPosition = sectionPosition;
        this.listPosition = listPosition;
        this.object = object;
    }

    public int getType() {
        return type;
    }

    public Object getObject() {
        return object;
    }
}
