/*
 * Picks a province, city and district through three list dialogs, read from assets/region.json,
 * where each province holds "cities" and each city holds "districts". Each pick fills one level of
 * the address and opens the next level, and only the district pick makes it the box's region. The
 * parsed file is kept in a static field shared by every instance.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralledor.android56.R;
import com.ralledor.android56.model.ComplexAddress;
import com.ralledor.android56.util.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省市区选择：依次弹出省、市、区列表，数据来自 assets/region.json（只加载一次）。
 */
public class CustomRegionSelectBox extends LinearLayout {
	private static JSONArray regions;

	private TextView tvLabel, tvText;
	private ComplexAddress region;

	public CustomRegionSelectBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.lb_component_region_select, this, true);
		tvLabel = (TextView) findViewById(R.id.tv_comp_label);
		tvText = (TextView) findViewById(R.id.tv_comp_text);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabeledView);
		tvLabel.setText(a.getString(R.styleable.LabeledView_label));
		tvText.setHint(a.getString(R.styleable.LabeledView_android_hint));
		a.recycle();

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isEnabled()) {
					// A fresh address for each click means a cancelled or incomplete pick leaves
					// the current region untouched.
					pick(loadRegions(), 0, new ComplexAddress());
				}
			}
		});
	}

	private JSONArray loadRegions() {
		// A failed read returns an empty array without caching it, so the next click tries again.
		if (regions == null) {
			try {
				InputStream in = getContext().getAssets().open("region.json");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				// read returns -1 at the end of the stream, which ends the loop.
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				regions = new JSONArray(out.toString("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				return new JSONArray();
			}
		}
		return regions;
	}

	/**
	 * Indexed by level, so pick never goes past level 2.
	 */
	private static final String[] TITLES = { "选择省份", "选择城市", "选择区县" };

	// level: 0 省，1 市，2 区县；选中区县后设为当前地区
	private void pick(final JSONArray list, final int level, final ComplexAddress ca) {
		// A missing "cities" or "districts" array ends the pick without setting the region.
		if (list == null) {
			return;
		}
		String[] names = new String[list.length()];
		for (int i = 0; i < names.length; i++) {
			// optString gives "" for a missing name.
			names[i] = list.optJSONObject(i).optString("name");
		}
		new AlertDialog.Builder(getContext()).setTitle(TITLES[level])
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JSONObject item = list.optJSONObject(which);
						String id = item.optString("id"), name = item.optString("name");
						if (level == 0) {
							ca.setProvince_id(id);
							ca.setProvince_name(name);
							pick(item.optJSONArray("cities"), 1, ca);
						} else if (level == 1) {
							ca.setCity_id(id);
							ca.setCity_name(name);
							pick(item.optJSONArray("districts"), 2, ca);
						} else {
							ca.setDistrict_id(id);
							ca.setDistrict_name(name);
							setSelectRegion(ca);
						}
					}
				}).show();
	}

	public void setSelectRegion(ComplexAddress ca) {
		region = ca;
		StringBuilder sb = new StringBuilder();
		if (ca != null) {
			// Shows only the non-empty names, joined with spaces; a null address clears the text.
			for (String s : new String[] { ca.getProvince_name(), ca.getCity_name(), ca.getDistrict_name() }) {
				if (!StringHelper.IsNullOrEmpty(s)) {
					sb.append(sb.length() > 0 ? " " : "").append(s);
				}
			}
		}
		tvText.setText(sb.toString());
	}

	/** 未选定区县（区县 id 为空）时返回 null。 */
	public ComplexAddress getSelectRegion() {
		// A region set from outside without a district id counts as unselected, as does no region
		// at all.
		if (region == null || StringHelper.IsNullOrEmpty(region.getDistrict_id())) {
			return null;
		}
		return region;
	}
}
