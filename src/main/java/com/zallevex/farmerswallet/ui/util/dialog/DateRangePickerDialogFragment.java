/*
 * Builds the dialog from two date pickers stacked in one scrolling column and reports the chosen
 * range when OK is pressed. newInstance stores the bounds and the listener in fields, addPicker
 * applies those bounds to each picker, and startOfDay turns a picker's day into a Date. Cancel or
 * dismissing the dialog reports nothing.
 */
package com.zallevex.farmerswallet.ui.util.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user pick a first and a last day between a minimum and a maximum date. The listener gets
 * the start of the first day and the start of the day after the last one.
 */
public class DateRangePickerDialogFragment extends DialogFragment {

    public interface DateRangeListener {
        void onDateRangeSelected(Date start, Date end);
    }

    private long mMinDate;
    private long mMaxDate;
    private DateRangeListener mListener;

    /**
     * minDate and maxDate are epoch milliseconds, passed straight to DatePicker.setMinDate and
     * setMaxDate for both pickers.
     */
    public static DateRangePickerDialogFragment newInstance(long minDate, long maxDate, DateRangeListener listener) {
        DateRangePickerDialogFragment fragment = new DateRangePickerDialogFragment();
        fragment.mMinDate = minDate;
        fragment.mMaxDate = maxDate;
        fragment.mListener = listener;
        return fragment;
    }

    /**
     * Adds the label before the picker so each label sits above its picker in the vertical layout;
     * the padding values are pixels.
     */
    private DatePicker addPicker(LinearLayout layout, String label, ContextThemeWrapper context) {
        TextView textView = new TextView(context);
        textView.setText(label);
        textView.setPadding(30, 20, 30, 0);
        layout.addView(textView);
        DatePicker picker = new DatePicker(context);
        picker.setMinDate(mMinDate);
        picker.setMaxDate(mMaxDate);
        // Hides the calendar part so only the day, month and year spinners remain.
        picker.setCalendarViewShown(false);
        layout.addView(picker);
        return picker;
    }

    private static Date startOfDay(DatePicker picker, int plusDays) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the hour, minute, second and millisecond, so the result is midnight in
        // the default time zone. add() then rolls over months and years, so the last day of a
        // month plus one becomes the first of the next month.
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        calendar.add(Calendar.DATE, plusDays);
        return calendar.getTime();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper context = new ContextThemeWrapper(requireContext(), android.R.style.Theme_Holo_Light_Dialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker startPicker = addPicker(layout, "From", context);
        final DatePicker endPicker = addPicker(layout, "To", context);
        // The two pickers sit in a ScrollView so both stay reachable when they are taller than the
        // dialog.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);

        return new AlertDialog.Builder(requireContext())
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onDateRangeSelected(startOfDay(startPicker, 0), startOfDay(endPicker, 1));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
