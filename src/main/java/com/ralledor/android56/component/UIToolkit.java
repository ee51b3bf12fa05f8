/*
 * Builds ready-made dialogs. There is a confirm dialog with the fixed texts 确定 and 取消, a
 * date-then-time picker that writes its result back into a CustomLabelEditView, and a
 * single-choice list that reports the pick to a Handler as a Message. The picker and list methods
 * show their dialogs themselves; confirmDialog leaves showing to the caller.
 */
package com.ralledor.android56.component;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ralledor.android56.util.DatetimeHelper;

import java.util.Calendar;
import java.util.Date;

public class UIToolkit {

	public static AlertDialog.Builder confirmDialog(Context context, String message,
			DialogInterface.OnClickListener okListener) {
		return MyDialog.confirm(context, message, "确定", "取消", okListener);
	}

	/**
	 * 先选日期再选时间（24 小时制），结果以 yyyy-MM-dd HH:mm 写入 view。初始值取 view 中已有的时间，否则为当前时间。
	 */
	public static Dialog pickDateTimeDialog(final Context context, final CustomLabelEditView view) {
		// The view's text is parsed with the same pattern the picker writes, so reopening starts
		// from the last pick. Empty or unparseable text leaves the current time in c.
		final Calendar c = Calendar.getInstance();
		Date date = DatetimeHelper.DateOfString(view.getText(), "yyyy-MM-dd HH:mm");
		if (date != null) {
			c.setTime(date);
		}
		DatePickerDialog dlg = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker picker, final int year, final int month, final int day) {
				// The time dialog opens only after a date is set, so cancelling the date dialog
				// leaves the view unchanged.
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker tp, int hour, int minute) {
						// DatePicker months start at 0, hence month + 1. For example, month 2, day
						// 5 and 9:07 become "-03-05 09:07" after the year.
						view.setText(String.format("%d-%02d-%02d %02d:%02d", year, month + 1, day,
								hour, minute));
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dlg.show();
		return dlg;
	}

	/**
	 * 单选列表对话框。选中一项后关闭，并向 handler 发送 what 消息，数据中含 selectedValue、selectedName。
	 */
	public static Dialog popupListDialog(Context context, View anchor, boolean cancelable,
			int selectMode, String title, final String[] names, final String[] values,
			String selectedValue, final Handler handler, final int what) {
		// Stays -1, meaning no row is preselected, when selectedValue is null or matches no value.
		// If values hold duplicates, the last match wins.
		int checked = -1;
		for (int i = 0; selectedValue != null && i < values.length; i++) {
			if (selectedValue.equals(values[i])) {
				checked = i;
			}
		}
		return new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable)
				.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes both arrays, so names and values must be paired by
						// position and values must be at least as long as names.
						dialog.dismiss();
						Bundle data = new Bundle();
						data.putString("selectedValue", values[which]);
						data.putString("selectedName", names[which]);
						Message msg = handler.obtainMessage(what);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}).setNegativeButton("取消", null).show();
	}
}
