/*
 * Turns a Gregorian Calendar day into a date of the arithmetic Hijri calendar. toHijri shifts a
 * copy of the day, converts it to a Julian day number and counts days from the Hijri epoch. It
 * then removes whole 30-year cycles, whole years and whole months in turn. The two public methods
 * format the same {year, month, day} result.
 */
package com.landania.shiacompanion.util;

import java.util.Calendar;

/**
 * The arithmetic (tabular) Hijri calendar: civil epoch 1 Muharram 1 AH = 16 July 622 Julian
 * (JDN 1948440), 30-year cycles with leap years 2, 5, 7, 10, 13, 16, 18, 21, 24, 26 and 29. It can
 * be a day off the observed calendar, which the stored adjustment makes up for.
 */
public class HijriDateUtils {

    private static final int EPOCH_JDN = 1948440;

    private static final String[] MONTHS = {"Muharram", "Safar", "Rabi al-Awwal", "Rabi al-Thani",
            "Jumada al-Awwal", "Jumada al-Thani", "Rajab", "Shaban", "Ramadan", "Shawwal",
            "Dhu al-Qadah", "Dhu al-Hijjah"};

    /**
     * The Hijri date of c moved by dayOffset days, e.g. "15 Ramadan 1446". c is not changed.
     */
    public static String getHijriDate(Calendar c, int dayOffset) {
        int[] date = toHijri(c, dayOffset);
        return date[2] + " " + MONTHS[date[1] - 1] + " " + date[0];
    }

    /**
     * The same day as "day-month", the form of the date field in events.json ("10-1" is 10
     * Muharram).
     */
    public static String getHijriDateKey(Calendar c, int dayOffset) {
        int[] date = toHijri(c, dayOffset);
        return date[2] + "-" + date[1];
    }

    /**
     * Returns {year, month (1-12), day}.
     */
    private static int[] toHijri(Calendar c, int dayOffset) {
        Calendar day = (Calendar) c.clone();
        day.add(Calendar.DAY_OF_MONTH, dayOffset);
        int days = julianDayNumber(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH)) - EPOCH_JDN;

        // 10631 days in each 30-year cycle
        int year = 30 * Math.floorDiv(days, 10631) + 1;
        // floorMod keeps the remainder in 0..10630 even for days before the epoch. Example: days 0
        // is year 1, month 1, day 1, "1 Muharram 1".
        days = Math.floorMod(days, 10631);
        while (days >= yearLength(year)) {
            days -= yearLength(year);
            year++;
        }
        // Odd months have 30 days, even months 29, and Dhu al-Hijjah 30 in a leap year.
        int month = 1;
        // Example: days 59 passes Muharram's 30 and Safar's 29 and lands on month 3, day 1. The
        // month < 12 bound leaves a leap year's 355th day in Dhu al-Hijjah as day 30.
        while (month < 12 && days >= (month % 2 == 1 ? 30 : 29)) {
            days -= month % 2 == 1 ? 30 : 29;
            month++;
        }
        return new int[]{year, month, days + 1};
    }

    private static int yearLength(int year) {
        // Example: year 2 gives 36 % 30 = 6, below 11, so 355 days; year 1 gives 25, so 354.
        return (14 + 11 * year) % 30 < 11 ? 355 : 354;
    }

    /**
     * The Julian day number of a proleptic Gregorian date.
     */
    private static int julianDayNumber(int year, int month, int day) {
        // a is 1 for January and February, which counts them as months 11 and 12 of the previous
        // year so the leap day comes last. Example: 1 January 2000 gives JDN 2451545.
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }
}
