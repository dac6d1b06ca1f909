/*
 * Formats and parses date-time strings with SimpleDateFormat, building a new formatter on every
 * call so no formatter instance is shared between calls. Parsing helpers print the stack trace and
 * return the input unchanged (or false, for isAfter) when the text does not match the expected
 * pattern. The UTC helpers read timestamps in a fixed "yyyy-MM-dd HH:mm:ss" layout as UTC and
 * render them in the device's default zone, either as a local date-time or as a relative age.
 * Formatters without an explicit zone use the default zone and locale.
 */
package com.ixleto.thunderacc.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {
    /**
     * Shared pattern strings. The getters below read them at call time, so reassigning one changes
     * every later result that uses it.
     */
    public static String FMT_NAME = "yyyy-MM-dd-HH-mm-ss";
    public static String FMT_TIME = "HH:mm";
    public static String FMT_DATE = "dd/MM/yyyy";
    public static String FMT_REVDATE = "MM.dd.yyyy";
    public static String FMT_FULL = "yyyy-MM-dd'T'HH:mm:ss";
    public static String SERVER_FORMAT = "MM/dd/yyyy HH:mm:ss";

    /**
     * Reparses dateString with srcFormat, reformats it with dstFormat and shortens "p.m."/"a.m."
     * to "pm"/"am". On a parse failure the original string comes back.
     */
    public static String convert(String srcFormat, String dstFormat, String dateString){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(srcFormat);
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateString);
            SimpleDateFormat nsdf = new SimpleDateFormat(dstFormat);
            String newFormat = nsdf.format(date);
            return newFormat.replace("p.m.", "pm").replace("a.m.", "am");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateString;
    }

    /**
     * Turns a "yyyy-MM-dd'T'HH:mm:ss" value into "yyyy/MM/dd HH:mm", dropping seconds. No zone
     * shift happens because both formatters use the default zone.
     */
    public static String convertToSimple(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(FMT_FULL);
        try {
            Date localTime = sdf.parse(date);
            String formatDate = "yyyy/MM/dd HH:mm";

            SimpleDateFormat nsdf = new SimpleDateFormat(formatDate);
            String newDate = nsdf.format(localTime);
            return newDate.replace("p.m.", "pm").replace("a.m.", "am");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getDateTimeString() {
        SimpleDateFormat formatter = new SimpleDateFormat(FMT_FULL);
        Date date = new Date(System.currentTimeMillis());
        return formatter.format(date);
    }

    /**
     * Current instant rendered in UTC, in the same layout the two UTC readers below parse.
     */
    public static String getUTCTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    /**
     * Parses date as UTC and renders it as "yyyy/MM/dd HH:mm" in the device zone, returning the
     * input on a parse failure.
     */
    public static String getLocalTimeFromUTC(String date) {
        SimpleDateFormat nsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        nsdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date utcDate = nsdf.parse(date);
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            // A timestamp less than 60,000 ms old is shown as the current time instead of its own
            // value. So is any timestamp later than now, because the difference is then negative.
            if (now.getTime() - utcDate.getTime() < 60*1000) {
                return sdf.format(now);
            } else {
                sdf.setTimeZone(cal.getTimeZone());
                return sdf.format(utcDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Gives a relative age for timestamps under one day old and a local "yyyy/MM/dd" date
     * otherwise.
     */
    public static String getLocalTimeOrDifferenceFromUTC(String date) {
        SimpleDateFormat nsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        nsdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date utcDate = nsdf.parse(date);
            Date now = new Date();
            long diff = now.getTime() - utcDate.getTime();
            // Splits the elapsed milliseconds into whole units: 3,725,000 ms is 5 seconds, 2
            // minutes, 1 hour and 0 days.
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            Calendar cal = Calendar.getInstance();
            // Only the largest nonzero unit is reported, so 3,725,000 ms gives "1 hr. ago" and
            // 125,000 ms gives "2 min. ago".
            if (diffDays == 0) {
                if (diffHours > 0) {
                    return String.format("%d hr. ago", diffHours);
                } else if (diffMinutes > 0) {
                    return String.format("%d min. ago", diffMinutes);
                } else {
                    return String.format("%d sec. ago", diffSeconds);
                }
            } else {
                sdf.setTimeZone(cal.getTimeZone());
                return sdf.format(utcDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Prints the span between two dates to standard output with the same unit split as above and
     * returns nothing.
     */
    public static void getDifference(Date start, Date end) {
        long diff = end.getTime() - start.getTime();

        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);

        System.out.printf("%d days, %d hours, %d minutes, %d seconds%n",
                diffDays, diffHours, diffMinutes, diffSeconds);
    }

    /**
     * Current time in FMT_NAME, whose output uses only digits and hyphens.
     */
    public static String getDateTimeName() {
        SimpleDateFormat formatter = new SimpleDateFormat(FMT_NAME);
        Date date = new Date(System.currentTimeMillis());
        return formatter.format(date);
    }

    public static String getDateString() {
        SimpleDateFormat formatter = new SimpleDateFormat(FMT_DATE);
        Date date = new Date(System.currentTimeMillis());
        return formatter.format(date);
    }

    public static String getDateString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(FMT_DATE);
        return formatter.format(date);
    }

    public static String getRevDateString() {
        SimpleDateFormat formatter = new SimpleDateFormat(FMT_REVDATE);
        Date date = new Date(System.currentTimeMillis());
        return formatter.format(date);
    }

    public static String getRevDateString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(FMT_REVDATE);
        return formatter.format(date);
    }

    public static String getTimeString() {
        SimpleDateFormat formatter = new SimpleDateFormat(FMT_TIME);
        Date date = new Date(System.currentTimeMillis());
        return formatter.format(date);
    }

    public static String getTimeString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(FMT_TIME);
        return formatter.format(date);
    }

    public static String getServerFormatString(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(SERVER_FORMAT);
        return formatter.format(date);
    }

    /**
     * Reformats "yyyy-MM-dd" into "yyyy/MM/dd" without any zone change, and returns unmatched
     * input as is.
     */
    public static String getLocalDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date localTime = sdf.parse(date);
            String formatDate = "yyyy/MM/dd";
            SimpleDateFormat nsdf = new SimpleDateFormat(formatDate);
            String newDate = nsdf.format(localTime);
            return newDate.replace("p.m.", "pm").replace("a.m.", "am");
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * True when x is at or after y, so equal timestamps count. False when either string fails to
     * parse.
     */
    public static boolean isAfter(String x, String y) {
        SimpleDateFormat sdf = new SimpleDateFormat(FMT_FULL);
        try {
            Date dx = sdf.parse(x);
            Date dy = sdf.parse(y);

            return dx.after(dy) || dx.equals(dy);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Epoch milliseconds as a decimal string.
     */
    public static String currentTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }
}
