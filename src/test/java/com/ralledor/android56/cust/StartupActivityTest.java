/*
 * Covers both exits of the splash screen. Without a user it starts LoginActivity for a result
 * under request code 1, then returns that screen's code, here 2, as its own and finishes; with a
 * username in MyContext, a fresh splash finishes by itself with result 1.
 */
package com.ralledor.android56.cust;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralledor.android56.AppTest;
import com.ralledor.android56.MyContext;
import com.ralledor.android56.base.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class StartupActivityTest extends AppTest {

	@Test
	public void splashLeadsToLoginOrStraightBack() {
		StartupActivity splash = start(StartupActivity.class, new Intent());
		await(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
		IntentForResult toLogin = shadowOf(splash).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		assertEquals(1, toLogin.requestCode);
		shadowOf(splash).receiveResult(toLogin.intent, 2, null);
		assertEquals(2, shadowOf(splash).getResultCode());
		assertEquals(true, splash.isFinishing());

		// Set only after the first run, which has to see no user to take the login path.
		MyContext.obj().setAttr(MyContext.USERNAME, USER);
		StartupActivity loggedIn = start(StartupActivity.class, new Intent());
		await(loggedIn::isFinishing);
		assertEquals(1, shadowOf(loggedIn).getResultCode());
	}
}
