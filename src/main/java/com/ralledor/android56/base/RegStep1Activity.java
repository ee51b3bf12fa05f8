/*
 * Registers a user or resets a password using a mobile number and a password typed twice. submit
 * checks the fields on the main thread, shows a progress dialog and calls api.MemberService on a
 * worker thread. The handler then dismisses the dialog, shows the message, and closes the screen
 * on success. The opType extra chooses the service method and the texts once, in onCreate.
 */
package com.ralledor.android56.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.R;
import com.ralledor.android56.component.ClearEditText;
import com.ralledor.android56.dao.OrderDao;
import com.ralledor.android56.util.StringHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** opType "1" registers a new user, "2" sets a new password, against the server. */
public class RegStep1Activity extends BaseActivity {
	private ClearEditText cetMobile, cetPassword, cetPassword2;
	private ProgressDialog progressDialog;
	private OrderDao orderDao;
	private boolean isRegister;

	/**
	 * Runs on the main thread: what 407 means success and finishes the screen, and any other value
	 * only shows its text so the user can try again.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Toast.makeText(RegStep1Activity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			if (msg.what == 407) {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lb_activity_reg_step1);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.lb_titlebar_common);

		// "1" registers; any other value, or none, resets the password.
		isRegister = "1".equals(getIntent().getStringExtra("opType"));
		TextView title = (TextView) findViewById(R.id.tv_common_title);
		title.setText(isRegister ? "新用户注册" : "重设密码");
		ImageView btnReturn = (ImageView) findViewById(R.id.iv_common_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cetMobile = (ClearEditText) findViewById(R.id.cet_reg_mobile);
		cetPassword = (ClearEditText) findViewById(R.id.cet_reg_password);
		cetPassword2 = (ClearEditText) findViewById(R.id.cet_reg_password2);
		orderDao = new OrderDao(this, handler);
		Button btnSubmit = (Button) findViewById(R.id.btn_reg_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		String mobile = cetMobile.getText().toString();
		String password = cetPassword.getText().toString();
		// The checks run in the order mobile, password, match, and the first failure stops the
		// submit with a toast.
		if (StringHelper.IsNullOrEmpty(mobile)) {
			Toast.makeText(this, "请输入手机号。", Toast.LENGTH_LONG).show();
			return;
		}
		if (StringHelper.IsNullOrEmpty(password)) {
			Toast.makeText(this, "请输入密码。", Toast.LENGTH_LONG).show();
			return;
		}
		// The second password is compared exactly, so surrounding spaces count.
		if (!password.equals(cetPassword2.getText().toString())) {
			Toast.makeText(this, "两次输入的密码不一致。", Toast.LENGTH_LONG).show();
			return;
		}
		final JSONObject param = new JSONObject();
		try {
			param.put("mobile", mobile);
			param.put("password", password);
		} catch (JSONException e) {
			return;
		}
		// The dialog is assigned before the thread starts, so the handler's dismiss finds it.
		progressDialog = ProgressDialog.show(this, "", "正在提交...", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A result holding error_msg is a failure and its text is shown as is; any other
				// result shows a fixed success text.
				Map<String, Object> resultMap = orderDao.serviceInvoke("api.MemberService",
						isRegister ? "registerUser" : "resetPassword", param, "提交失败！请稍后重试。");
				Message msg = new Message();
				if (resultMap.containsKey("error_msg")) {
					msg.what = 406;
					msg.obj = resultMap.get("error_msg");
				} else {
					msg.what = 407;
					msg.obj = isRegister ? "注册成功，请登录。" : "密码已重设，请登录。";
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
