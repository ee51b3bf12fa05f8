/*
 * A label with a chosen text. Clicking opens a dialog of texts, and picking one stores the value
 * at the same index. The value is kept apart from the shown text, so setItemData can swap the
 * lists and still show the matching text for the current value.
 */
package com.ralledor.android56.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralledor.android56.R;

/**
 * 标签 + 下拉选择。点击后以列表对话框选择一项，texts 与 values 按位置对应。
 */
public class CustomLabelCombo extends LinearLayout {
	private TextView tvLabel, tvText;
	private ImageView ivPick;
	private String[] texts, values;
	/**
	 * The value may be set before any items exist; its text then shows once setItemData supplies
	 * the lists.
	 */
	private String value;

	public CustomLabelCombo(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.lb_component_label_combo, this, true);
		tvLabel = (TextView) findViewById(R.id.tv_comp_label);
		tvText = (TextView) findViewById(R.id.tv_comp_text);
		ivPick = (ImageView) findViewById(R.id.iv_comp_pick);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabeledView);
		tvLabel.setText(a.getString(R.styleable.LabeledView_label));
		tvText.setHint(a.getString(R.styleable.LabeledView_android_hint));
		a.recycle();

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
	}

	private void showList() {
		// When the view is disabled or has no items, a click does nothing.
		if (!isEnabled() || texts == null) {
			return;
		}
		new AlertDialog.Builder(getContext()).setTitle(tvLabel.getText())
				.setItems(texts, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setValue(values[which]);
					}
				}).show();
	}

	public void setItemData(String[] texts, String[] values) {
		this.texts = texts;
		this.values = values;
		setValue(value);
	}

	public void setValue(String value) {
		this.value = value;
		String text = "";
		// Searches values for value and shows the text at that index, e.g. values {"1","2"} with
		// texts {"Cash","Card"} and "2" shows "Card"; no match shows an empty text but keeps the
		// value.
		for (int i = 0; values != null && value != null && i < values.length; i++) {
			if (value.equals(values[i])) {
				text = texts[i];
				break;
			}
		}
		tvText.setText(text);
	}

	public String getValue() {
		return value;
	}

	/**
	 * Returns "" when the value matched no item.
	 */
	public String getDisplayText() {
		return tvText.getText().toString();
	}

	public void clearPic() {
		ivPick.setVisibility(View.GONE);
	}

	public void showPic() {
		ivPick.setVisibility(View.VISIBLE);
	}
}
