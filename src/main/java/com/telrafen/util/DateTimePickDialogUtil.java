/*
 * Builds and immediately shows a 24-hour time picker dialog. Pressing the confirm button writes
 * the chosen time into the given TextView as zero-padded "HH:mm". The starting time comes from
 * initDateTime, then from the TextView's text, then from the current time.
 */
package com.telrafen.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 营业时间选择对话框：选定的时间（HH:mm）写入传入的 TextView
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;

	/** initDateTime 为空时从输入框的内容或当前时间开始 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * The dialog is already shown when it is returned; callers only keep it in order to dismiss
	 * it.
	 */
	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// A non-empty initDateTime takes precedence over whatever the field currently shows.
		String init = initDateTime == null || initDateTime.equals("") ? inputDate.getText().toString() : initDateTime;
		String[] hm = init.trim().split(":");
		// Text without exactly one colon, including an empty field, keeps the current time. For
		// example, "9:05" gives 9 and 5.
		if (hm.length == 2) {
			try {
				hour = Integer.parseInt(hm[0].trim());
				minute = Integer.parseInt(hm[1].trim());
			} catch (NumberFormatException e) {
			}
		}
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		return new AlertDialog.Builder(activity).setTitle("选择时间").setView(timePicker)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The %02d padding turns 9 and 5 into "09:05", so the value read back
						// later always has the same shape.
						inputDate.setText(String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
					}
				})
				.setNegativeButton("取消", null).show();
	}
}
