/*
 * Converts between date strings in RestManager.DATE_FORMAT and epoch milliseconds, and names the
 * weekday of a Date; each call builds its own formatter.
 */
package com.teltalia.circle.ballgamecircle.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具，服务器时间格式为 yyyy-MM-dd HH:mm:ss
 */
public class DateUtils {

    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    //获取当前时间的毫秒值
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 将字符串转为时间
     */
    public static Date strToDate(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(RestManager.DATE_FORMAT);
        // Parsing with a ParsePosition returns null instead of throwing when the text does not
        // match.
        return formatter.parse(strDate, new ParsePosition(0));
    }

    /**
     * 将字符串转为时间戳13位
     */
    public static long strToDateLong(String strDate) {
        Date date = strToDate(strDate);
        // A null date maps to 0, so bad input compares earlier than any real time.
        return date == null ? 0L : date.getTime();
    }

    /**
     * 日期对应的星期
     */
    public static String DateToWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes WEEKS from Sunday.
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
