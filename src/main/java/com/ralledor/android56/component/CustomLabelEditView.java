/*
 * A label, an edit box and a pick icon in one row. The icon always forwards its tap to the row's
 * own performClick. When the editable attribute is false, the box loses focus and forwards taps
 * too, so one listener set on the row handles all of them.
 */
package com.ralledor.android56.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralledor.android56.R;

/**
 * 标签 + 输入框 + 图标。app:editable="false" 时输入框不可输入，点击它与点击整体、图标一样触发点击事件。
 */
public class CustomLabelEditView extends LinearLayout {
	private EditText etText;
	private ImageView ivPick;

	public CustomLabelEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.lb_component_label_edit, this, true);
		TextView tvLabel = (TextView) findViewById(R.id.tv_comp_label);
		etText = (EditText) findViewById(R.id.et_comp_text);
		ivPick = (ImageView) findViewById(R.id.iv_comp_pick);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabeledView);
		tvLabel.setText(a.getString(R.styleable.LabeledView_label));
		etText.setHint(a.getString(R.styleable.LabeledView_android_hint));
		// editable defaults to true, which leaves the box a normal input.
		boolean editable = a.getBoolean(R.styleable.LabeledView_editable, true);
		a.recycle();

		View.OnClickListener forward = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This calls the row's performClick, not the child's, so the listener set on the
				// row fires.
				performClick();
			}
		};
		ivPick.setOnClickListener(forward);
		if (!editable) {
			etText.setFocusable(false);
			etText.setFocusableInTouchMode(false);
			etText.setOnClickListener(forward);
		}
	}

	public String getText() {
		return etText.getText().toString();
	}

	public void setText(String text) {
		etText.setText(text);
	}

	@Override
	public boolean performClick() {
		// A disabled row swallows forwarded taps here, so its click listener never runs.
		return isEnabled() && super.performClick();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The children are enabled or disabled along with the row, so the box and the icon follow
		// the row's state.
		super.setEnabled(enabled);
		etText.setEnabled(enabled);
		ivPick.setEnabled(enabled);
	}

	public void clearPic() {
		ivPick.setVisibility(View.GONE);
	}

	public void showPic() {
		ivPick.setVisibility(View.VISIBLE);
	}
}
