/*
 * Shows an alert dialog with a date picker and a 24-hour time picker, preset from initDateTime or
 * from the current time. The Set button writes the chosen minute into the given TextView as
 * yyyy-MM-dd HH:mm; Cancel leaves the field unchanged.
 */
package com.allanix.yyst.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.allanix.yyst.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期时间选择对话框，选中的时间以 yyyy-MM-dd HH:mm 写入文本框
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;//初始时间，为null时取当前时间
	private DatePicker datePicker;
	private TimePicker timePicker;
	private AlertDialog ad;
	/**
	 * The same pattern both parses initDateTime and formats the result, so text written by this
	 * dialog can be passed back in as the next initial time.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * 弹出日期时间选择框
	 *
	 * @param inputDate 显示所选时间的文本框
	 * @return 对话框
	 */
	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		LinearLayout dateTimeLayout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.common_datetime, null);
		datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
		timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timepicker);

		Calendar calendar = Calendar.getInstance();
		if (initDateTime != null) {
			try {
				// If parsing fails, the calendar keeps the current time and the pickers open at
				// now.
				calendar.setTime(sdf.parse(initDateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Calendar months are zero-based, as DatePicker expects, so no adjustment is needed.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		ad = new AlertDialog.Builder(activity)
				.setTitle("选择时间")
				.setView(dateTimeLayout)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Calendar c = Calendar.getInstance();
						// Seconds and milliseconds keep the current values from getInstance, but
						// the format drops them.
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						inputDate.setText(sdf.format(c.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
		// show() has already run, so the returned dialog is on screen and the caller can dismiss
		// it.
		return ad;
	}
}
