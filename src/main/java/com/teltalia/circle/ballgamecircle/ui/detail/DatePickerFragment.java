/*
 * Shows a date picker that starts at today and, once a date is set, opens TimePickerFragment with
 * that date as a text prefix and the same type argument. The caller must set arguments holding an
 * int "type" before showing this dialog, because onDateSet reads them.
 */
package com.teltalia.circle.ballgamecircle.ui.detail;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 选择日期，之后由TimePickerFragment选择时间（type与宿主见TimePickerFragment）
 */
public class DatePickerFragment extends DialogFragment
                                implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
        return new DpDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    class DpDialog extends DatePickerDialog {
        public DpDialog(Context context, OnDateSetListener callBack,
                        int year, int monthOfYear, int dayOfMonth) {
            super(context, callBack, year, monthOfYear, dayOfMonth);
        }

        // The superclass onStop is only called on API 20 and above
        @Override
        protected void onStop() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                super.onStop();
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month arrives zero-based, so 1 is added; for example month 2 and day 5 produce "-03-05 "
        // after the year, with a trailing space so the time can be appended.
        String date = String.format(Locale.getDefault(), "%d-%02d-%02d ", year, month + 1, dayOfMonth);
        TimePickerFragment timePicker = new TimePickerFragment(date);
        Bundle bundle = new Bundle();
        // Forwards type unchanged; getArguments must not be null here.
        bundle.putInt("type", getArguments().getInt("type"));
        timePicker.setArguments(bundle);
        timePicker.show(getFragmentManager(), "timePicker");
    }
}
