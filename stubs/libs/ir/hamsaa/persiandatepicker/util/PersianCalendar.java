// Stand-in for the PersianDatePicker library (not served by the registry): only what this app calls.
package ir.hamsaa.persiandatepicker.util;

import android.icu.util.ULocale;

import java.util.Calendar;
import java.util.Date;

/** A day, set as a Gregorian date and read as a Persian (Jalali) one; the conversion is ICU's. Starts as today. */
public class PersianCalendar {
    /**
     * Unlike the library's PersianCalendar, which extends GregorianCalendar, only these methods
     * exist; android.icu needs API 24 or later.
     */
    private final Calendar gregorian = Calendar.getInstance();

    /** The Gregorian date, month 0-based as in java.util.Calendar. */
    public void set(int year, int month, int day) {
        gregorian.clear();
        gregorian.set(year, month, day);
    }

    public Date getTime() {
        return gregorian.getTime();
    }

    public int getPersianYear() {
        return persian().get(android.icu.util.Calendar.YEAR);
    }

    /** 1 to 12. */
    public int getPersianMonth() {
        return persian().get(android.icu.util.Calendar.MONTH) + 1;
    }

    public int getPersianDay() {
        return persian().get(android.icu.util.Calendar.DAY_OF_MONTH);
    }

    private android.icu.util.Calendar persian() {
        android.icu.util.Calendar calendar = android.icu.util.Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        calendar.setTime(gregorian.getTime());
        return calendar;
    }
}
