/*
 * Turns Android color ints into hex text or separate channel values, and converts colors between
 * the nested RGB and HSL holders. RGB2HSL reads the RGB fields directly and returns an HSL whose
 * setters clamp h to 0–360 and s and l to 0–255. HSL2RGB reads the HSL back through getters that
 * truncate to int, then fills each channel from RGBFromHue. Every method is static and keeps no
 * state.
 */
package com.smarthome.aoogee.app.utils;

import android.graphics.Color;

import com.smarthome.aoogee.app.config.AppConfig;

import java.util.Locale;

public class ColorUtils {

    /**
     * isShowAmp adds the alpha byte in front, and isShowPre adds a 0x prefix; each channel becomes
     * two uppercase hex digits. For 0xFF102030, (true, true) gives "0xFF102030" and (false, false)
     * gives "102030".
     */
    public static String getHexColor(int value,boolean isShowAmp, boolean isShowPre){
        int alpha = Color.alpha(value);
        int red = Color.red(value);
        int green = Color.green(value);
        int blue = Color.blue(value);
        String str;
        if (isShowAmp){
            if (isShowPre){
                str = "0x%02X%02X%02X%02X";
            }else {
                str = "%02X%02X%02X%02X";
            }
            return String.format(Locale.getDefault(), str,
                    alpha,red,green,blue);
        }else{
            if (isShowPre){
                str = "0x%02X%02X%02X";
            }else {
                str = "%02X%02X%02X";
            }
            return String.format(Locale.getDefault(), str,
                    red,green,blue);
        }
    }

    /**
     * Channels come from getRGBByInt, so alpha is never included. Each of red, green and blue goes
     * through StringUtils.getDigitHexStr with width 2, and isShowAmp puts
     * AppConfig.SEPARATOR_BLANK between the parts.
     */
    public static String getHexColor(int value, boolean isShowAmp){
        int[] rgb = getRGBByInt(value);
        String rHex = StringUtils.getDigitHexStr(rgb[0],2);
        String gHex = StringUtils.getDigitHexStr(rgb[0],2);
        if (isShowAmp) {
            return StringUtils.getDigitHexStr(rgb[0],2)+ AppConfig.SEPARATOR_BLANK+
                    StringUtils.getDigitHexStr(rgb[1],2)+AppConfig.SEPARATOR_BLANK+
                    StringUtils.getDigitHexStr(rgb[2],2);
        }else {
           return StringUtils.getDigitHexStr(rgb[0],2)+
                   StringUtils.getDigitHexStr(rgb[1],2)+
                   StringUtils.getDigitHexStr(rgb[2],2);
        }
    }

    /**
     * rgb 转 hsl
     * @param rgb　rgb 颜色
     */
    public static HSL RGB2HSL(RGB rgb) {
        if (rgb == null)
            return null;
        // Channels are used on their 0–255 scale. Lightness is the mean of max and min, and
        // saturation uses 256 as full scale, with a different divisor chosen by whether l is below
        // 128.
        float r = rgb.red;
        float b = rgb.blue;
        float g = rgb.green;

        float min, max, delta,tempSum;
        float h, l, s;

        min = Math.min(r, Math.min(b, g));

        max = Math.max(r, Math.max(b, g));

        delta = max - min;
        tempSum = max + min;
        l = tempSum / 2;
        h = 0;
        s = 255;

        if (delta == 0) {
            s = 0;
        } else {
            if (l < 128)
                s = (delta * 256) / (tempSum);
            else
                s = (delta * 256) / (512 - max - min); //Could be a problem here
        }

        // Each of these values is the channel's distance from max, scaled to a sixth of a turn,
        // plus half a turn, all divided by delta. The difference of two of them is a hue offset of
        // at most 60 degrees inside the sector chosen below.
        float deltaR = (((max - r) * 360) / 6 + ((delta) * 360) / 2) / (delta);
        float deltaG = (((max - g) * 360) / 6 + ((delta) * 360) / 2) / (delta);
        float deltaB = (((max - b) * 360) / 6 + ((delta) * 360) / 2) / (delta);

        if (r == max) {
            h = deltaB - deltaG;
        } else if (g == max) {
            h = +(120 + deltaR - deltaB);
        } else if (b == max) {
            h = +(240 + deltaG - deltaR);
        }

        if (h < 0) {
            h += 360;
        }

        if (h >= 360) {
            h -= 360;
        }

        // Values are moved from the 256-based scale to percent, so the returned s and l run from 0
        // to 100, with l further capped at 50. HSL2RGB reads s and l on a 0–255 scale.
        if (l >= 256) l = 255;
        if (s >= 256) s = 255;
        l = l / 256 * 100;
        s = s / 256 * 100;

        h = (int) h;
        s = (int) s;
        l = (l>50)?50:l;
        l = (int) l;

        // For example, (255, 0, 0) gives min 0, max 255, delta 255, l 127.5 and s 256. deltaR is
        // 180 and deltaG and deltaB are both 240, so h is 0. s caps to 255 and becomes 99, l
        // becomes 49.8 and then 49, giving HSL(0, 99, 49).
        return new HSL(h, s, l);

    }

    /**
     * hsl to rgb
     * @param hsl hsl　颜色值
     */
    public static RGB HSL2RGB(HSL hsl) {
        if (hsl == null)
            return null;
        float r, g, b;
        int h = hsl.getH();
        int s = hsl.getS();
        int l = hsl.getL();
        if (s == 0) {
            r = l;
            g = l;
            b = l;
        } else {
            float p1, p2, p3;
            if (l < 128)
                p1 = l * (256 + s) / 256;
            else
                p1 = l + s - (l * s / 256);

            if (p1 > 255.0f) {
                p2 = Math.round(p1);
            } else {
                p2 = p1;
            }
            if (p2 > 254){
                p2 = 255;
            }
            p3 = 2 * l - p2;
            // Each channel samples the hue ramp 120 degrees apart. For h 0, s 255 and l 128, the
            // upper level is 256, pinned to 255, and the lower level is 1. Red reads 255 at 120,
            // green reads 1 at 0 and blue reads 1 at 240, giving RGB(255, 1, 1).
            r = RGBFromHue(p3, p2, h + 120);
            g = RGBFromHue(p3, p2, h);
            b = RGBFromHue(p3, p2, h - 120);


        }


        if (r < 0) r = 0;
        if (r > 255) r = 255;
        if (g < 0) g = 0;
        if (g > 255) g = 255;
        if (b < 0) b = 0;
        if (b > 255) b = 255;

        return new RGB(Math.round(r), Math.round(g), Math.round(b));

    }

    /**
     * One add or subtract of 360 covers the -120 to 480 range that HSL2RGB passes in. The value
     * rises linearly from the first argument to the second over 0–60, stays at the second until
     * 180, falls back until 240, then holds the first. With 0 and 240, h 30 gives 120.
     */
    public static float RGBFromHue(float p2, float p1, float h) {
        if (h < 0)
            h = h + 360.0f;
        if (h >= 360)
            h = h - 360.0f;

        float result;

        if (h < 60)
            result = p2 + (p1 - p2) * h / 60.0f;
        else if (h < 180)
            result = p1;
        else if (h < 240)
            result = p2 + (p1 - p2) * (240 - h) / 60.0f;
        else result = p2;

        return result;
    }

    /**
     * rgb 保存类
     */
    public static class RGB{
        int red;
        int blue;
        int green;
         public RGB(int red,int green,int blue){
            this.red = red;
            this.blue = blue;
            this.green = green;
        }
        public RGB(){}
        @Override
        public String toString(){
            return "RGB {"+red+", "+green+", "+blue+"}";
        }

    }

    /**
     * HSL 保存类
     */
    public static class HSL{
        private float h = 0;
        private float s = 0;

        public HSL(){

        }

        private float l = 0;
        public HSL(float h,float s,float l){
            setH(h);
            setS(s);
            setL(l);
        }


        public int getH() {
            return (int)h;
        }

        public void setH(float h) {
            if (h < 0)
                this.h = 0;
            else if (h > 360.0f)
                this.h = 360.0f;
            else
                this.h = h;
        }

        public int getS() {
            return (int)s;
        }

        public void setS(float s) {
            if (s < 0)
                this.s = 0;
            else if (s > 255)
                this.s = 255;
            else
                this.s = s;
        }

        public int getL() {
            return (int)l;
        }

        public void setL(float l) {
            if (l < 0)
                this.l = 0;
            else if (l > 255)
                this.l = 255;
            else
                this.l = l;
        }
        @Override
        public String toString(){
            return "HSL {"+h+", "+s+", "+l+"}";
        }

    }

    /**
     * 将整型颜色值拆分为三原色.
     */
    public static int[] getRGBByInt(int intValue) {
        // Index 0 takes bits 16–23, index 1 takes bits 8–15 and index 2 takes bits 0–7. Masking
        // before the shift keeps each value in 0–255 even when alpha sets the sign bit, so
        // 0xFF102030 gives {0x10, 0x20, 0x30}.
        int[] keyValue = new int[3];
        int rValue = 0xFF;
        int gValue = 0xFF00;
        int bValue = 0xFF0000;
        keyValue[0] = (intValue & bValue) >> 16;
        keyValue[1] = (intValue & gValue) >> 8;
        keyValue[2] = (intValue & rValue) >> 0;
        return keyValue;
    }
}
