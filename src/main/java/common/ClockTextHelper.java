/*
 * Holds one set of formatted time and date strings, shared through a singleton: callers set
 * patterns, call refresh with a Context to format the current instant in the device locale, then
 * read the pieces through the getters. The getters return null until the first refresh.
 */
package common;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the current time into the pieces the clock widgets draw. Each piece has its own
 * SimpleDateFormat pattern; a changed pattern applies from the next refresh.
 */
public class ClockTextHelper {
    static ClockTextHelper instance;

    private String hourPattern = "HH";
    private String minutePattern = "mm";
    private String monthPattern = "MMM";
    private String dayPattern = "dd";
    private String yearPattern = "yyyy";
    private String weekPattern = "EEE";

    /**
     * Results of the last refresh; each keeps its value until the next refresh, even after its
     * pattern changes.
     */
    private String hour, minute, amPm, year, month, day, week;

    public static synchronized ClockTextHelper getInstance() {
        if (instance == null) {
            instance = new ClockTextHelper();
        }
        return instance;
    }

    public void setTimeFormat(String hour, String minute) {
        hourPattern = hour;
        minutePattern = minute;
    }

    public void setDateFormat(String month, String day, String year) {
        monthPattern = month;
        dayPattern = day;
        yearPattern = year;
    }

    public void setWeekFormat(String week) {
        weekPattern = week;
    }

    /**
     * 按当前语言格式化当前时间
     */
    public void refresh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Every piece formats this one Date, so hour and minute cannot come from different moments
        // across a minute boundary.
        Date now = new Date();
        hour = format(hourPattern, locale, now);
        minute = format(minutePattern, locale, now);
        // The AM/PM marker is formatted whatever the hour pattern is, e.g. "PM" at 14:05 in an
        // English locale; callers decide whether to show it.
        amPm = format("a", locale, now);
        year = format(yearPattern, locale, now);
        month = format(monthPattern, locale, now);
        day = format(dayPattern, locale, now);
        week = format(weekPattern, locale, now);
    }

    private static String format(String pattern, Locale locale, Date date) {
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    public String getHour() {
        return hour;
    }

    public String getMinute() {
        return minute;
    }

    public String getAmPm() {
        return amPm;
    }

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getDay() {
        return day;
    }

    public String getWeek() {
        return week;
    }
}
