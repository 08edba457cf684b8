/*
 * Robolectric tests that drive logging in and out, the account page and the About screen against
 * the server that AppHost.serve starts. The login helper fills both fields, taps log in and pumps
 * the main looper until some toast appears, so each check reads the reply's toast. accountPage
 * chains that helper from MyAppActivity's login button and waits for the balance that the login's
 * broadcast brings. Login state is checked in the "SxbAnswer" preferences under UserName and Key.
 * Dialog buttons are tapped through AppShellTest.press, which idles the looper afterwards so the
 * button's effects have run before the next assertion.
 */
package com.seldelix.answer.activity;

import static com.seldelix.answer.activity.AppShellTest.dialog;
import static com.seldelix.answer.activity.AppShellTest.opens;
import static com.seldelix.answer.activity.AppShellTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldelix.answer.service.InstalService;
import com.seldelix.answer.utils.SharePreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in / out, my account (MyAppActivity) and About. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Uses the same preferences name that AppHost.loggedIn writes, so the tests see exactly what
	 * the app stored or removed.
	 */
	private final SharePreferenceUtil prefs = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "SxbAnswer");

	@Before
	public void setUp() {
		// Runs before every test, so server data changed by one test's login, logout or cache
		// clear starts fresh from stubs/data.json in the next.
		AppHost.serve();
	}

	/** Types into the LoginActivity the intent starts and taps log in; returns it once it has answered. */
	private static LoginActivity login(Intent intent, String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		// waitUntil below stops on any non-null toast, so a toast left from an earlier step would
		// end the wait before this request's reply arrived.
		ShadowToast.reset();
		login.findViewById(R.id.login_btn_login).performClick();
		// Returns on a refusal too; callers decide success by which toast text came.
		AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The account page, logged in as zhangsan through its login button, once it shows the balance. */
	private MyAppActivity accountPage() {
		MyAppActivity my = Robolectric.buildActivity(MyAppActivity.class).setup().get();
		my.findViewById(R.id.login_button).performClick();
		// LoginActivity is built from the intent MyAppActivity actually started, so it gets
		// whatever extras the login button put there.
		LoginActivity login = login(shadowOf(my).getNextStartedActivity(), "zhangsan", "123456");
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		// A successful login closes its screen; loginRefusesEmptyFieldsAndAWrongPassword checks
		// that a refused one stays open.
		assertTrue(login.isFinishing());
		AppHost.waitUntil(() -> "500".equals(text(my, R.id.tv_coin))); // fetched on the login's broadcast
		return my;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws
	public void aLoginShowsTheAccountUntilLogout() {
		MyAppActivity my = accountPage();
		assertEquals("zhangsan", prefs.loadStringSharedPreference("UserName"));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", prefs.loadStringSharedPreference("Key")); // MD5 of 123456
		assertEquals(View.VISIBLE, my.findViewById(R.id.userinfo).getVisibility());
		assertEquals("zhangsan", text(my, R.id.tv_UserName));
		// the avatar the login downloaded: the server's face1.png is 8 px wide, default_face 64
		assertEquals(8, ((BitmapDrawable) ((ImageView) my.findViewById(R.id.img_face)).getDrawable()).getBitmap().getWidth());
		// Each opens call only taps the view and checks the class of the next started activity;
		// none of these screens is built.
		opens(my, R.id.mypuizTab, MyPuizActivitys.class);
		opens(my, R.id.myanswerTab, MyAnswerActivity.class);
		opens(my, R.id.mywantpuizTab, MyWantPuizActivity.class);
		opens(my, R.id.nimin_login_button, AnonymityActivity.class);
		opens(my, R.id.answer_logout, AboutActivity.class);

		// Exit asks for a confirm first; the positive button logs out, removes both keys and swaps
		// the userinfo block for the unlogin one.
		my.findViewById(R.id.btn_User_Exit).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
		assertNull(prefs.loadStringSharedPreference("UserName"));
		assertNull(prefs.loadStringSharedPreference("Key"));
		assertEquals(View.VISIBLE, my.findViewById(R.id.unlogin).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.userinfo).getVisibility());
		// Tapped again while logged out, Exit shows only a toast and no dialog, so no press
		// follows.
		my.findViewById(R.id.btn_User_Exit).performClick();
		assertEquals("您还没有登录！", ShadowToast.getTextOfLatestToast());

		// a name with a '+' (a space in a query unless encoded) logs in and shows its balance
		my.findViewById(R.id.login_button).performClick();
		// The same MyAppActivity stays open, so the wait on "42" shows it refreshes its balance on
		// a second login as well.
		login(shadowOf(my).getNextStartedActivity(), "li+lei", "lilei8");
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		AppHost.waitUntil(() -> "42".equals(text(my, R.id.tv_coin)));
		assertEquals("li+lei", text(my, R.id.tv_UserName));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		// One intent serves three attempts; each login call builds a new LoginActivity from it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
		login(intent, "", "123456");
		assertEquals("用户和密码不能为空", ShadowToast.getTextOfLatestToast());
		login(intent, "zhangsan", "");
		assertEquals("用户和密码不能为空", ShadowToast.getTextOfLatestToast());
		// dialog() returns the latest AlertDialog of the test, so null proves neither empty-field
		// attempt reached the server.
		assertNull(dialog()); // the wait dialog opens only when a request starts

		LoginActivity login = login(intent, "lisi", "123456");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// The latest dialog is now the wait dialog of lisi's request, and the refusal must have
		// closed it.
		assertFalse(dialog().isShowing());
		assertNull(prefs.loadStringSharedPreference("UserName"));
		assertNull(prefs.loadStringSharedPreference("Key"));
	}

	@Test
	public void aboutShowsTheVersionAndClearingTheCacheLogsOut() {
		// Set before accountPage so that the avatar download it triggers already sees mounted
		// storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the host's SD card
		MyAppActivity my = accountPage(); // the login's avatar download is the cache
		my.findViewById(R.id.answer_logout).performClick();
		// The answer_logout button starts AboutActivity, as the first test also checks; About is
		// built from that exact intent.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
		assertEquals("1.0", text(about, R.id.about_version));

		// Clearing the cache also logs out: after the confirm, both keys are gone and the
		// still-open account page shows the unlogin block without being rebuilt.
		about.findViewById(R.id.about_cache).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("成功清除缓存", ShadowToast.getTextOfLatestToast());
		assertNull(prefs.loadStringSharedPreference("UserName"));
		assertNull(prefs.loadStringSharedPreference("Key"));
		assertEquals(View.VISIBLE, my.findViewById(R.id.unlogin).getVisibility());
		assertEquals(View.GONE, my.findViewById(R.id.userinfo).getVisibility());

		// A second clear on the same About screen finds nothing left to delete and says so
		// instead.
		about.findViewById(R.id.about_cache).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("已无缓存可删除", ShadowToast.getTextOfLatestToast());
		// the next login downloads the avatar again (8 px wide, default_face 64)
		assertEquals(8, ((BitmapDrawable) ((ImageView) accountPage().findViewById(R.id.img_face)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aboutOffersTheUpdateOnWifiAndAfterAConfirmOnMobile() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Robolectric's default network is mobile, so the first tap asks for a confirm before
		// checking for an update.
		about.findViewById(R.id.check_update_txt).performClick(); // the host's network: mobile
		assertEquals("你现在处于非wifi状态会产生数据流量费用，是否继续升级？", shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_NEGATIVE); // 确定
		// offered waits until a dialog other than the confirm becomes the latest, which is the
		// update offer.
		AlertDialog offer = offered(dialog());
		// After this switch to Wi-Fi, the second tap skips the confirm and goes straight to the
		// check.
		AppShellTest.wifi();
		about.findViewById(R.id.check_update_txt).performClick();
		// Checked immediately after the tap, before any waiting: no new dialog exists yet, so the
		// latest is still the first offer; offered then waits for the second.
		assertEquals(offer, dialog()); // no confirm on Wi-Fi
		offered(offer);
		// Only this second offer is accepted; the first was left unanswered, which is why exactly
		// one download request is expected.
		press(DialogInterface.BUTTON_POSITIVE);

		DownloadManager dm = (DownloadManager) about.getSystemService(Activity.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals("http://app-update.example/android/sxbFindAnswer.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(InstalService.class.getName(), service.getComponent().getClassName());
		// The downloaded file name carries version 1.1 while About shows 1.0, and InstalService
		// receives the same file through its appadd extra.
		assertEquals("sxbFindAnswer1.1.apk", shadowOf(shadowOf(dm).getRequest(0)).getDestination().getLastPathSegment());
		assertTrue(service.getStringExtra("appadd").endsWith("/sxbFindAnswer1.1.apk"));
	}

	/** Waits for the update dialog that follows the one shown before. */
	private static AlertDialog offered(AlertDialog before) {
		// Compares dialog identity with the one passed in and gives up after AppHost.waitUntil's
		// 10 s.
		AppHost.waitUntil(() -> dialog() != before);
		assertEquals("1.修复已知问题\n2.列表加载更快", shadowOf(dialog()).getMessage());
		return dialog();
	}
}
