/*
 * Drives the login screen through online, refused, empty-field, offline and back-key cases against
 * the seeded server. The result code tells the caller how the screen ended: 2 after an online
 * login, 1 after an offline one and 3 on back. Online attempts reply on a worker thread, so those
 * tests wait with await. Field checks and offline logins finish on the main thread and need at
 * most one idle.
 */
package com.ralledor.android56.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ralledor.android56.AppTest;
import com.ralledor.android56.MyContext;
import com.ralledor.android56.R;
import com.ralledor.android56.component.CustomSimpleCheckbox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTest {

	private LoginActivity loginWith(String username, String password) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.et_Login_user_name)).setText(username);
		((EditText) login.findViewById(R.id.et_Login_password)).setText(password);
		return login;
	}

	/**
	 * With false, the shadowed connectivity service reports no active network, which sends the
	 * screen down its offline path.
	 */
	private static void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? cm.getActiveNetworkInfo() : null);
	}

	@Test
	public void onlineLoginRemembersUserAndReturns2() {
		LoginActivity login = loginWith(USER, PASSWORD);
		((CustomSimpleCheckbox) login.findViewById(R.id.csc_remember_password)).performClick();
		click(login, R.id.btn_login);
		await(login::isFinishing);
		assertEquals(2, shadowOf(login).getResultCode());
		assertEquals(USER, MyContext.obj().getUsername());
		assertEquals("杭州张记商贸", MyContext.obj().getParty().getName());
		SharedPreferences spf = login.getSharedPreferences("android56", 0);
		assertEquals(USER, spf.getString("username", null));
		assertEquals(PASSWORD, spf.getString("password", null));
		// the next start fills in the remembered user and password
		LoginActivity again = start(LoginActivity.class, new Intent());
		assertEquals(PASSWORD, text(again, R.id.et_Login_password));
	}

	@Test
	public void refusedLoginShowsServersMessage() {
		LoginActivity login = loginWith(USER, "wrong");
		click(login, R.id.btn_login);
		// The refusal text comes from the server's reply, so the test waits for it rather than
		// reading the toast once.
		await(() -> "用户名或密码错误！".equals(toast()));
		assertNull(MyContext.obj().getUsername());
	}

	@Test
	public void emptyFieldsAreAskedFor() {
		LoginActivity login = loginWith("", "");
		click(login, R.id.btn_login);
		// Empty fields are caught before any request is made, so the toast is already set right
		// after the click; the username is checked before the password.
		assertEquals("请输入用户名或手机号。", toast());
		((EditText) login.findViewById(R.id.et_Login_user_name)).setText(USER);
		click(login, R.id.btn_login);
		assertEquals("请输入密码。", toast());
	}

	@Test
	public void offlineLoginUsesTheLastOnlineLogin() {
		setOnline(false);
		LoginActivity before = loginWith(USER, PASSWORD);
		click(before, R.id.btn_login);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// With no earlier online login stored, an offline attempt is refused.
		assertEquals("你还没有登录过或用户名或密码错误。", toast());

		// login() calls the data layer directly, so this records an online login while the
		// connectivity service still reports no network. destroy then ends the session, but the
		// recorded login stays for the offline checks below.
		login();
		MyContext.obj().destroy();
		LoginActivity wrong = loginWith(USER, "654321");
		click(wrong, R.id.btn_login);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Offline, a password that differs from the recorded one is refused and the screen stays
		// open.
		assertTrue(!wrong.isFinishing());

		LoginActivity offline = loginWith(USER, PASSWORD);
		click(offline, R.id.btn_login);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The matching password logs in offline and brings back the recorded party.
		assertEquals(1, shadowOf(offline).getResultCode());
		assertEquals("P1001", MyContext.obj().getParty().getId());
		setOnline(true);
	}

	@Test
	public void backGives3AndButtonsOpenRegistration() {
		LoginActivity login = loginWith("", "");
		click(login, R.id.tv_new_user_reg);
		assertEquals("1", shadowOf(login).getNextStartedActivity().getStringExtra("opType"));
		click(login, R.id.tv_reset_password);
		assertEquals("2", shadowOf(login).getNextStartedActivity().getStringExtra("opType"));
		// The back key ends the screen with result 3.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(3, shadowOf(login).getResultCode());
	}
}
