/*
 * Drives MainActivity under Robolectric through a first run, a returning user who must log in
 * again, a tab fragment's own request and the back-key exit. It also holds the helpers that print
 * a screen's texts and turn System.exit into a checked exception. The first test chains the
 * screens by hand: it reads each started activity's intent from the shadow, starts and drives that
 * activity, and feeds its result code back with receiveResult to the activity that asked.
 * Preferences written through MyContext decide which path MainActivity takes, so tests that skip
 * the intro write them before setup.
 */
package com.ralledor.android56.cust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralledor.android56.AppTest;
import com.ralledor.android56.MyContext;
import com.ralledor.android56.base.LoginActivity;
import com.ralledor.android56.service.BasicGPService;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The app's start as its users see it; the first test is also the README's start command, which
 * prints what each screen shows.
 */
public class MainActivityTest extends AppTest {

	/** The visible texts of a screen, in order. */
	static String shows(View view) {
		// Walks the view tree depth first, so texts come in layout order; a tree hidden at its
		// root gives an empty string.
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		// Two texts A and B come out as "A | B"; newlines inside a text were already flattened to
		// spaces.
		return String.join(" | ", texts);
	}

	private static void collect(View view, List<String> texts) {
		// A hidden or gone view is skipped with all its children, so text inside a hidden
		// container never shows even if the children are themselves visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are dropped, so a blank EditText leaves no empty slot between separators.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().replace('\n', ' '));
		}
		// The loop condition repeats the ViewGroup test, so a plain view runs zero iterations and
		// is never cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/**
	 * Prints one line per screen, prefixed "== " and the caller's label for it.
	 */
	private static void print(String screen, View view) {
		System.out.println("== " + screen + ": " + shows(view));
	}

	/** System.exit as a SecurityException, so that a test sees the app end. */
	static void assertExits(Runnable action) {
		// The current manager, which may be null, is kept so that finally can put it back.
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission keeps the test code running while this manager is
			// installed; only exit is refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The status goes into the message so that the catch below can check the exit used
				// status 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
			// Reached only if the action returned normally; fail throws an AssertionError, which
			// is not a RuntimeException and so escapes the catch.
			fail("the app did not exit");
		} catch (RuntimeException e) {
			// Framework code may wrap the exception, so the cause chain is walked to the first
			// SecurityException; if there is none, the last cause's message is compared instead.
			Throwable cause = e;
			while (!(cause instanceof SecurityException) && cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertEquals("exit 0", cause.getMessage());
		} finally {
			// Restored even when the assertion fails, so later tests do not run with exits
			// blocked.
			System.setSecurityManager(previous);
		}
	}

	/**
	 * Only a down event is built, because the tests call onKeyDown directly.
	 */
	private static KeyEvent back() {
		return new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
	}

	@Test
	public void firstRunGoesThroughIntroAndLoginToTheFourTabs() throws Exception {
		// the host's part: the manifest's permissions, granted as an install does
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the installed package lists as requested, read back through the
		// package manager, so the activity's permission checks see them as granted.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		// setup runs create, start, postCreate, resume and visible, so the first screen
		// MainActivity launches is already recorded by the shadow.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		FragmentTabHost dbg = (FragmentTabHost) main.findViewById(android.R.id.tabhost);

		// The first activity started is the intro, started for a result with request code 0.
		IntentForResult toIntro = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(0, toIntro.requestCode);
		WhatsNewActivity intro = start(WhatsNewActivity.class, toIntro.intent);
		ViewPager pager = (ViewPager) intro.findViewById(R.id.whatsnew_viewpager);
		// Three intro pages; selecting index 2 makes the last page current, and the third dot,
		// page2, must then show the selected drawable.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		print("引导页", intro.findViewById(android.R.id.content));
		assertEquals(R.drawable.dot_selected,
				shadowOf(((ImageView) intro.findViewById(R.id.page2)).getDrawable()).getCreatedFromResId());
		// Pressing next on the last page starts the login for a result, read from the intro below.
		click(intro, R.id.btn_next);

		IntentForResult toLogin = shadowOf(intro).getNextStartedActivityForResult();
		LoginActivity login = start(LoginActivity.class, toLogin.intent);
		((EditText) login.findViewById(R.id.et_Login_user_name)).setText(USER);
		((EditText) login.findViewById(R.id.et_Login_password)).setText(PASSWORD);
		print("登录", login.getWindow().getDecorView());
		click(login, R.id.btn_login);
		// The login's result code is read only after the login has finished.
		await(login::isFinishing);
		// Robolectric does not pass results between activities, so the login's result is handed to
		// the intro by hand; the intro then sets its own result to 2.
		shadowOf(intro).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
		assertEquals(2, shadowOf(intro).getResultCode());

		// the host binds the GPS service the app asks for
		Intent gps = new Intent(main, BasicGPService.class);
		// Registers the binder that bindService hands back for this intent, taken from a
		// BasicGPService set up by Robolectric, so the main screen's bind succeeds.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(gps,
				new ComponentName(main, BasicGPService.class),
				Robolectric.setupService(BasicGPService.class).onBind(gps));
		// Passing code 2 back to the main screen continues start-up; idling the main looper runs
		// what it posted, after which exactly one service connection is bound.
		shadowOf(main).receiveResult(toIntro.intent, 2, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

		FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		// Each tab is selected by its tag and the looper is idled so that the fragment transaction
		// runs before the content is printed.
		for (String tab : new String[] { "首页", "消息", "我的", "更多" }) {
			tabs.setCurrentTabByTag(tab);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tab, tabs.getCurrentTabTag());
			print("主界面 " + tab, main.findViewById(R.id.flContent));
		}
		assertEquals("更多", tabs.getCurrentTabTag());
		// back on the main screen, a logged-in user is not sent to the login again
		shadowOf(main).clearNextStartedActivities();
		// Clearing the started activities above means any start during this stop-and-resume cycle
		// would be the one getNextStartedActivity returns.
		controller.pause().stop().restart().start().resume();
		assertNull(shadowOf(main).getNextStartedActivity());
		// Destroying the activity releases its binding: one unbound connection matches the one
		// bound earlier.
		controller.pause().stop().destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void savedUserNotLoggedInHereGoesToLoginAndBackEnds() {
		// Marks the intro as seen and stores a user name, but without login() the session has no
		// user, so the main screen starts the login for a result.
		MyContext.prefs(RuntimeEnvironment.getApplication()).edit().putBoolean("is_first_enter", false)
				.putString("username", USER).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
		// Back on the login screen gives 3, which ends the app
		assertExits(() -> shadowOf(main).receiveResult(toLogin.intent, 3, null));
		// By the time exit is reached, the activity has also been marked finishing.
		assertTrue(main.isFinishing());
	}

	/** The main screen of a user who logged in here before. */
	private static MainActivity loggedInMain() {
		// Logs in first and then writes a returning user's preferences, so setup opens straight
		// onto the tabs and starts nothing.
		login();
		MyContext.prefs(RuntimeEnvironment.getApplication()).edit().putBoolean("is_first_enter", false)
				.putString("username", USER).commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A tab's fragment that counts the results it gets. */
	public static class Asker extends Fragment {
		/**
		 * Records only request codes and ignores result codes and data, so the list shows how
		 * often and for which request the fragment was called back.
		 */
		final List<Integer> results = new ArrayList<Integer>();

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			results.add(requestCode);
		}
	}

	@Test
	public void aTabsOwnRequestIsAnsweredOnce() {
		MainActivity main = loggedInMain();
		Asker asker = new Asker();
		String tab = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag();
		// Added under the current tab's tag without a container; executePendingTransactions
		// attaches it at once, so startActivityForResult below has a host.
		main.getSupportFragmentManager().beginTransaction().add(asker, tab).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// The support library rewrites the request code the activity sees, so the fragment should
		// get its own 7 back.
		asker.startActivityForResult(new Intent(main, QueryPriceActivity.class), 7);
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 1, null);
		// A list holding the single entry 7 shows the result reached this fragment once, with its
		// own code restored.
		assertEquals(List.of(7), asker.results);
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		MainActivity main = loggedInMain();
		assertNull(shadowOf(main).getNextStartedActivity());
		// The first back press only shows the toast.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back());
		assertEquals("再按一次退出程序", toast());
		// Idling 2100 ms passes the two-second window, so the next press counts as a first press
		// again and must not exit.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back());
		assertTrue(!main.isFinishing());
		// A third press within the window exits with status 0, and the session's user name is then
		// cleared.
		assertExits(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back()));
		assertNull(MyContext.obj().getUsername());
	}
}
