/*
 * Builds a confirm dialog but does not show it. The title is fixed as 提示, the caller supplies both
 * button texts, and the positive button runs the caller's listener.
 */
package com.ralledor.android56.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MyDialog {

	/** 确认对话框，取消按钮只关闭对话框。调用方负责 show()。 */
	public static AlertDialog.Builder confirm(Context context, String message, String okText,
			String cancelText, DialogInterface.OnClickListener okListener) {
		return new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton(okText, okListener).setNegativeButton(cancelText, null);
	}
}
