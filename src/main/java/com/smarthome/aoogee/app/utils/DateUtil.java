/*
 * Formats epoch-millisecond times as strings in various date and time patterns, and parses date
 * strings back into times, day counts and weekday indexes. Each formatter builds its own
 * SimpleDateFormat per call, so calls share no formatter state. They use the default time zone and
 * locale, except forEE, which fixes the Chinese locale. forEEWithIndex relies on forEE's weekday
 * names, and the string form of twoDateDifference parses both dates and then hands off to the
 * millisecond form.
 */
package com.smarthome.aoogee.app.utils;

import com.smarthome.aoogee.app.server.log.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 *
 */
public class DateUtil {
    /**
     * Full date-and-time pattern; dateToStamp and the string form of twoDateDifference parse with
     * the same pattern written out inline.
     */
    private static final String normal = "yyyy-MM-dd HH:mm:ss";

    /**
     * 分、秒
     */
    public static String formmss(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        return sdf.format(time);
    }

    /**
     * 时、分、秒
     */
    public static String forHHmmss(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        return sdf.format(time);
    }

    /**
     * 年月日
     */
    public static String forYYYYMMDD(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(time);
    }

    /**
     * 年月日
     */
    public static String forYYYYMMDDwithDash(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(time);
    }


    /**
     * 年月日 时分秒
     */
    public static String forYYYYMMDDHHMMSS(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat(normal);
        return sdf.format(time);
    }

    /**
     * 年月
     */
    public static String forYYYYMMwithDash(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(time);
    }

    /**
     * The 1st of the month that lies the given number of calendar months from the time's month.
     * For example, from 2026-03-31 with -1 it is 2026-02-01, not a date 31 days back.
     */
    public static long monthStart(long time, int months) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Setting day 1 before adding the months stops add from clamping a late day to a shorter
        // month; the time of day is kept.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, months);
        return cal.getTimeInMillis();
    }

    /**
     * 年
     */
    public static String forYYYY(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(time);
    }

    /**
     * 周几
     */
    public static String forEE(long time) {
        // The callers compare with the Chinese names (周一 .. 周日), whatever the phone's locale.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EE", Locale.CHINA);

        return simpleDateformat.format(time);

    }

    /**
     * 时
     */
    public static String forHH(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        return sdf.format(time);
    }

    /**
     * 天
     */
    public static String fordd(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        return sdf.format(time);
    }

    /**
     * 月
     */
    public static String forMM(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        return sdf.format(time);
    }

    public static String forTime(int totalTime) {
        StringBuffer sb = new StringBuffer();
        // Splits a seconds count into hours, minutes and seconds, each padded to two digits: 3725
        // gives 1, 2 and 5, so 01:02:05. Hours are not wrapped at 24, so 90000 gives 25:00:00.
        int hour = totalTime / 3600;
        int min = totalTime % 3600 / 60;
        int sec = totalTime % 3600 % 60;
        if (hour < 10) {
            sb.append("0" + hour + ":");
        } else {
            sb.append(hour + ":");
        }
        if (min < 10) {
            sb.append("0" + min + ":");
        } else {
            sb.append(min + ":");
        }
        if (sec < 10) {
            sb.append("0" + sec);
        } else {
            sb.append(sec);
        }
        return sb.toString();
    }

    public static int DateToInt(String time, String format) {
        int c = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            Date date = sdf.parse(time);
            long ts = date.getTime();
            String res = String.valueOf(ts);
            String tem = "";
            // Keeps the first 10 digits of the millisecond value, which for a 13-digit value are
            // the whole seconds: 1700000000123 becomes 1700000000.
            tem = res.substring(0, 10);
            c = Integer.parseInt(tem);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Stays 0 when the text does not match the format, since the ParseException is only
        // printed.
        return c;
    }

    /**
     *  将固定格式的日期字符串转换为时间戳
     * @param s 字符串日期
     * @throws ParseException
     */
    public static long dateToStamp(String s) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // Parsed in the default time zone; text that does not match throws ParseException to the
        // caller.
        return format.parse(s).getTime();

    }

    /**
     * 日期字符，日期差算法,去掉了相差的小时和分钟数
     * @param startDate 起始时间
     * @param endDate 结束时间
     * @return 相差时间(天)
     */
    public static int twoDateDifference(String startDate, String endDate) throws ParseException {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = format.parse(startDate);
        Date date2 = format.parse(endDate);
        
        long start = date1.getTime();
        long end = date2.getTime();

        // Hours and minutes stay in the millisecond values and are dropped only by the truncating
        // division in the long form.
        return twoDateDifference(start,end);

    }

    /**
     * 毫秒差算法
     * @return 相差的天数
     */
    public static int twoDateDifference(long start,long end){
        long aDay = 24*3600*1000;

        // Integer division truncates toward zero, so 47 hours gives 1 and 2 hours gives 0; an end
        // before the start gives a negative count.
        return (int) ((end-start)/aDay);
    }

    /**
     * 根据日期转换为周
     */
    public static int forEEWithIndex(long time) {
        String dayOfWeek = forEE(time);
        int dayOfWeekIndex = 6;
        // Maps Monday to 0 through Sunday to 6.
        switch (dayOfWeek) {
            case "周日":
                dayOfWeekIndex = 6;
                break;
            // Has no break, so an unrecognised name is logged, then falls through into the Monday
            // case and returns 0.
            default:
                AppLog.e("DateUtil error: " , forEE(time));
                // 未识别时按周一处理
            case "周一":
                dayOfWeekIndex = 0;
                break;
            case "周二":
                dayOfWeekIndex = 1;
                break;
            case "周三":
                dayOfWeekIndex = 2;
                break;
            case "周四":
                dayOfWeekIndex = 3;
                break;
            case "周五":
                dayOfWeekIndex = 4;

                break;

            case "周六":
                dayOfWeekIndex = 5;

                break;

        }
        return dayOfWeekIndex;
    }

}
