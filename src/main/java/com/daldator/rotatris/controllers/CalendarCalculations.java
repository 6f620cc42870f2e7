/*
 * Static helpers for local-time date work on Calendar.getInstance(): converting epoch milliseconds
 * to a Calendar, comparing calendar days, measuring time until a moment, and formatting a
 * millisecond duration as hours, minutes and seconds.
 */
package com.daldator.rotatris.controllers;

import java.util.Calendar;

public final class CalendarCalculations {

    /**
     * Milliseconds in 24 hours, 86400000, held as a long so the divisions below stay in long
     * arithmetic.
     */
    private static final long DAY = (long) (24 * 60 * 60 * 1000);

    public static Calendar fromTimestamp(long timestamp) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(timestamp);
        return date;
    }

    /**
     * Counts whole 24-hour periods elapsed, truncated: a date 36 hours ago gives 1, and a future
     * date gives zero or a negative count.
     */
    private static int getDaysAgo(long date) {
        long delta = System.currentTimeMillis() - date;
        return (int) (delta / DAY);
    }

    /**
     * Example: 3725000 ms gives 3725 s, which is 1 hour with 125 s left, then 2 minutes with 5 s
     * left, so the result is 01:02:05; negative input returns all zeros.
     */
    public static String getHourMinSecString(long time) {
        if (time < 0) {
            return "00:00:00";
        }
        long sec = time / 1000L;
        long hours = sec / 3600L;
        sec -= hours * 3600L;
        long min = sec / 60L;
        sec -= min * 60L;
        String hourString = String.valueOf(hours);
        String minString = String.valueOf(min);
        String secString = String.valueOf(sec);
        // Hours are padded to two digits only when they have at most two; 100 hours or more stay
        // as they are, for example 100:00:00.
        if (hourString.length() <= 2) {
            hourString = "00".substring(hourString.length()) + hourString;
        }
        minString = "00".substring(minString.length()) + minString;
        secString = "00".substring(secString.length()) + secString;
        return hourString + ":" + minString + ":" + secString;
    }

    /**
     * Returns the start of tomorrow in the default time zone: today's time fields are zeroed, then
     * one day is added.
     */
    private static Calendar getMidnight() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.DAY_OF_MONTH, 1);
        return now;
    }

    public static long getTimeUntil(Calendar date) {
        return date.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
    }

    public static boolean isToday(long date) {
        return sameDay(Calendar.getInstance(), fromTimestamp(date));
    }

    private static boolean isYesterday(long date) {
        Calendar yesterday = Calendar.getInstance();
        // add carries across month and year boundaries, so on 1 January this gives 31 December of
        // the previous year.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return sameDay(yesterday, fromTimestamp(date));
    }

    /**
     * Compares year and day of year, each read in its own calendar's time zone; the time of day is
     * ignored.
     */
    public static boolean sameDay(Calendar date1, Calendar date2) {
        return date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR)
            && date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
    }

}
