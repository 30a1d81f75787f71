package biz.bramezo.newsocietyadmin.utils;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker the meeting and fire-drill forms open.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }

}
