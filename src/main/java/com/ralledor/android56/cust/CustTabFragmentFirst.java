/*
 * Inflates the home tab and turns each of its five LinearLayout tiles into a button that starts
 * one activity through an explicit Intent built from the hosting activity. The tiles are looked up
 * and wired on every onCreateView call, so a recreated view gets fresh listeners. No result comes
 * back to this fragment.
 */
package com.ralledor.android56.cust;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The home tab: the way in to the online order, my orders, the waybill query, the price query and
 * the nearby sites.
 */
public class CustTabFragmentFirst extends Fragment {

    private LinearLayout llOrderOnline;    // 在线下单

    private LinearLayout llMyOrders;       // 我的订单

    private LinearLayout llProgressQuery;  // 运单查询

    private LinearLayout llQueryPrice;     // 价格查询

    private LinearLayout llQuerySite;      // 附近网点

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached to container by the fragment
        // framework, not here.
        View layout = inflater.inflate(R.layout.cust_main_fragment_first, container, false);

        // Each cast relies on the id naming a LinearLayout in cust_main_fragment_first; another
        // view type there throws ClassCastException when the tab is created.
        llOrderOnline = (LinearLayout) layout.findViewById(R.id.ll_order_online);
        llOrderOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入在线下单界面
                Intent it = new Intent(getActivity(), CustOrderActivity.class);
                // Of the five tiles, only the order screen gets an extra: startFrom set to "cust".
                it.putExtra("startFrom", "cust");
                startActivity(it);
            }
        });

        llMyOrders = (LinearLayout) layout.findViewById(R.id.ll_my_orders);
        llMyOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入我的订单界面
                startActivity(new Intent(getActivity(), MyOrderListActivity.class));
            }
        });

        llProgressQuery = (LinearLayout) layout.findViewById(R.id.ll_progress_query);
        llProgressQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入运单查询界面
                startActivity(new Intent(getActivity(), ProgressQueryActivity.class));
            }
        });

        llQueryPrice = (LinearLayout) layout.findViewById(R.id.ll_query_price);
        llQueryPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入价格查询界面
                startActivity(new Intent(getActivity(), QueryPriceActivity.class));
            }
        });

        llQuerySite = (LinearLayout) layout.findViewById(R.id.ll_query_site);
        llQuerySite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入附近网点界面
                startActivity(new Intent(getActivity(), QuerySiteActivity.class));
            }
        });

        // The returned layout becomes the fragment's root view, and it holds the listeners set
        // above.
        return layout;
    }
}
