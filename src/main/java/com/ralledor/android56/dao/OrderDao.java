package com.ralledor.android56.dao;

import android.content.Context;
import android.os.Handler;

import com.ralledor.android56.MyContext;
import com.ralledor.android56.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDao extends BasicDao {

	public OrderDao(Context context) {
		this(context, null);
	}

	public OrderDao(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * Calls method of service on the server with params (a JSONObject, or a JSONArray of
	 * positional arguments). The result as a map, a list result with "list" as a JSONArray and
	 * "totalRecords"; any failure as a map holding "error_msg", the server's message or errMsg.
	 */
	public Map<String, Object> serviceInvoke(String service, String method, Object params, String errMsg) {
		try {
			JSONObject body = new JSONObject();
			body.put("auth_code", MyContext.AUTH_CODE);
			body.put("client_id", MyContext.CLIENT_ID);
			body.put("username", MyContext.obj().getUsername());
			body.put("params", params);
			return Util.toMap(post("/" + service + "/" + method, body));
		} catch (Exception e) {
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("error_msg", errMsg);
			return result;
		}
	}
}
