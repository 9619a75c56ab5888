/*
 * Turns one Gregorian date into a Persian year, month and day through ICU's Persian calendar and
 * keeps them for the getters. Call gregorianToPersian first, since until then every getter returns
 * 0.
 */
package com.lansavel.smartee.Adapter;

import android.icu.util.Calendar;
import android.icu.util.GregorianCalendar;
import android.icu.util.ULocale;

/**
 * Converts a Gregorian date into the Persian (Jalali) calendar. Months are counted from 0, as
 * java.util.Calendar counts them, both in and out; days from 1.
 */
public class DateConverter {

    private int year;
    private int month;
    private int day;

    public void gregorianToPersian(int year, int month, int day) {
        Calendar persian = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        // Example: (2024, 7, 1), which is 1 August 2024, gives year 1403, month 4 (the fifth
        // month) and day 11.
        persian.setTime(new GregorianCalendar(year, month, day).getTime());
        this.year = persian.get(Calendar.YEAR);
        this.month = persian.get(Calendar.MONTH);
        this.day = persian.get(Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
