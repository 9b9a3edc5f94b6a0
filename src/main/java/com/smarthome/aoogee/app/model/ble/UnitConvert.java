/*
 * Integer-only conversions between the brightness and colour-temperature scales; every division
 * truncates.
 */
package com.smarthome.aoogee.app.model.ble;

/**
 * 亮度、色温的单位换算：lum/temp100为0-100，lightness为0-65535，level为-32768-32767，temp为800-20000K
 */
public class UnitConvert {

    private static final int TEMP_MIN = 800;
    private static final int TEMP_MAX = 20000;

    public static int lum2lightness(int lum) {
        // lum 50 gives 50 * 65535 / 100 = 32767, which lightness2lum turns back into 49, so a
        // round trip can lose one step.
        return lum * 65535 / 100;
    }

    public static int lightness2lum(int lightness) {
        return lightness * 100 / 65535;
    }

    public static int level2lum(short level) {
        // Shifting by 32768 maps level onto 0-65535, so -32768 gives 0 and 32767 gives 100.
        return lightness2lum(level + 32768);
    }

    public static int temp100ToTemp(int temp100) {
        // 50 gives 800 + 50 * 19200 / 100 = 10400 K, and tempToTemp100 turns that back into 50.
        return TEMP_MIN + temp100 * (TEMP_MAX - TEMP_MIN) / 100;
    }

    public static int tempToTemp100(int temp) {
        if (temp < TEMP_MIN) {
            return 0;
        }
        if (temp > TEMP_MAX) {
            return 100;
        }
        return (temp - TEMP_MIN) * 100 / (TEMP_MAX - TEMP_MIN);
    }
}
