// Stand-in for the PersianDatePicker library (not served by the registry): only what this app calls.
package ir.hamsaa.persiandatepicker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.util.Calendar;

/**
 * Shows a plain DatePickerDialog. Its positive button hands the picked day to the listener as
 * a PersianCalendar; onDisimised is called whenever the dialog closes.
 */
public class PersianDatePickerDialog {
    private final Context context;
    private String positiveText;
    private String negativeText;
    private Integer actionTextColor;
    private PersianCalendar initDate = new PersianCalendar();
    private Listener listener;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positiveText = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        negativeText = text;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    public PersianDatePickerDialog setInitDate(PersianCalendar date) {
        initDate = date;
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows Android's Gregorian picker rather than the library's Persian calendar; the picked
     * Gregorian day becomes Persian only when PersianCalendar is read. The library's other
     * options, such as year limits and typeface, are absent.
     */
    public void show() {
        Calendar init = Calendar.getInstance();
        init.setTime(initDate.getTime());
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            PersianCalendar picked = new PersianCalendar();
            picked.set(year, month, day);
            if (listener != null) {
                listener.onDateSelected(picked);
            }
        }, init.get(Calendar.YEAR), init.get(Calendar.MONTH), init.get(Calendar.DAY_OF_MONTH));
        // DatePickerDialog is its own click listener: positive reports the date, negative cancels.
        if (positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, dialog);
        }
        if (negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, dialog);
        }
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDisimised();
            }
        });
        dialog.show();
        if (actionTextColor != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(actionTextColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(actionTextColor);
        }
    }
}
