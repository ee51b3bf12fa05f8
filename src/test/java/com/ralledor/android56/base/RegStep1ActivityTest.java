/*
 * Exercises registration and password reset, both reached through the login screen's two links,
 * and proves success by logging in with the new details. Empty and mismatched entries are caught
 * locally and toast at once. Taken or unknown numbers are reported by the server, so those checks
 * need await.
 */
package com.ralledor.android56.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.ralledor.android56.AppTest;
import com.ralledor.android56.MyContext;
import com.ralledor.android56.R;

import org.junit.Test;

public class RegStep1ActivityTest extends AppTest {

	private static RegStep1Activity submit(String opType, String mobile, String password, String again) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		// opType only chooses which link is clicked; the registration screen reads its mode from
		// the extra that link sends, "1" to register and "2" to reset.
		click(login, "1".equals(opType) ? R.id.tv_new_user_reg : R.id.tv_reset_password);
		RegStep1Activity reg = next(login, RegStep1Activity.class);
		((EditText) reg.findViewById(R.id.cet_reg_mobile)).setText(mobile);
		((EditText) reg.findViewById(R.id.cet_reg_password)).setText(password);
		((EditText) reg.findViewById(R.id.cet_reg_password2)).setText(again);
		click(reg, R.id.btn_reg_submit);
		return reg;
	}

	private static void assertLogsIn(String username, String password) {
		// The check right after relies on the session user being set by the time loginServer
		// returns.
		login(username, password);
		assertEquals(username, MyContext.obj().getUsername());
	}

	@Test
	public void registersANewUserWhoCanThenLogIn() {
		RegStep1Activity reg = submit("1", "13700000007", "pw7", "pw7");
		await(reg::isFinishing);
		assertEquals("注册成功，请登录。", toast());
		assertLogsIn("13700000007", "pw7");
	}

	@Test
	public void resetsAPassword() {
		RegStep1Activity reg = submit("2", USER, "newpw", "newpw");
		await(reg::isFinishing);
		assertEquals("密码已重设，请登录。", toast());
		assertLogsIn(USER, "newpw");
	}

	@Test
	public void refusesEmptyUnequalAndTakenEntries() {
		submit("1", "", "a", "a");
		assertEquals("请输入手机号。", toast());
		submit("1", "13700000008", "", "");
		assertEquals("请输入密码。", toast());
		submit("1", "13700000008", "a", "b");
		assertEquals("两次输入的密码不一致。", toast());
		RegStep1Activity taken = submit("1", USER, "a", "a");
		await(() -> "该手机号已注册！".equals(toast()));
		// A refused number leaves the screen open for another try.
		assertTrue(!taken.isFinishing());
		submit("2", "13700000009", "a", "a");
		await(() -> "该手机号未注册！".equals(toast()));
	}
}
