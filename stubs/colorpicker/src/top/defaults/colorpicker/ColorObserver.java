// Stand-in for the ColorPickerView library's ColorObserver (top.defaults.colorpicker).
package top.defaults.colorpicker;

public interface ColorObserver {
    void onColor(int color, boolean fromUser, boolean shouldPropagate);
}
