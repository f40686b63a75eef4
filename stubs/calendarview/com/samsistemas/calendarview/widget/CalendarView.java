/*
 * Stand-in for the CalendarView of com.samsistemas.calendarview, a library that no registry serves:
 * a month grid with back and next buttons, holding only the members that CalendarFragment calls.
 */
package com.samsistemas.calendarview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Rebuilds the title and a grid of one weekday-name row plus six week rows from mMonth each time
 * refreshCalendar runs, so the first-day, overflow and current-day setters show only after the
 * next refresh. The back and next buttons call refreshCalendar and then notify the month listener,
 * while a day cell stores the selected day, calls refreshCalendar and then notifies the date
 * listener.
 */
public class CalendarView extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(@NonNull Date selectedDate);
    }

    public interface OnMonthChangedListener {
        void onMonthChanged(@NonNull Date monthDate);
    }

    private static final int HEADER_COLOUR = Color.rgb(0x8B, 0x1A, 0x1A);
    private static final int TODAY_COLOUR = Color.rgb(0xF2, 0xC1, 0x4E);

    private final Button mBackButton;
    private final Button mNextButton;
    private final TextView mTitle;
    private final LinearLayout mGrid;
    private Calendar mMonth = Calendar.getInstance();
    private Date mCurrentDay = new Date();
    private Date mSelectedDay;
    private int mFirstDayOfWeek = Calendar.SUNDAY;
    private boolean mOverflowDateVisible = true;
    private OnDateSelectedListener mOnDateSelectedListener;
    private OnMonthChangedListener mOnMonthChangedListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        header.setBackgroundColor(HEADER_COLOUR);
        header.setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = headerButton("<", -1);
        mNextButton = headerButton(">", 1);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setGravity(Gravity.CENTER);
        header.addView(mBackButton);
        header.addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(mNextButton);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mGrid = new LinearLayout(context);
        mGrid.setOrientation(VERTICAL);
        addView(mGrid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        refreshCalendar(mMonth);
    }

    private Button headerButton(String label, final int months) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar month = (Calendar) mMonth.clone();
                month.add(Calendar.MONTH, months);
                refreshCalendar(month);
                if (mOnMonthChangedListener != null) {
                    mOnMonthChangedListener.onMonthChanged(mMonth.getTime());
                }
            }
        });
        return button;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        mFirstDayOfWeek = firstDayOfWeek;
    }

    public void setIsOverflowDateVisible(boolean visible) {
        mOverflowDateVisible = visible;
    }

    public void setCurrentDay(Date currentDay) {
        mCurrentDay = currentDay;
    }

    public void setBackButtonColor(int colorRes) {
        mBackButton.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setNextButtonColor(int colorRes) {
        mNextButton.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mOnDateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        mOnMonthChangedListener = listener;
    }

    /**
     * Shows the month of the given calendar: a row of weekday names, then six weeks of days.
     */
    public void refreshCalendar(Calendar month) {
        mMonth = (Calendar) month.clone();
        mMonth.set(Calendar.DAY_OF_MONTH, 1);
        mMonth.set(Calendar.HOUR_OF_DAY, 0);
        mMonth.set(Calendar.MINUTE, 0);
        mMonth.set(Calendar.SECOND, 0);
        mMonth.set(Calendar.MILLISECOND, 0);
        mTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(mMonth.getTime()));
        mGrid.removeAllViews();

        Calendar day = (Calendar) mMonth.clone();
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - mFirstDayOfWeek + 7) % 7));
        SimpleDateFormat weekdayName = new SimpleDateFormat("EEE", Locale.getDefault());
        LinearLayout names = newRow();
        for (int i = 0; i < 7; i++) {
            Calendar name = (Calendar) day.clone();
            name.add(Calendar.DAY_OF_MONTH, i);
            names.addView(newCell(weekdayName.format(name.getTime())), cellParams());
        }
        for (int week = 0; week < 6; week++) {
            LinearLayout row = newRow();
            for (int i = 0; i < 7; i++) {
                row.addView(dayCell((Calendar) day.clone()), cellParams());
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    private TextView dayCell(final Calendar day) {
        TextView cell = newCell("");
        boolean inMonth = day.get(Calendar.MONTH) == mMonth.get(Calendar.MONTH);
        if (!inMonth && !mOverflowDateVisible) {
            return cell;
        }
        cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        cell.setTextColor(inMonth ? Color.BLACK : Color.GRAY);
        if (sameDay(day.getTime(), mSelectedDay)) {
            cell.setBackgroundColor(HEADER_COLOUR);
            cell.setTextColor(Color.WHITE);
        } else if (sameDay(day.getTime(), mCurrentDay)) {
            cell.setBackgroundColor(TODAY_COLOUR);
            cell.setTypeface(null, Typeface.BOLD);
        }
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedDay = day.getTime();
                refreshCalendar(day);
                if (mOnDateSelectedListener != null) {
                    mOnDateSelectedListener.onDateSelected(mSelectedDay);
                }
            }
        });
        return cell;
    }

    private static boolean sameDay(Date a, Date b) {
        if (b == null) {
            return false;
        }
        SimpleDateFormat key = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        return key.format(a).equals(key.format(b));
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        mGrid.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 12, 0, 12);
        return cell;
    }

    private static LayoutParams cellParams() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
    }
}
