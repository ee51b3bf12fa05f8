/*
 * Builds the "my" tab by inflating its layout and wiring three rows: the address book row opens
 * MyContactListActivity, and the product and delivery guide rows each open QueryWebPageActivity
 * with a bundled HTML asset URL and a title as extras.
 */
package com.ralledor.android56.cust;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralledor.android56.base.QueryWebPageActivity;

public class CustTabFragmentMy extends Fragment {

    private LinearLayout llAddressList;      // 地址簿

    private LinearLayout llProductInfo;      // 产品介绍

    private LinearLayout llDeliveryGuide;    // 发货指南

    private LinearLayout llAttendSite;       // 常去网点

    private LinearLayout llOnlineCompensate; // 在线理赔

    private LinearLayout llOnlineService;    // 在线客服
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View layout = inflater.inflate(R.layout.cust_main_fragment_my, container, false);

        llAddressList = (LinearLayout) layout.findViewById(R.id.ll_address_list);
        llAddressList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入地址簿列表界面
                Intent it = new Intent(getActivity(), MyContactListActivity.class);
                startActivity(it);
            }
        });

        llProductInfo = (LinearLayout) layout.findViewById(R.id.ll_product_info);
        llProductInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入产品介绍说明界面
                Intent it = new Intent(getActivity(), QueryWebPageActivity.class);
                it.putExtra("fileName", "file:///android_asset/web/delivery_standard.html");
                it.putExtra("title", "产品介绍");
                startActivity(it);
            }
        });

        llDeliveryGuide = (LinearLayout) layout.findViewById(R.id.ll_delivery_guide);
        llDeliveryGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入发货指南界面
                Intent it = new Intent(getActivity(), QueryWebPageActivity.class);
                // The delivery guide row passes forbid_goods_list.html with the same two extra
                // keys.
                it.putExtra("fileName", "file:///android_asset/web/forbid_goods_list.html");
                it.putExtra("title", "发货指南");
                startActivity(it);
            }
        });

        return layout;
    }
}
