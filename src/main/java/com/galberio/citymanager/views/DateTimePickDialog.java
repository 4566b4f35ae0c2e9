/*
 * Builds and shows an AlertDialog holding a date picker and a 24-hour time picker from
 * view_datetime. One Calendar, seeded from the constructor text when that text parses, gives the
 * pickers their starting values. On confirm, the same Calendar collects the picked fields, and the
 * same SimpleDateFormat writes them back to the button.
 */
package com.galberio.citymanager.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.galberio.citymanager.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time chooser writing "yyyy-MM-dd HH:mm" on a button. It starts at the given text, or
 * at now when that is empty or not in this format.
 */
public class DateTimePickDialog {
	private static final String FORMAT = "yyyy-MM-dd HH:mm";
	private Activity activity;
	private String initDateTime;

	public DateTimePickDialog(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * Confirm writes the chosen date and time on inputBtn; cancel leaves its text as it was.
	 */
	public AlertDialog dateTimePicKDialog(final Button inputBtn) {
		// The fixed locale keeps the digits and the pattern the same whatever the device language.
		final SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
		final Calendar calendar = Calendar.getInstance();
		if (initDateTime != null && !initDateTime.equals("")) {
			try {
				calendar.setTime(format.parse(initDateTime));
			} catch (ParseException e) {
			}
		}
		View view = activity.getLayoutInflater().inflate(R.layout.view_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		// Months are zero-based in both Calendar and DatePicker, so they pass through unchanged.
		// No change listener is set because the values are read only on confirm.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		// The 24-hour view matches the HH in the pattern, so an hour of 15 is shown and written as
		// 15.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		// show() is called here, so the dialog returned to the caller is already on screen.
		return new AlertDialog.Builder(activity).setTitle("请选择时间").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// clearFocus commits a value still being typed into a picker field.
				datePicker.clearFocus();
				timePicker.clearFocus();
				// Seconds are not reset here, but the pattern has no seconds, so they never reach
				// the button.
				calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				inputBtn.setText(format.format(calendar.getTime()));
			}
		}).setNegativeButton("取消", null).show();
	}
}
