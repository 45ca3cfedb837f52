/*
 * Collects a listener, a start date and a max date on a Builder; show() copies them into a new
 * PickerDialogFragment and shows it under TAG. The fragment builds its dialog in code, with a
 * DatePicker over a 24-hour TimePicker in a scrolling column, both set from the start date or the
 * current time. OK rebuilds a Date from the two pickers in the default time zone and checks it
 * against the max date. Each button and Back reaches the listener as either onDateTimeSet or
 * onDateTimeCancel.
 */
package com.renvovo.ui.customdatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog with a date picker over a 24-hour time picker. OK reports the combined date and time
 * to the listener unless it is after the max date, which counts as a cancel; Cancel and Back
 * report a cancel. Build it with the Builder and call show().
 */
public class SlideDateTimePicker {

    private static final String TAG = "SlideDateTimePicker";

    private final FragmentManager mbrFragmentManager;
    /**
     * Set only through the Builder and read at each show(), so a later Builder call changes what
     * the next show() passes on.
     */
    private SlideDateTimeListener mbrListener;
    private Date mbrInitialDate;
    private Date mbrMaxDate;

    private SlideDateTimePicker(FragmentManager fragmentManager) {
        mbrFragmentManager = fragmentManager;
    }

    public void show() {
        // A new fragment is made for each call, and the current values are copied into it at this
        // moment.
        PickerDialogFragment fragment = new PickerDialogFragment();
        fragment.mbrListener = mbrListener;
        fragment.mbrInitialDate = mbrInitialDate;
        fragment.mbrMaxDate = mbrMaxDate;
        // DialogFragment.show commits a fragment transaction, which throws if the host has already
        // saved its state.
        fragment.show(mbrFragmentManager, TAG);
    }

    /**
     * Each setter writes straight into the one picker made in the constructor, and build() returns
     * that same instance.
     */
    public static class Builder {
        private final SlideDateTimePicker mbrPicker;

        public Builder(FragmentManager fragmentManager) {
            mbrPicker = new SlideDateTimePicker(fragmentManager);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            mbrPicker.mbrListener = listener;
            return this;
        }

        /**
         * The date and time the pickers start at; now if not set.
         */
        public Builder setInitialDate(Date initialDate) {
            mbrPicker.mbrInitialDate = initialDate;
            return this;
        }

        /**
         * The latest date and time that may be chosen; no limit if not set.
         */
        public Builder setMaxDate(Date maxDate) {
            mbrPicker.mbrMaxDate = maxDate;
            return this;
        }

        public SlideDateTimePicker build() {
            return mbrPicker;
        }
    }

    /**
     * The listener and dates are set by show() and are not saved with the fragment's state.
     */
    public static class PickerDialogFragment extends DialogFragment {
        private SlideDateTimeListener mbrListener;
        private Date mbrInitialDate;
        private Date mbrMaxDate;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            // Starts from now in the default time zone; an initial date, if given, replaces it.
            Calendar calendar = Calendar.getInstance();
            if (mbrInitialDate != null) {
                calendar.setTime(mbrInitialDate);
            }
            final DatePicker datePicker = new DatePicker(context);
            // Calendar.MONTH is zero-based, as DatePicker expects, so the month needs no
            // adjustment.
            datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            if (mbrMaxDate != null) {
                // This limits only the date the picker allows; the hour and minute are checked on
                // OK.
                datePicker.setMaxDate(mbrMaxDate.getTime());
            }
            final TimePicker timePicker = new TimePicker(context);
            timePicker.setIs24HourView(true);
            // HOUR_OF_DAY runs from 0 to 23 and fits the 24-hour view; for example, 9:05 PM sets
            // hour 21 and minute 5.
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(datePicker);
            layout.addView(timePicker);
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(layout);

            return new AlertDialog.Builder(context)
                    .setView(scrollView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Calendar chosen = Calendar.getInstance();
                            // clear() zeroes every field first, so seconds and milliseconds are 0
                            // and the Date is exactly the minute chosen.
                            chosen.clear();
                            chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                    timePicker.getHour(), timePicker.getMinute());
                            Date date = chosen.getTime();
                            // after() is strict, so a time equal to the max date is accepted: with
                            // a max of 14:30 on the same day, 14:30 is reported and 14:31 cancels.
                            if (mbrMaxDate != null && date.after(mbrMaxDate)) {
                                mbrListener.onDateTimeCancel();
                            } else {
                                mbrListener.onDateTimeSet(date);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mbrListener.onDateTimeCancel();
                        }
                    })
                    .create();
        }

        /**
         * Runs when the dialog is cancelled, as by Back. The Cancel button dismisses rather than
         * cancels, so it does not also reach here and report a second cancel.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            mbrListener.onDateTimeCancel();
        }
    }
}
