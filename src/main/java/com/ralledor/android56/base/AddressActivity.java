/*
 * Edits a shipper or receiver address: the screen is filled from the ComplexAddress passed in, the
 * user picks a region with the region box and types name, phones and detail, and OK returns the
 * address with result code 1. The returned object is the one the region box holds, with the three
 * typed fields copied onto it.
 */
package com.ralledor.android56.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.R;
import com.ralledor.android56.component.CustomRegionSelectBox;
import com.ralledor.android56.model.ComplexAddress;

/** Edits the "complexAddress" given and returns it with result 1. */
public class AddressActivity extends BaseActivity {
	private TextView tvPartyName, tvPhones, tvLocationName;
	private CustomRegionSelectBox regionSelectBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title to be requested before setContentView and filled after
		// it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lb_activity_address);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lb_titlebar_til);

		TextView title = (TextView) findViewById(R.id.tv_common_title);
		// requestCode 0, which is also the default, titles the screen for the shipper; any other
		// value titles it for the receiver.
		title.setText(getIntent().getIntExtra("requestCode", 0) == 0 ? "发货人地址" : "收货人地址");
		findViewById(R.id.tv_temp_new).setVisibility(View.GONE);
		findViewById(R.id.tv_temp_save).setVisibility(View.GONE);
		findViewById(R.id.tv_submit).setVisibility(View.GONE);
		ImageView btnReturn = (ImageView) findViewById(R.id.iv_common_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvPartyName = (TextView) findViewById(R.id.cet_address_name);
		tvPhones = (TextView) findViewById(R.id.cet_address_phone);
		regionSelectBox = (CustomRegionSelectBox) findViewById(R.id.crsb_region_select);
		tvLocationName = (TextView) findViewById(R.id.cet_address_detail);
		ComplexAddress ca = (ComplexAddress) getIntent().getSerializableExtra("complexAddress");
		if (ca != null) {
			tvPartyName.setText(ca.getParty_name());
			tvPhones.setText(ca.getPhones());
			tvLocationName.setText(ca.getLocation_name());
			regionSelectBox.setSelectRegion(ca);
		}

		Button btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ComplexAddress address = regionSelectBox.getSelectRegion();
				// getSelectRegion returns null until a district id is set, so a prefilled address
				// without one is also refused here.
				if (address == null) {
					Toast.makeText(AddressActivity.this, "必须选择所在地区！", Toast.LENGTH_LONG).show();
					return;
				}
				address.setParty_name(tvPartyName.getText().toString());
				address.setPhones(tvPhones.getText().toString());
				address.setLocation_name(tvLocationName.getText().toString());
				Intent intent = new Intent();
				intent.putExtra("complexAddress", address);
				// The back icon finishes without setting a result, so only this path returns code
				// 1.
				setResult(1, intent);
				finish();
			}
		});
	}
}
