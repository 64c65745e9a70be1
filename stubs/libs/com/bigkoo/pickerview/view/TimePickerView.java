/*
 * Stand-in for com.bigkoo.pickerview.view.TimePickerView (Android-PickerView, served by no
 * registry here): a dialog with Android's DatePicker, limited to the builder's range and opened on
 * its date. "确定" hands the picked day (at 00:00) to the OnTimeSelectListener, "取消" closes it.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Android-PickerView's view slides its wheels up inside the activity's window unless it is set as
 * a dialog; this one always opens an AlertDialog holding a DatePicker, so no hour or minute can be
 * picked.
 */
public class TimePickerView {

    private final TimePickerBuilder options;
    private final DatePicker datePicker;
    private final AlertDialog dialog;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        datePicker = new DatePicker(options.context);
        // The maximum is set first so that a minimum later than the old maximum is accepted.
        if (options.endDate != null) {
            datePicker.setMaxDate(options.endDate.getTimeInMillis());
        }
        if (options.startDate != null) {
            datePicker.setMinDate(options.startDate.getTimeInMillis());
        }
        Calendar date = options.date != null ? options.date : Calendar.getInstance();
        datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));

        AlertDialog.Builder builder = new AlertDialog.Builder(options.context).setView(datePicker);
        if (options.titleText != null) {
            TextView title = new TextView(options.context);
            title.setText(options.titleText);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            int padding = (int) (16 * options.context.getResources().getDisplayMetrics().density);
            title.setPadding(padding, padding, padding, padding / 2);
            if (options.titleColor != null) {
                title.setTextColor(options.titleColor);
            }
            builder.setCustomTitle(title);
        }
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                returnData();
            }
        });
        dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                if (TimePickerView.this.options.cancelColor != null) {
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(TimePickerView.this.options.cancelColor);
                }
                if (TimePickerView.this.options.submitColor != null) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(TimePickerView.this.options.submitColor);
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }

    private void returnData() {
        if (options.listener == null) {
            return;
        }
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        options.listener.onTimeSelect(picked.getTime(), datePicker);
    }
}
