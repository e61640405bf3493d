/*
 * Shows a time picker preset to the current time and, once the user picks a time, appends that
 * time as "HH:mm:00" directly to a date string given at construction, then hands the result to the
 * hosting activity. The integer "type" from the fragment arguments chooses which activity class
 * the host is cast to and which of its setters receive the value. The date is kept across
 * recreation through the saved instance state. onTimeSet stores the hour and minute before any
 * call to getTime, which formats them.
 */
package com.teltalia.circle.ballgamecircle.ui.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.teltalia.circle.ballgamecircle.ui.coachplatform.CoachPlatformCreateActivity;
import com.teltalia.circle.ballgamecircle.ui.invitation.CityInvitationCreateActivity;
import com.teltalia.circle.ballgamecircle.ui.sports.LiveSportsCreateActivity;
import com.teltalia.circle.ballgamecircle.util.DateUtils;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public class TimePickerFragment extends DialogFragment
                                implements TimePickerDialog.OnTimeSetListener {
    private TpDialog tpDialog;
    private String date;
    /**
     * Values 1 to 5 are handled in onTimeSet; any other value leaves the picked time unused.
     */
    int type;
    private int hourOfDay;
    private int minute;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment must be given an arguments bundle before it is shown, since getArguments()
        // is dereferenced here.
        type = getArguments().getInt("type");
        // After recreation the framework uses the no-argument constructor, so date is only
        // non-null again if it is restored here.
        if (savedInstanceState != null) {
            date = savedInstanceState.getString("date");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onActivityCreated so a rotation keeps the date passed to the
        // constructor.
        outState.putString("date", date);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it

        tpDialog = new TpDialog(getActivity(), this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
        return tpDialog;
    }
    /**
     * Passes the dialog's own settings straight through; the only change is to onStop.
     */
    class TpDialog extends TimePickerDialog {
        public TpDialog(Context context, OnTimeSetListener callBack,
                        int hourOfDay, int minute, boolean is24HourView) {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }

        // The superclass onStop is only called on API 20 and above
        @Override
        protected void onStop() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            {
                super.onStop();
            }
        }


    }

    /**
     * Needed by the framework to recreate the fragment; date is then null until restored from
     * saved state.
     */
    public TimePickerFragment() {
    }

    @SuppressLint("ValidFragment")
    public TimePickerFragment(String date) {
        this.date = date;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // These fields must be set first, because every getTime call below reads them.
        this.hourOfDay = hourOfDay;
        this.minute = minute;
        switch (type){
            case 1:
                CityInvitationCreateActivity activity=(CityInvitationCreateActivity) getActivity();
                activity.setDate(date + getTime());
                // The time value is the combined date-time plus a space and the weekday that
                // DateUtils derives by parsing the combined string.
                activity.setTime(date+getTime()+" "+DateUtils.DateToWeek(DateUtils.strToDate(date+getTime())));
                break;
            case 2:
                LiveSportsCreateActivity liveSportsCreateActivity=(LiveSportsCreateActivity)getActivity();
                liveSportsCreateActivity.setDate(date + getTime());
                liveSportsCreateActivity.setTime(date+getTime()+" "+DateUtils.DateToWeek(DateUtils.strToDate(date+getTime())));
                break;
            case 3:
                // Type 3 fills the end fields of the same live sports screen that type 2 fills the
                // start fields of.
                LiveSportsCreateActivity createActivity=(LiveSportsCreateActivity)getActivity();
                createActivity.setEndDate(date + getTime());
                createActivity.setEndTime(date+getTime()+" "+DateUtils.DateToWeek(DateUtils.strToDate(date+getTime())));
                break;
            case 4:
                CoachPlatformCreateActivity platformActivity=(CoachPlatformCreateActivity) getActivity();
                platformActivity.setDate(date + getTime());
                platformActivity.setTime(date+getTime()+" "+DateUtils.DateToWeek(DateUtils.strToDate(date+getTime())));
                break;
            case 5:
                // Type 5 fills the end fields, matching type 4's start fields on the coach
                // platform screen.
                CoachPlatformCreateActivity coachCreateActivity=(CoachPlatformCreateActivity) getActivity();
                coachCreateActivity.setEndDate(date + getTime());
                coachCreateActivity.setEndTime(date+getTime()+" "+DateUtils.DateToWeek(DateUtils.strToDate(date+getTime())));
                break;
        }

    }

    /**
     * Pads each field to two digits and fixes seconds at zero, so hour 9, minute 5 gives
     * "09:05:00" and hour 14, minute 30 gives "14:30:00".
     */
    public String getTime() {
        String time = null;
        // An int always converts to at least one character, so this test holds and the result is
        // never null.
        if(!TextUtils.isEmpty(""+hourOfDay) && !TextUtils.isEmpty(""+minute))
        {
            String hourText = ""+hourOfDay;
            String minuteText = ""+minute;
            if((""+hourOfDay).length() == 1)
            {
                hourText = "0"+hourOfDay;
            }
            if((""+minute).length()==1)
            {
                minuteText = "0"+minute;
            }
            time = hourText+":"+minuteText+":"+"00";
        }
        return time;
    }
}
