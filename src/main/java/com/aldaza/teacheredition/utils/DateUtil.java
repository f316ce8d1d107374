/*
 * Converts between Date values and text in the "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd" forms, and
 * rewrites date-only strings with other separators. It also checks whether a timestamp falls in
 * the current school year, and builds relative labels: a time for today, a weekday for this week.
 * Each method makes its own SimpleDateFormat with the default locale and time zone, so calls share
 * no formatter. getDate and getSchoolYear try the full pattern first, then the date-only one.
 * Parse failures are printed and give an empty string, null, -1 or the unchanged input, depending
 * on the method.
 */
package com.aldaza.teacheredition.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String getCurrentDateTimeString() {
        Date today = new Date();
        return getDateTimeString(today);
    }

    public static String getDateTimeString(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return df.format(date);
    }

    public static String getCurrentDateString() {
        Date today = new Date();
        return getDateString(today);
    }

    public static String getDateString(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // A null date formats as today instead of throwing.
        return df.format(date != null ? date : new Date());
    }

    /**
     * 日期"-"转成"/"
     *
     * @param fullDateStr String
     * @return String
     */
    public static String getSlashDateString(String fullDateStr) {

        String dateFormatterString = "";
        // DateFormat.parse(String) may stop before the end of the text, so a full "yyyy-MM-dd
        // HH:mm:ss" input also parses and its time is dropped; text that fails to parse gives an
        // empty string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        try {
            Date date = sdf.parse(fullDateStr);

            dateFormatterString = sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormatterString;
    }

    /**
     * 日期"-"转成"."
     */
    public static String getDotDateString(String fullDateStr) {

        String dateFormatterString = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Same parsing rules as getSlashDateString; only the output separator differs.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
        try {
            Date date = sdf.parse(fullDateStr);

            dateFormatterString = sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateFormatterString;
    }

    /**
     * 日期"-"转成"年月日"
     *
     * @param fullDateStr String
     * @return String
     */
    public static String getChineseDateString(String fullDateStr) {

        String dateFormatterString = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        try {
            Date date = sdf.parse(fullDateStr);

            dateFormatterString = sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormatterString;
    }

    public static Date getDate(String dateString) {
        Date date = null;
        // Null or empty input returns null without parsing; if neither pattern matches, the result
        // is null too.
        if (dateString != null && !dateString.equals("")) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                date = formatter.parse(dateString);
            } catch (ParseException p) {
                // Fallback for date-only strings, which fail the full pattern because the time
                // part is missing.
                formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    date = formatter.parse(dateString);
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            }
        }

        return date;
    }

    public static Date getSimpleDate(Date date) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String dateStr = dateFormat.format(date);
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, giving local
            // midnight of the same day; if the parse fails, the original date is returned.
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static boolean isCurrentSchoolYear(String lastModified) {

        // Empty or unparseable text gives -1, which never equals the school year of the current
        // date, so the result is false.
        return getSchoolYear(lastModified) == getSchoolYear(new Date());
    }

    private static int getSchoolYear(String lastModified) {

        if (!TextUtils.isEmpty(lastModified)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                Date date = simpleDateFormat.parse(lastModified);
                if (date != null) {
                    return getSchoolYear(date);
                }
            } catch (ParseException e) {
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    Date date = simpleDateFormat.parse(lastModified);
                    if (date != null) {
                        return getSchoolYear(date);
                    }
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        return -1;
    }

    private static int getSchoolYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so month 7 is August. Example: a March date in year Y
        // returns Y - 1, and a September date returns Y.
        calendar.set(currentYear, 7, 1, 0, 0, 0);
        if (date.before(calendar.getTime())) //8月1日之前属于上一学年
            return currentYear - 1;
        else {
            return currentYear;
        }
    }

    /**
     * 跟当前时间对比，如果是今天显示时间如09:30，如果是本周，显示周几和时间，如果是今年显示07-01 09:30，如果是往年显示2017-07-02
     */
    @SuppressLint("DefaultLocale")
    public static String getRelativeTime(String dateString) {
        if (!TextUtils.isEmpty(dateString)) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date parseDate = simpleDateFormat.parse(dateString);
                // The time is the first five characters after the space, so a today value ending
                // in "09:30:15" gives "09:30". A missing or short time part throws, and the catch
                // returns an empty string.
                String[] split = dateString.split(" ");
                String timePart = split[1];
                String substring = timePart.substring(0, 5);
                if(isToday(dateString)){
                    return substring;
                }else {
                    return timeByWeek(parseDate,true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    private static boolean isToday(String dateString) {
        if (!TextUtils.isEmpty(dateString)) {
            Date date = new Date();
            String currentDate = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(date);
            String[] strings = dateString.split(" ");
            // Compares only the text before the first space with today's yyyy-MM-dd string, so the
            // input needs zero-padded fields to match.
            return strings[0].equals(currentDate);
        }
        return false;
    }

    /**
     * Parses like getRelativeTime but never returns a bare time: a timestamp from today falls into
     * the current-week branch and gives only the weekday name.
     */
    @SuppressLint("DefaultLocale")
    public static String getRelativeDate(String dateString) {
        if (!TextUtils.isEmpty(dateString)) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date parseDate = simpleDateFormat.parse(dateString);
                return timeByWeek(parseDate, false);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * 如果是当前周，显示周几，如果是本年显示月日，如果是往年显示年月日
     */
    private static String timeByWeek(Date parseDate, boolean isDetail) {
        if (parseDate == null) return "";
        Calendar cal = Calendar.getInstance();
        Calendar parseCal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);//Calendar.SUNDAY-周日，Calendar.MONDAY-周一
        parseCal.setFirstDayOfWeek(Calendar.MONDAY);
        Date date = new Date();
        cal.setTime(date);
        parseCal.setTime(parseDate);
        if (cal.get(Calendar.YEAR) == parseCal.get(Calendar.YEAR)) {
            // Late December days can carry WEEK_OF_YEAR 1, the same number as early January, so
            // the 604,800,000 ms (7 day) bound keeps them out of this week. Because the difference
            // is absolute, future timestamps within this week count as well.
            if (cal.get(Calendar.WEEK_OF_YEAR) == parseCal.get(Calendar.WEEK_OF_YEAR) && Math.abs(date.getTime() - parseDate.getTime()) < 7 * 24 * 3600 * 1000L) {
                if (isDetail) {
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    String substring = format.format(parseDate);
                    String week = getWeekText(parseCal.get(Calendar.DAY_OF_WEEK));
                    // The weekday label is joined to HH:mm with no space; a Wednesday at 14:05
                    // gives 周三14:05.
                    return week + "" + substring;
                } else return getWeekText(parseCal.get(Calendar.DAY_OF_WEEK));
            } else {
                // Detail mode gives numeric month-day plus time; otherwise month and day with
                // Chinese unit characters and no time.
                String formatterStr = !isDetail ? "MM月dd日" : "MM-dd HH:mm";
                SimpleDateFormat dateFormat = new SimpleDateFormat(formatterStr, Locale.getDefault());
                return dateFormat.format(parseDate);
            }
        } else {
            String formatter = !isDetail ? "yyyy年MM月dd日" : "yyyy-MM-dd";
            return new SimpleDateFormat(formatter, Locale.getDefault()).format(parseDate);
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values, 1 for Sunday through 7 for Saturday, to labels; any other
     * value gives an empty string.
     */
    private static String getWeekText(int dayOfWeek) {
        switch (dayOfWeek) {
            case 1:
                return "周日";
            case 2:
                return "周一";
            case 3:
                return "周二";
            case 4:
                return "周三";
            case 5:
                return "周四";
            case 6:
                return "周五";
            case 7:
                return "周六";
            default:
                return "";
        }
    }

}
