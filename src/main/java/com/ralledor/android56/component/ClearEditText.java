/*
 * An edit box whose end icon is a clear mark shown only while it holds text; tapping that area
 * empties the box.
 */
package com.ralledor.android56.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ralledor.android56.R;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除标记，点击它清空内容。
 */
public class ClearEditText extends EditText {
	private Drawable clearIcon;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearIcon = context.getResources().getDrawable(R.drawable.comp_clear, null);
		// 20dp in pixels, e.g. 60 at density 3; both setters used below draw the drawable at its
		// own bounds, so the bounds must be set explicitly.
		int size = (int) (20 * getResources().getDisplayMetrics().density);
		clearIcon.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});
		updateClearIcon();
	}

	// 保留布局中设置的其它图标，只替换右侧（end）的图标
	private void updateClearIcon() {
		Drawable icon = length() > 0 ? clearIcon : null;
		Drawable[] d = getCompoundDrawablesRelative();
		// Relative drawables are kept through the relative setter only when a start drawable is
		// set; otherwise the absolute ones are kept.
		if (d[0] != null) {
			setCompoundDrawablesRelative(d[0], d[1], icon, d[3]);
		} else {
			d = getCompoundDrawables();
			setCompoundDrawables(d[0], d[1], icon, d[3]);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && length() > 0
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
