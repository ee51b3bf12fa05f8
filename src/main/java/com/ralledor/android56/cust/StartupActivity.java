/*
 * Splash screen that waits about three seconds. If MyContext has no username it then sends the
 * user to login; otherwise it closes itself with result 1. A login result of 1 or more is passed
 * back out the same way.
 */
package com.ralledor.android56.cust;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralledor.android56.BaseActivity;
import com.ralledor.android56.MyContext;
import com.ralledor.android56.base.LoginActivity;

import java.util.Timer;
import java.util.TimerTask;

public class StartupActivity extends BaseActivity {

	private int seconds = 0;
	
	/**
	 * Created on the main thread, so the timer's message is handled there rather than on the timer
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 启动等待结束; nothing happens once the user has left the startup page
			if (msg.what == 0x100 && !isFinishing()) {
				if(MyContext.obj().getUsername() == null){
					// 跳转到登录界面
					Intent it = new Intent(StartupActivity.this, LoginActivity.class);
					startActivityForResult(it, 1);
				}else{
					// 已登录，则关闭启动页
					setResult(1);
					finish();
				}
			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lb_activity_startup);
		//延迟3~4秒钟
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				seconds++;
				if (seconds > 3) {
					timer.cancel();
					handler.sendEmptyMessage(0x100);
				}
			}
		};
		// The first run at 0 ms sets seconds to 1, and the run at 3000 ms makes it 4. That passes
		// the check, cancels the timer and posts 0x100.
		timer.schedule(task, 0, 1000);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		if(requestCode == 1 && resultCode >= 1){
			// 关闭启动页
			setResult(resultCode);
			finish();
		}
	}
}
