/*
 * Screen for nearby service points that swaps a list fragment and a map fragment inside one frame
 * layout. onCreate sets up a custom title bar and installs the list fragment. The list fragment
 * hands its rows back through dataTransfer, which stores them in maps. Each tap on the toggle
 * image either builds a fresh map fragment from those rows or restores the kept list fragment. The
 * same tap flips flag between 0 and 1 and changes the icon and title to match.
 */
package com.ralledor.android56.cust;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.R;
import com.ralledor.android56.base.ListFragment;
import com.ralledor.android56.base.MapFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuerySiteActivity extends BaseActivity implements ListFragment.ListFragmentInterface{
	private List<Map<String,Object>> maps;
	private MapFragment mapFragment = null;
	private ListFragment listFragment = null;
	private TextView textView = null;
	/**
	 * 0 while the list is shown and 1 while the map is shown; the click handler reads it before
	 * toggling.
	 */
	private int flag = 0;
	private ImageView img = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 通知使用自定义view
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.lb_activity_query_site);
		 // 替换标题栏代码
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
        		R.layout.lb_titlebar_common);
        textView=(TextView)findViewById(R.id.tv_common_title);
        textView.setText("附近网点");
		setDefaultFragment();
		img = (ImageView) findViewById(R.id.changeImageview);
		img.setImageResource(R.drawable.change_to_map);
		
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				FragmentManager fm = getFragmentManager();
				FragmentTransaction tx = fm.beginTransaction();
				if (flag==0) {
					mapFragment = new MapFragment();
					Bundle bundle = new Bundle();
					// The whole row list becomes the single element of the bundle list under
					// latlnglist, so the map fragment gets the rows as they stood at this tap.
					ArrayList list = new ArrayList();
					list.add(maps);
					bundle.putParcelableArrayList("latlnglist",  list);
					mapFragment.setArguments(bundle);
					tx.replace(R.id.framelayout,mapFragment);
					img.setImageResource(R.drawable.bulleted_list);
					textView.setText("地图网点");
				}
				if (flag==1) {
					// Reuses the list fragment created in setDefaultFragment instead of building a
					// new one.
					tx.replace(R.id.framelayout,listFragment);
					img.setImageResource(R.drawable.change_to_map);
					textView.setText("附近网点");
				}
				// Toggles flag, so 0 becomes 1 and 1 becomes 0.
				flag++;
				flag=flag%2;
				tx.commit();
			}
		});
		
		ImageView iv_common_return = (ImageView) this.findViewById(R.id.iv_common_return);
    	iv_common_return.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View view) {
    			finish();
    		}
    	});
	}
	
	private void setDefaultFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        listFragment = new ListFragment();
        tx.replace(R.id.framelayout, listFragment);
        tx.commit();
    }
	
	@Override
	public void dataTransfer(List<Map<String, Object>> data) {
		// Called by the list fragment; the stored reference is what the next switch to the map
		// passes on.
		this.maps = data;
		
	}
}
