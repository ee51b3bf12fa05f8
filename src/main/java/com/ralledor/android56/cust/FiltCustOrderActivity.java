/*
 * Collects filters for an order list and hands them back to the caller as a result. The order
 * number can be typed or scanned: scanning starts CaptureBarcodeActivity with a broadcast action,
 * and a receiver registered for that same action from onCreate until onDestroy copies the scanned
 * number into the field. Two date pickers fill the start and end fields, and onSuperQueryClick
 * turns each non-empty filter into a JSON key, converts it to a map and returns it with result
 * code 2.
 */
package com.ralledor.android56.cust;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.base.CaptureBarcodeActivity;
import com.ralledor.android56.component.ClearEditText;
import com.ralledor.android56.component.CustomLabelCombo;
import com.ralledor.android56.component.CustomLabelEditView;
import com.ralledor.android56.util.DatetimeHelper;
import com.ralledor.android56.util.StringHelper;
import com.ralledor.android56.util.Util;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FiltCustOrderActivity extends BaseActivity {

    private CustomLabelEditView cleOrderNo;

    private ClearEditText cetPartyName;

    private CustomLabelEditView cleStartDate;

    private CustomLabelEditView cleEndDate;

    private CustomLabelCombo clcStatus;
    
    /**
     * Read from the launch intent; the value origin means the party searched for is the receiver,
     * and any other value, null included, means the sender.
     */
    private String filtType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cust_activity_filt_myorder);
        
        // 筛选条件类型：发出、收取
        filtType = getIntent().getStringExtra("filtType");
        
        cleOrderNo = (CustomLabelEditView) findViewById(R.id.cle_item_no);
        cetPartyName = (ClearEditText) findViewById(R.id.cet_party_name);
        cleStartDate = (CustomLabelEditView) findViewById(R.id.cle_start_date);
        cleEndDate = (CustomLabelEditView) findViewById(R.id.cle_end_date);
        clcStatus = (CustomLabelCombo) findViewById(R.id.clc_status);
        // Labels and status codes pair by index, so both arrays must keep the same length and
        // order; xxx is the code for the label meaning all and is selected by default.
        clcStatus.setItemData(new String[]{"全部", "新增", "已提交", "已受理", "已发出", "已到达", "已签收", "已回单"}
                , new String[]{"xxx", "000", "005", "010", "280", "900", "910", "920"});
        clcStatus.setValue("xxx");

        if("origin".equals(filtType)){
        	cetPartyName.setHint("输入收货人");
        }else{
        	cetPartyName.setHint("输入发货人");
        }

        OnClickListener orderNoClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(FiltCustOrderActivity.this,
                        CaptureBarcodeActivity.class);
                // This action must equal the one the receiver is registered for in onCreate, or
                // the scanned number never reaches the field.
                it.putExtra("broadcast_name", "com.ralledor.broadcast.newOrder.yongTuo");
                startActivity(it);
            }
        };
        cleOrderNo.setOnClickListener(orderNoClickListener);

        OnClickListener startDateClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获得日历实例
                Calendar c = Calendar.getInstance();

                DatePickerDialog dpd = new DatePickerDialog(FiltCustOrderActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                    int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, hence the +1; for example monthOfYear
                                // 8 and dayOfMonth 3 give the suffix -09-03, matching the
                                // yyyy-MM-dd pattern parsed in onSuperQueryClick.
                                String strDate = String.format("%d-%02d-%02d", year,
                                        monthOfYear + 1, dayOfMonth);
                                cleStartDate.setText(strDate);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                                .get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        };
        cleStartDate.setOnClickListener(startDateClickListener);

        OnClickListener endDateClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 获得日历实例
                Calendar c = Calendar.getInstance();

                DatePickerDialog dpd = new DatePickerDialog(FiltCustOrderActivity.this,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                    int monthOfYear, int dayOfMonth) {
                                String strDate = String.format("%d-%02d-%02d", year,
                                        monthOfYear + 1, dayOfMonth);
                                cleEndDate.setText(strDate);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
                                .get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        };
        cleEndDate.setOnClickListener(endDateClickListener);

        IntentFilter intentFilter;

        intentFilter = new IntentFilter(
                "com.ralledor.broadcast.newOrder.yongTuo");
        // Registered last in onCreate and unregistered in onDestroy, so the receiver lives for the
        // activity's lifetime.
        registerReceiver(broadcastReceiver, intentFilter);
    }
    
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry extras, since getExtras() is dereferenced directly; the
            // order_no value replaces whatever the field held.
            cleOrderNo.setText(intent.getExtras().getString("order_no"));
        }
    };
    
    /**
     * Each filter is added only when it is non-empty, so an untouched form, with status left at
     * xxx, adds no keys at all.
     */
    public void onSuperQueryClick(View v) {
        try {

            // 组装查询参数
            JSONObject param = new JSONObject();

            String itemNo = cleOrderNo.getText();
            if (!StringHelper.IsNullOrEmpty(itemNo)) {
                param.put("order_no_like", itemNo);
            }

            String partyName = cetPartyName.getText().toString();
            if (!StringHelper.IsNullOrEmpty(partyName)) {
            	// The search field targets the opposite party: in origin mode the user types a
            	// receiver, matched through dest_party_name_like.
            	if("origin".equals(filtType)){
            		param.put("dest_party_name_like", partyName);
            	}else{
            		param.put("origin_party_name_like", partyName);
            	}
            }

            String status = clcStatus.getValue();
            // xxx is skipped so that choosing all applies no status filter.
            if (!StringHelper.IsNullOrEmpty(status) && !"xxx".equals(status)) {
                param.put("status", status);
            }

            String startDate = cleStartDate.getText();
            if (!StringHelper.IsNullOrEmpty(startDate)) {
                // Dates are sent as the getTime() value of the parsed date wrapped in $Date{...},
                // and the end date below uses the same form.
                param.put("order_date_ge", "$Date{"
                        + DatetimeHelper.DateOfString(startDate, "yyyy-MM-dd").getTime()
                        + "}");
            }

            String endDate = cleEndDate.getText();
            if (!StringHelper.IsNullOrEmpty(endDate)) {
                param.put("order_date_le", "$Date{"
                        + DatetimeHelper.DateOfString(endDate, "yyyy-MM-dd").getTime()
                        + "}");
            }

            // 设置筛选条件意图
            getIntent().putExtra("param", (HashMap) Util.toMap(param));
            // The filters ride back on the activity's own launch intent under the key param, and
            // the caller receives them with result code 2; if a JSONException is thrown, no result
            // is set and the screen stays open.
            setResult(2, getIntent());
            finish();// finishing current Activity

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate; unregistering a receiver that was never registered
        // throws.
        unregisterReceiver(broadcastReceiver);
    }
}
