/*
 * Marks each site of the argument list on a Baidu map and centres the map on the first one; when
 * the site list is null, the map shows no markers.
 */
package com.ralledor.android56.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.ralledor.android56.R;
import com.ralledor.android56.util.Util;

import java.util.List;
import java.util.Map;

/**
 * A map with a marker for each site of the "latlnglist" argument (a list holding the list of
 * sites, or null), centred on the first.
 */
public class MapFragment extends Fragment {

	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.lb_fragment_site_map, container, false);
		BaiduMap map = ((MapView) layout.findViewById(R.id.bmapview)).getMap();
		// The sites sit as element 0 of the parcelable list under "latlnglist", so that list must
		// hold at least one element.
		List<Map<String, Object>> sites = (List<Map<String, Object>>) getArguments().getParcelableArrayList("latlnglist").get(0);
		for (int i = 0; sites != null && i < sites.size(); i++) {
			// Each site map holds latitude and longitude as strings, which are parsed to doubles
			// here.
			LatLng position = new LatLng(Double.parseDouble(Util.getString(sites.get(i), "latitude")),
					Double.parseDouble(Util.getString(sites.get(i), "longitude")));
			map.addOverlay(new MarkerOptions().position(position)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_progress_node_end)));
			// Only the first site moves the map; later markers are added without changing the
			// view.
			if (i == 0) {
				map.animateMapStatus(MapStatusUpdateFactory.newLatLng(position));
			}
		}
		return layout;
	}
}
