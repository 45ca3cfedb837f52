package com.renvovo.ui.customdatetimepicker;

import java.util.Date;

/**
 * Result callback of SlideDateTimePicker.
 */
public abstract class SlideDateTimeListener {

    /**
     * Called with the chosen date and time (seconds zero) when the user confirms.
     */
    public abstract void onDateTimeSet(Date date);

    /**
     * Called when the picker is cancelled or the chosen time is after the max date.
     */
    public void onDateTimeCancel() {
    }
}
