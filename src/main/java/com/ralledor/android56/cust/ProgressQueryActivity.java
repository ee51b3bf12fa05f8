/*
 * Lets the user type or scan a waybill number and opens ProgressQueryResultActivity with it as
 * "order_no". Scanning starts CaptureBarcodeActivity with a broadcast action name, and the
 * receiver registered for that action writes the scanned number into the field. The receiver lives
 * from onCreate until onDestroy unregisters it.
 */
package com.ralledor.android56.cust;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.R;
import com.ralledor.android56.base.CaptureBarcodeActivity;
import com.ralledor.android56.component.CustomLabelEditView;
import com.ralledor.android56.util.StringHelper;

public class ProgressQueryActivity extends BaseActivity {
	private CustomLabelEditView deliveryOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lb_activity_progress_query);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.lb_titlebar_common);
		
		TextView tv = (TextView) findViewById(R.id.tv_common_title);
		tv.setText("运单查询");
		ImageView imageButton = (ImageView) findViewById(R.id.iv_common_return);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ProgressQueryActivity.this.finish();
			}
		});
		deliveryOrder=(CustomLabelEditView)findViewById(R.id.cle_delivery_orderno);
		// Tapping the field itself runs the query; empty text only shows a toast.
		deliveryOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(	StringHelper.IsNullOrEmpty(deliveryOrder.getText())){
					Toast.makeText(ProgressQueryActivity.this, "请输入有效的运单号码。", Toast.LENGTH_SHORT).show();
				}else{
					Intent it=new Intent(ProgressQueryActivity.this,ProgressQueryResultActivity.class);
					it.putExtra("order_no", deliveryOrder.getText());
					startActivity(it);
				}
			}
		});
		
		// Registered for the activity's whole life, so a scan result arrives even though the
		// scanner runs as a separate activity.
		registerReceiver(broadcastReceiver, new IntentFilter("com.ralledor.broadcast.orderProgress"));
	}
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The scanner's broadcast must carry the number under "order_no" in its extras.
			deliveryOrder.setText(intent.getExtras().getString("order_no"));
		}
	};
	
	public void ScanBarcodeClick(View view) {
		// 跳转到扫描界面扫描
		Intent intent = new Intent(ProgressQueryActivity.this,
				CaptureBarcodeActivity.class);
		// The action name handed to the scanner must match the filter registered in onCreate, or
		// the scanned number never reaches the field.
		intent.putExtra("broadcast_name", "com.ralledor.broadcast.orderProgress");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
