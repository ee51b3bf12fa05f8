/*
 * Login screen that checks a username and password either against the server when a network is
 * available or against a local store when it is not, and reports the outcome to the activity that
 * started it through result codes. Saved preferences prefill the fields on start. Both paths end
 * in the shared main-thread handler: success codes save the username, and the password only when
 * remember is ticked, then finish with a result code, while error codes show the message text. The
 * back key also finishes, with its own result code.
 */
package com.ralledor.android56.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.MyContext;
import com.ralledor.android56.R;
import com.ralledor.android56.component.ClearEditText;
import com.ralledor.android56.component.CustomSimpleCheckbox;
import com.ralledor.android56.dao.BasicDao;
import com.ralledor.android56.util.DatetimeHelper;
import com.ralledor.android56.util.StringHelper;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	/**
	 * Created with the handler, so login results can come back to it as messages.
	 */
	private BasicDao dataDao;
	private ClearEditText cetUsername; 
	private ClearEditText cetPassword;
	private CustomSimpleCheckbox cscRememberPassword;
	private TextView tvVersion;
	private TextView tvAppType;
	private RelativeLayout rlNewUserReg;
	private ProgressDialog progressDlg;

	/**
	 * The "android56" preferences hold username, password, the remember flag and login times;
	 * handleMessage writes them, so this must be set in onCreate before any message arrives.
	 */
	SharedPreferences spf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lb_activity_login);
		// The handler field is already built at this point, since field initialisers run before
		// onCreate.
		dataDao = new BasicDao(this, handler);

		cetUsername = (ClearEditText) findViewById(R.id.et_Login_user_name);
		cetPassword = (ClearEditText) findViewById(R.id.et_Login_password);
		cscRememberPassword = (CustomSimpleCheckbox) findViewById(R.id.csc_remember_password);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		tvAppType = (TextView) findViewById(R.id.app_type);		
		rlNewUserReg = (RelativeLayout) findViewById(R.id.rl_new_user_reg);
		// Modes 1 to 4, 6 and 7 set the app label; any other mode keeps the text from the layout.
		if(MyContext.APP_MODE == 2 ||
				MyContext.APP_MODE == 1 || MyContext.APP_MODE == 3 ) {
			tvAppType.setText("汇运通站点版");
		}else if(MyContext.APP_MODE == 4) {
			tvAppType.setText("汇运通客户版");
		}else if(MyContext.APP_MODE == 6 || MyContext.APP_MODE == 7) {
			tvAppType.setText("远帆货运");
		}
		spf = getSharedPreferences("android56", MODE_PRIVATE);

		// The password is restored only when the remember flag was saved as true; the username is
		// restored whenever one was saved.
		if (spf.getBoolean("isselect", false)) {
			cetPassword.setText(spf.getString("password", null));
			cscRememberPassword.setSelectedValue(true);
		}

		if (spf.getString("username", null) != null) {
			cetUsername.setText(spf.getString("username", null));
		}
		if(MyContext.APP_MODE == 3)
			rlNewUserReg.setVisibility(View.GONE);		
		
        // This fallback is shown only if the package cannot find its own info.
        String currVersion = "1.0.0.19000101";        
        try {
			currVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        tvVersion.setText(currVersion);
	}

	// 重写onKeyDown(int,KeyEvent)方法
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back ends the screen with result code 3, distinct from the online (2) and offline (1)
		// success codes.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			setResult(3);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void loginButtonClick(View v) {
		final String username = cetUsername.getText().toString();
		if (StringHelper.IsNullOrEmpty(username)) {
			Toast.makeText(this, "请输入用户名或手机号。", Toast.LENGTH_LONG).show();
			return;
		}

		final String password = cetPassword.getText().toString();
		if (StringHelper.IsNullOrEmpty(password)) {
			Toast.makeText(this, "请输入密码。", Toast.LENGTH_LONG).show();
			return;
		}

		// This message is sent only by the offline branch; the online path leaves any reply to the
		// data layer.
		Message message = new Message();
		if(MyContext.isNetworkEnable(this)) {
			progressDlg = ProgressDialog.show(this, "", "正在登录...", true);
			// 登陆服务器端
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.submit(new Runnable() {
				@Override
				public void run() {		
					dataDao.loginServer(username, password);
				}
			});
			executorService.shutdown();
		}else { // 离线登陆本地代理数据库
			// Offline login is checked on the UI thread and its result is still posted as a
			// message, so both branches finish in the same handler.
			JSONObject env = dataDao.findUserEnv(username, password);
			if(env != null) {
				MyContext.obj().assignEnvInfo(env);
				MyContext.obj().setAttr(MyContext.USERNAME, username);
				MyContext.obj().setAttr("password", password);			
				message.what = 102;
				handler.sendMessage(message);
			}else {
				message.what = 402;
				message.obj = "你还没有登录过或用户名或密码错误。";
				handler.sendMessage(message);						
			}
		}
	}

	/**
	 * Bound to the main looper, so a message sent from the worker thread is handled where views
	 * and the dialog can be touched.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// The progress dialog is closed on every message, success or error.
			if (progressDlg != null && progressDlg.isShowing())
				progressDlg.dismiss();

			SharedPreferences.Editor editor = spf.edit();
			boolean rememberPassword = cscRememberPassword.getSelectedValue();
			switch (msg.what) {
			case 101:
				// 每次登陆成功后保存用户名到本地配置，勾选记住密码时同时保存密码
				editor.putBoolean("isselect", rememberPassword);
				editor.putString("username", cetUsername.getText().toString());
				if (rememberPassword) {
					editor.putString("password", cetPassword.getText().toString());
				} else {
					editor.remove("password");
				}
				// Only online success records the login and enter times; the offline case 102
				// leaves them unchanged.
				editor.putString("last_login_time", DatetimeHelper.FormatDatetime(new java.util.Date()));
				editor.putString("last_enter_time", DatetimeHelper.FormatDatetime(new java.util.Date()));
				editor.commit();

				// Result 2 marks an online login and result 1 an offline one, so the caller can
				// tell them apart.
				setResult(2);
				finish();
				break;
			case 102:
				// 离线登陆成功后保存用户名到本地配置，勾选记住密码时同时保存密码
				editor.putBoolean("isselect", rememberPassword);
				editor.putString("username", cetUsername.getText().toString());
				if (rememberPassword) {
					editor.putString("password", cetPassword.getText().toString());
				} else {
					editor.remove("password");
				}
				editor.commit();
				setResult(1);
				finish();
				break;
			case 401:
			case 402:
			case 403:
			case 404:
				// Error codes expect msg.obj to carry the text to show; the offline failure puts a
				// string there.
				Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	public void onRegUserClick(View v) {
		Intent it = new Intent(this, RegStep1Activity.class);
		// opType "1" opens the shared registration flow for a new user; the reset-password click
		// below passes "2" to the same screen.
		it.putExtra("opType", "1");
		startActivity(it);
	}

	public void onResetPasswordClick(View v) {
		Intent it = new Intent(this, RegStep1Activity.class);
		it.putExtra("opType", "2");
		startActivity(it);
	}
}
