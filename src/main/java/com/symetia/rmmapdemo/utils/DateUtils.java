package com.symetia.rmmapdemo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具: times are "yyyy-MM-dd HH:mm:ss" in the phone's time zone.
 */
public class DateUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final DateUtils instance = new DateUtils();

    public static DateUtils getInstance() {
        return instance;
    }

    /**
     * @param second       秒
     * @param beforeSecond 往前推的秒数
     * @return second - beforeSecond 的时间文字
     */
    public static String second2Date(long second, int beforeSecond) {
        return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).format(new Date((second - beforeSecond) * 1000));
    }

    /**
     * @return 时间文字的毫秒数, 0 when it does not parse
     */
    public static long date2Millisecond(String date) {
        try {
            return new SimpleDateFormat(DATE_TIME, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * yyyyMMdd -> yyyy-MM-dd
     */
    public String formatDateTimeByHmsToDay(String date) {
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    /**
     * 时长: seconds as hours, minutes and seconds joined by separator, e.g. 3930 and ":" -> "01:05:30"
     */
    public String getSecond2Timestamp(float second, String separator) {
        long s = (long) second;
        return String.format(Locale.ROOT, "%02d%s%02d%s%02d", s / 3600, separator, s / 60 % 60, separator, s % 60);
    }

    /**
     * @return yyyyMMdd
     */
    public static String formatDate2yyyyMMdd(Date date) {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(date);
    }
}
