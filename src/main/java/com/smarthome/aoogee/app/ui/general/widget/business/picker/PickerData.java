/*
 * Mutable pair of strings: the text a picker shows and the value returned for it. Neither field is
 * checked, so either may be null.
 */
package com.smarthome.aoogee.app.ui.general.widget.business.picker;

/**
 * One picker entry: the text shown and the value handed back.
 */
public class PickerData {
    private String name;
    private String value;

    public PickerData(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
