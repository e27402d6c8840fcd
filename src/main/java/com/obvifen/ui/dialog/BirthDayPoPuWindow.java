package com.obvifen.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvifen.R;
import com.obvifen.utils.ScrollerNumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Bottom pop-up to pick a birthday with three wheels (year, month, day). txt_back and txt_sure go
 * to the caller's listener; getBirthDay gives the picked date as "yyyy-MM-dd".
 */
public class BirthDayPoPuWindow extends PopupWindow {

    /** First year offered; the last one is the current year. */
    private static final int START_YEAR = 1900;
    /** Shown when no valid birthday is given. */
    private static final String DEFAULT_BIRTHDAY = "1970-01-01";

    private Activity activity;
    private ScrollerNumberPicker pickerYear;
    private ScrollerNumberPicker pickerMonth;
    private ScrollerNumberPicker pickerDay;

    public BirthDayPoPuWindow(Activity activity, View.OnClickListener itemsOnClick, String birthDay) {
        super(activity);
        this.activity = activity;
        View view = LayoutInflater.from(activity).inflate(R.layout.popwindow_birth_day, null);
        TextView txtBack = (TextView) view.findViewById(R.id.txt_back);
        TextView txtSure = (TextView) view.findViewById(R.id.txt_sure);
        pickerYear = (ScrollerNumberPicker) view.findViewById(R.id.picker_year);
        pickerMonth = (ScrollerNumberPicker) view.findViewById(R.id.picker_month);
        pickerDay = (ScrollerNumberPicker) view.findViewById(R.id.picker_day);
        txtBack.setOnClickListener(itemsOnClick);
        txtSure.setOnClickListener(itemsOnClick);

        // Missing or bad text has already become the default date here, so the month is 1 to 12
        // and the day is 1 to 31.
        int[] date = parse(birthDay);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        List<String> years = new ArrayList<>();
        for (int y = START_YEAR; y <= thisYear; y++) {
            years.add(String.valueOf(y));
        }
        pickerYear.setData(years);
        // The year is clamped into the list, so one before 1900 picks 1900 and one after this year
        // picks this year. For example, 1985 is index 85.
        pickerYear.setDefault(Math.max(0, Math.min(years.size() - 1, date[0] - START_YEAR)));
        pickerMonth.setData(numbers(12));
        // Month 1 to 12 maps to index 0 to 11.
        pickerMonth.setDefault(date[1] - 1);
        pickerDay.setData(numbers(daysOf(date[0], date[1])));
        // The day is capped at the month's length. For example, a parsed 31 in April picks 30, at
        // index 29.
        pickerDay.setDefault(Math.min(date[2], daysOf(date[0], date[1])) - 1);

        // A new year or month changes the number of days; the pickers report from their scroll
        // thread, so the day wheel is rebuilt on the UI thread.
        ScrollerNumberPicker.OnSelectListener dateListener = new ScrollerNumberPicker.OnSelectListener() {
            @Override
            public void onItemSelected(int index, String value) {
                BirthDayPoPuWindow.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDays();
                    }
                });
            }
        };
        pickerYear.setOnSelectListener(dateListener);
        pickerMonth.setOnSelectListener(dateListener);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set so that, with focus and outside touch on, a tap outside or
        // back closes the pop-up.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    private void updateDays() {
        // A wheel still moving has no item in the middle row; it reports again when it settles.
        if (pickerYear.getSelected() < 0 || pickerMonth.getSelected() < 0) {
            return;
        }
        int days = daysOf(Integer.parseInt(pickerYear.getSelectedText()), Integer.parseInt(pickerMonth.getSelectedText()));
        // An unchanged day count keeps the wheel and its selection as they are.
        if (days == pickerDay.getListSize()) {
            return;
        }
        // The day index is clamped to the new length. For example, the 31st (index 30) becomes the
        // 28th (index 27) in February of a non-leap year.
        int day = pickerDay.getSelected();
        pickerDay.setData(numbers(days));
        pickerDay.setDefault(Math.max(0, Math.min(day, days - 1)));
    }

    /** The picked date, "yyyy-MM-dd". */
    public String getBirthDay() {
        // The texts are the wheels' labels, so month and day come out two digits wide.
        return pickerYear.getSelectedText() + "-" + pickerMonth.getSelectedText() + "-" + pickerDay.getSelectedText();
    }

    /** year, month (1-12), day of a "yyyy-MM-dd…" text; the default date when it is not one. */
    private static int[] parse(String birthDay) {
        // Only the first ten characters count, so a time after the date is ignored. Shorter or
        // empty text becomes the default.
        String text = TextUtils.isEmpty(birthDay) || birthDay.length() < 10 ? DEFAULT_BIRTHDAY : birthDay.substring(0, 10);
        String[] parts = text.split("-");
        try {
            int[] date = {Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
            // The day is checked only against 31 here; the constructor caps it to the month's
            // length.
            if (date[1] >= 1 && date[1] <= 12 && date[2] >= 1 && date[2] <= 31) {
                return date;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The default always parses, so this recursion ends after one step.
        return parse(DEFAULT_BIRTHDAY);
    }

    private static int daysOf(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear drops the current time so that only year and month decide. getActualMaximum counts
        // leap years, so 2000-02 gives 29.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** "01" … count, two digits each. */
    private static List<String> numbers(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(String.format(Locale.US, "%02d", i));
        }
        return list;
    }
}
