/*
 * Stand-in for the DatePicker library (not served): the days of one month in rows of a week,
 * today marked; in SINGLE mode a tap on a day reports it as "y-m-d". Festivals, holidays and
 * deferred days are not drawn.
 */
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;

import java.util.Calendar;

public class DatePicker extends LinearLayout {
    private int mYear;
    private int mMonth;
    private boolean mTodayDisplay;
    private DPMode mMode;
    private OnDatePickedListener mListener;

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
    }

    /** month is 1 to 12. */
    public void setDate(int year, int month) {
        mYear = year;
        mMonth = month;
        build();
    }

    public void setFestivalDisplay(boolean display) {
    }

    public void setTodayDisplay(boolean display) {
        mTodayDisplay = display;
        build();
    }

    public void setHolidayDisplay(boolean display) {
    }

    public void setDeferredDisplay(boolean display) {
    }

    public void setMode(DPMode mode) {
        mMode = mode;
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        // Keeps the listener whatever the mode; the library throws a RuntimeException here unless
        // setMode(DPMode.SINGLE) was called first.
        mListener = listener;
    }

    /**
     * Builds just the month given to setDate, with no way to move to another month, where the
     * library lets the user slide between months.
     */
    private void build() {
        removeAllViews();
        if (mMonth == 0) {
            return;
        }
        TextView title = new TextView(getContext());
        title.setText(mYear + "-" + mMonth);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        addView(title);
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(mYear, mMonth - 1, 1);
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == mYear && today.get(Calendar.MONTH) == mMonth - 1;
        LinearLayout week = null;
        for (int cell = 0; cell < (offset + days + 6) / 7 * 7; cell++) {
            if (cell % 7 == 0) {
                week = new LinearLayout(getContext());
                addView(week);
            }
            TextView dayView = new TextView(getContext());
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(0, 16, 0, 16);
            dayView.setTextColor(Color.BLACK);
            week.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            final int day = cell - offset + 1;
            if (day < 1 || day > days) {
                continue;
            }
            dayView.setText(String.valueOf(day));
            if (mTodayDisplay && thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
                dayView.setBackgroundColor(Color.rgb(0x19, 0x76, 0xD2));
                dayView.setTextColor(Color.WHITE);
            }
            dayView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMode == DPMode.SINGLE && mListener != null) {
                        mListener.onDatePicked(mYear + "-" + mMonth + "-" + day);
                    }
                }
            });
        }
    }
}
