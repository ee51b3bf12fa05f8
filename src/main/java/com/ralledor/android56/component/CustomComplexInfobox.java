/*
 * A clickable address box. Its label comes from the LabeledView label attribute. setAddress shows
 * party and phones on one line and province, city, district and location on the next. A null
 * address falls back to a prompt built from the label.
 */
package com.ralledor.android56.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralledor.android56.R;
import com.ralledor.android56.model.ComplexAddress;
import com.ralledor.android56.util.StringHelper;

/**
 * 收发货人信息框：第一行姓名、电话，第二行省市区及详细地址。点击事件由页面设置。
 */
public class CustomComplexInfobox extends LinearLayout {
	private TextView tvLabel, tvParty, tvRegion;
	private ImageView ivPick;

	public CustomComplexInfobox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setClickable(true);
		LayoutInflater.from(context).inflate(R.layout.lb_component_complex_infobox, this, true);
		tvLabel = (TextView) findViewById(R.id.tv_comp_label);
		tvParty = (TextView) findViewById(R.id.tv_comp_party);
		tvRegion = (TextView) findViewById(R.id.tv_comp_region);
		ivPick = (ImageView) findViewById(R.id.iv_comp_pick);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabeledView);
		tvLabel.setText(a.getString(R.styleable.LabeledView_label));
		a.recycle();
		// The prompt reads the label, so the label must be set first.
		clearAddress();
	}

	public void setAddress(ComplexAddress ca) {
		if (ca == null) {
			clearAddress();
			return;
		}
		tvParty.setText(join(ca.getParty_name(), ca.getPhones()));
		tvRegion.setText(join(ca.getProvince_name(), ca.getCity_name(), ca.getDistrict_name(),
				ca.getLocation_name()));
	}

	public void clearAddress() {
		tvParty.setText("点击选择" + tvLabel.getText());
		tvRegion.setText("");
	}

	/**
	 * Skips null or empty parts and joins the rest with single spaces, e.g. ("Li", "", "139")
	 * gives "Li 139".
	 */
	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String s : parts) {
			if (!StringHelper.IsNullOrEmpty(s)) {
				sb.append(sb.length() > 0 ? " " : "").append(s);
			}
		}
		return sb.toString();
	}

	@Override
	public boolean performClick() {
		// When the box is disabled, no click listener runs and false is returned.
		return isEnabled() && super.performClick();
	}

	public void clearPic() {
		// Hiding or showing changes only the pick icon; clicks still work.
		ivPick.setVisibility(View.GONE);
	}

	public void showPic() {
		ivPick.setVisibility(View.VISIBLE);
	}
}
