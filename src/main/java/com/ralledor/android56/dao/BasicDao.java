package com.ralledor.android56.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Message;

import com.ralledor.android56.MyContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks JSON with the company server at MyContext.SERVER_HOST, one HTTP exchange per call on the
 * caller's thread, and keeps the environment of each successful login on the device for offline
 * logins.
 */
public class BasicDao {
	protected Context context;
	protected Handler handler;

	public BasicDao(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/** Posts the server's JSON reply to MyContext.SERVER_HOST + path; a refusal's body too. */
	protected JSONObject post(String path, JSONObject body) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(MyContext.SERVER_HOST + path).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try {
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(bytes.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Online login: posts 101 when the server accepts the user, after keeping the environment it
	 * returned; 401 with the server's message when refused, 403 when the server can't be reached,
	 * 404 when its reply can't be read.
	 */
	public void loginServer(String username, String password) {
		Message msg = new Message();
		try {
			JSONObject body = new JSONObject();
			body.put("username", username);
			body.put("password", password);
			body.put("auth_code", MyContext.AUTH_CODE);
			body.put("client_id", MyContext.CLIENT_ID);
			JSONObject reply = post("/login", body);
			if (reply.has("error_msg")) {
				msg.what = 401;
				msg.obj = reply.getString("error_msg");
			} else {
				JSONObject env = reply.getJSONObject("env");
				MyContext.obj().assignEnvInfo(env);
				MyContext.obj().setAttr(MyContext.USERNAME, username);
				MyContext.obj().setAttr("password", password);
				saveUserEnv(username, password, env);
				msg.what = 101;
			}
		} catch (IOException e) {
			msg.what = 403;
			msg.obj = "无法连接服务器，请检查网络！";
		} catch (JSONException e) {
			msg.what = 404;
			msg.obj = "服务器返回的数据有误！";
		}
		handler.sendMessage(msg);
	}

	/** The environment kept at this user's last online login with the same password, else null. */
	public JSONObject findUserEnv(String username, String password) {
		SQLiteDatabase db = new UserStore(context).getReadableDatabase();
		Cursor cursor = db.rawQuery("select env from user_env where username = ? and password = ?",
				new String[] { username, password });
		try {
			return cursor.moveToFirst() ? new JSONObject(cursor.getString(0)) : null;
		} catch (JSONException e) {
			return null;
		} finally {
			cursor.close();
			db.close();
		}
	}

	private void saveUserEnv(String username, String password, JSONObject env) {
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("password", password);
		values.put("env", env.toString());
		SQLiteDatabase db = new UserStore(context).getWritableDatabase();
		db.replace("user_env", null, values);
		db.close();
	}

	/** True while this process holds a logged-in user. */
	public boolean isLoginServer(String caller) {
		return MyContext.obj().getUsername() != null;
	}

	private static class UserStore extends SQLiteOpenHelper {
		UserStore(Context context) {
			super(context, "android56.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table user_env (username text primary key, password text, env text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
