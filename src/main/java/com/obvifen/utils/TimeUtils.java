/*
 * Formats second counts, millisecond timestamps and Dates as text, and parses date strings back.
 * The duration formatters split seconds into days, hours, minutes and seconds, and they append
 * unit words from string resources through the application context. The timestamp formatters and
 * parsers each build a fresh SimpleDateFormat, so they use the default locale and time zone and
 * share no formatter between calls. Parsers report failure by printing the exception and returning
 * null or -1.
 */
package com.obvifen.utils;

import com.obvifen.R;
import com.obvifen.ui.component.LienBaseApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    /**
     * Example 90061 s: totalHours 25, days 1, rem_hours 1, minutes 1501 - 60 - 1440 = 1, seconds
     * 1, giving 01, 01, 01 and 01 with the day, hour, minute and second suffixes; the day part
     * appears only when days is above zero.
     */
    public static String formatDuration(long totalSeconds) {
        long totalHours = totalSeconds / 3600;
        int days = (int) (totalHours / 24);
        int rem_hours = (int)(totalHours - 24 * days);
        int minutes = (int) ((totalSeconds / 60) - 60 * rem_hours - 24 * 60 * days);
        int seconds = (int) (totalSeconds % 60);

        if (days > 0) {
            return String.format("%02d", days) + LienBaseApplication.getApplicationContext().getString(R.string.date_d1) +
                    String.format("%02d", rem_hours) + LienBaseApplication.getApplicationContext().getString(R.string.date_h) +
                    String.format("%02d", minutes) + LienBaseApplication.getApplicationContext().getString(R.string.date_min) +
                    String.format("%02d", seconds) + LienBaseApplication.getApplicationContext().getString(R.string.date_s);
        } else {
            return String.format("%02d", rem_hours) + LienBaseApplication.getApplicationContext().getString(R.string.date_h) +
                    String.format("%02d", minutes) + LienBaseApplication.getApplicationContext().getString(R.string.date_min) +
                    String.format("%02d", seconds) + LienBaseApplication.getApplicationContext().getString(R.string.date_s);
        }

    }

    /**
     * Hours are not folded into days, so 90061 s gives 25 h 01 min 01 s; %02d only sets a minimum
     * width, so 100 or more hours print three digits.
     */
    public static String formatHms(long totalSeconds) {
        int hour = (int) (totalSeconds / 3600);
        int minutes = (int) ((totalSeconds / 60) - 60 * hour);
        int seconds = (int) (totalSeconds % 60);
        return String.format("%02d", hour) + LienBaseApplication.getApplicationContext().getString(R.string.date_h) +
                String.format("%02d", minutes) + LienBaseApplication.getApplicationContext().getString(R.string.date_min) +
                String.format("%02d", seconds) + LienBaseApplication.getApplicationContext().getString(R.string.date_s);
    }

    public static String formatMillisClock(long millis) {
        // Example 3,725,400 ms: 3725.4 s gives hour 1 and minutes (int)(62.09 - 60) = 2, and
        // seconds are rounded from 5.4 to 5, giving "01:02:05".
        double totalSeconds = millis * 0.001;
        int hour = (int) (totalSeconds / 3600);
        int minutes = (int) ((totalSeconds / 60) - (hour * 60));
        int seconds = (int) Math.round(totalSeconds % 60);
        return String.format("%02d", hour) + ":" +
                String.format("%02d", minutes) + ":" +
                String.format("%02d", seconds);
    }

    public static String formatDateTime(Date timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(timestamp);
    }

    public static String formatTime(long startTime) {
        Date date = new Date(startTime);
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(date);
    }

    public static String formatMonthDayTime(long startTime) {
        Date date = new Date(startTime);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static String formatFullDateTime(long startTime) {
        Date date = new Date(startTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static String formatSlashDateTime(long startTime) {
        Date date = new Date(startTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return format.format(date);
    }

    public static String formatDotDate(long startTime) {
        Date date = new Date(startTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(date);
    }

    public static String formatDateSpace(long startTime) {
        Date date = new Date(startTime);
        // The trailing space in the pattern is part of the output, and parseDate uses the same
        // pattern.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
        return format.format(date);
    }

    public static String formatDateHour(long sysTime) {
        Date date = new Date(sysTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
        return format.format(date);
    }

    /**
     * DateFormat.parse(String) reads from the start of the text, and a ParseException is printed
     * and gives null.
     */
    public static Date parseDate(String date_string) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");

        Date date = null;
        try {
            date = format.parse(date_string);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static String formatDay(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static Date parseDateTime(String date_string) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return format.parse(date_string);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a yyyy-MM-dd HH:mm:ss string and returns only its date part with a trailing space;
     * when parsing fails, -1 is formatted, which is one millisecond before the epoch in the local
     * zone.
     */
    public static String formatDateFromString(String date_string) {
        long timeMillis = parseMillis(date_string);
        return formatDateSpace(timeMillis);
    }

    public static long parseMillis(String date_string) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // -1 stays the result when parsing fails.
        long timeMillis = -1;
        try {
            timeMillis = sf.parse(date_string).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timeMillis;
    }
}
