/*
 * A CheckBox that offers getSelectedValue and setSelectedValue, which pass straight through to
 * isChecked and setChecked, so callers can read and write its state as a plain boolean.
 */
package com.ralledor.android56.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 简单勾选框（如“记住密码”），点击切换选中状态。
 */
public class CustomSimpleCheckbox extends CheckBox {

	public CustomSimpleCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean getSelectedValue() {
		return isChecked();
	}

	public void setSelectedValue(boolean value) {
		setChecked(value);
	}
}
