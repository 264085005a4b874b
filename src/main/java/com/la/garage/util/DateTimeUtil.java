/*
 * Formats and parses dates, and turns a past Date into a localized relative-time label.
 * getTimeText picks a bucket from the elapsed milliseconds. It hands that bucket to getMiniText,
 * getHourText or getDayText, which fill a number into a string resource, or it falls back to an
 * absolute date for times more than 365 days old.
 */
package com.la.garage.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.la.garage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类.
 *
 */
@SuppressLint("SimpleDateFormat")
public class DateTimeUtil {

    /**
     * 功能描述：将Date类型转化为指定格式的String类型
     * 使用示例：DateTimeUtil.convertStrByDate(new Date(), "yyyy-MM-dd HH:mm:ss")
     *
     * @param date   要转化的Date类型的时间
     * @param format 要转换的时间格式
     * @return String 按指定格式转换后的时间
     */
    public static String convertStrByDate(Date date, String format) {
        // A new formatter is built per call, because SimpleDateFormat keeps mutable state and is
        // not safe to share.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    /**
     * 功能描述：将字符串时间转化为Date类型
     * 使用示例：DateTimeUtil.convertDateByStr("2008-10-21 12:26:20")
     *
     * @param timeStr 要转化的时间
     * @return Date 对应的Date类型的时间
     */
    public static Date convertDateByStr(String timeStr) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // If timeStr does not match the pattern, the exception is printed and null is
            // returned, so callers must handle a null Date.
            date = formatter.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 功能描述：获得当前的年份
     * 使用示例：DateTimeUtil.getCurrentYear()
     */
    public static int getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR);
    }

    /**
     * 转换时间单位
     *
     * @param time
     * @return
     */
    public static String getTimeText(Context mContext, Date time) {
        String result = "";
        if (time == null) {
            return result;
        }

        long nowMi = new Date().getTime();
        long preMi = time.getTime();
        long di = nowMi - preMi;
        // Whole days elapsed, truncated, so 23h59m gives 0. A future time gives a negative di,
        // which lands in the minute branch and shows the "just" text.
        int dd = (int) (di / (1000L * 60L * 60L * 24L));
        if (dd < 1) {
            dd = (int) (di / (1000L * 60L));
            // For example, 25 minutes falls in the 10 bucket and 45 minutes in the 30 bucket. From
            // 60 minutes up to a day the count switches to whole hours, so 150 minutes gives 2.
            if (dd < 10) {
                result = mContext.getString(R.string.str_just);
            } else if (dd >= 10 && dd < 30) {
                result = DateTimeUtil.getMiniText(mContext, 10);
            } else if (dd >= 30 && dd < 60) {
                result = DateTimeUtil.getMiniText(mContext, 30);
            } else {
                dd = (int) (di / (1000L * 60L * 60L));
                result = DateTimeUtil.getHourText(mContext, dd);
            }
        } else if (dd > 365) {
            result = convertStrByDate(time, "yyyy-MM-dd HH:mm");
        } else {
            result = DateTimeUtil.getDayText(mContext, dd);
        }
        return result;
    }

    public static String getMiniText(Context mContext, int minute) {
        // The number is passed as a String, so the resource's placeholder must accept a string
        // argument.
        return String.format(mContext.getString(R.string.str_minutes_ago), String.valueOf(minute));
    }

    public static String getHourText(Context mContext, int hour) {
        return String.format(mContext.getString(R.string.str_hour_ago), String.valueOf(hour));
    }

    public static String getDayText(Context mContext, int day) {
        return String.format(mContext.getString(R.string.str_day_ago), String.valueOf(day));
    }

}
