/*
 * Tests the launcher MainActivity3, which hosts five pages as LocalActivityManager children inside
 * a ViewPager, and HomeActivity, its ask page. Each test sets the host's network through the
 * ConnectivityManager shadow before launching, because the update check and the no-network dialog
 * read it at start. The static helpers wifi, opens, dialog and press are also used by the other
 * test classes. Dialog and toast checks always read the latest one Robolectric recorded.
 */
package com.seldelix.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.seldelix.answer.service.InstalService;
import com.seldelix.answer.stub.AnswerServer;
import com.seldelix.answer.utils.SharePreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The app shell (MainActivity3) and the ask home (HomeActivity, page 3). */
@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

	/**
	 * Listed in pager order: the first test selects item i and then expects PAGES[i] to be live.
	 */
	private static final Class<?>[] PAGES = { ClassifyActivity.class, IndexActivity.class, HomeActivity.class,
			MyAppActivity.class, ExchangActivity.class };
	/**
	 * The three home inputs open MyWantPuizActivity when logged in and AnonymityActivity when not.
	 */
	private static final int[] INPUTS = { R.id.layout_input_frame, R.id.imageview_home_photo, R.id.imageview_home_micro };
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppHost.serve();
	}

	/** The host's network: Wi-Fi only. */
	static void wifi() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Mobile is marked disconnected as well as Wi-Fi made active, so neither the active
		// network nor the mobile entry reports a mobile connection.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Starts the launcher the manifest names, as the host does. */
	private ActivityController<MainActivity3> launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Fails early if the manifest's launcher is no longer MainActivity3.
		assertEquals(MainActivity3.class.getName(), app.getPackageManager().resolveActivity(main, 0).activityInfo.name);
		return Robolectric.buildActivity(MainActivity3.class, main).setup();
	}

	/** The group's live child activity of that class. */
	private static <T extends Activity> T page(MainActivity3 main, Class<T> cls) {
		// Child ids run activity01 to activity05 for the five pages; lookup is by class, so the
		// order of PAGES doesn't matter here.
		for (int i = 1; i <= PAGES.length; i++) {
			Activity a = main.getLocalActivityManager().getActivity("activity0" + i);
			if (cls.isInstance(a)) {
				return cls.cast(a);
			}
		}
		throw new AssertionError("no live page " + cls.getSimpleName());
	}

	/**
	 * getNextStartedActivity consumes the intent, so successive opens calls each see the screen
	 * started by their own tap.
	 */
	static void opens(Activity a, int viewId, Class<?> next) {
		a.findViewById(viewId).performClick();
		assertEquals(next.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Null only when no AlertDialog has been shown in this test; a dismissed dialog is still
	 * returned.
	 */
	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog. */
	static void press(int which) {
		dialog().getButton(which).performClick();
		// Idling runs whatever the click posted, such as dismissal or a follow-up dialog, before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fiveLivePagesAndTheNetworkDialogWhenThereIsNoNetwork() {
		// A null active network is the "no network" case that shows the settings dialog at launch.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		MainActivity3 main = launch().get();
		assertEquals("网络不可用，如果继续，请先设置网络！", shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

		ViewPager pager = main.findViewById(R.id.home_index_vPager);
		assertEquals(PAGES.length, pager.getAdapter().getCount());
		for (int i = 0; i < PAGES.length; i++) {
			pager.setCurrentItem(i);
			Activity child = page(main, PAGES[i].asSubclass(Activity.class));
			assertFalse(child.isFinishing() || child.isDestroyed());
			// The child's decor view sits directly in the pager, which shows each page's window is
			// embedded there.
			assertSame(pager, child.getWindow().getDecorView().getParent());
		}
	}

	@Test
	public void onWifiTheUpdateIsOfferedDownloadedAndInstalledWhenDone() {
		wifi();
		MainActivity3 main = launch().get();
		// The update offer arrives only after the background check has answered.
		AppHost.waitUntil(() -> dialog() != null);
		assertEquals("1.修复已知问题\n2.列表加载更快", shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);

		DownloadManager dm = (DownloadManager) main.getSystemService(Activity.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		DownloadManager.Request request = shadowOf(dm).getRequest(0); // the first id
		assertEquals("http://app-update.example/android/sxbFindAnswer.apk", shadowOf(request).getUri().toString());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(InstalService.class.getName(), service.getComponent().getClassName());
		String apk = service.getStringExtra("appadd");
		// The install service must watch the very file the request downloads to.
		assertEquals(shadowOf(request).getDestination().getLastPathSegment(), new File(apk).getName());

		// The service is run by hand because Robolectric only records startService; the service
		// then receives the completion broadcast below.
		Robolectric.buildService(InstalService.class, service).create().startCommand(0, 1);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		// Without idling, the receiver would not run and no install activity would be started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk, install.getData().getPath());
	}

	@Test
	public void anUnreachableUpdateServerOnlyAsksForANetwork() throws Exception {
		wifi();
		// With the server stopped, the update check cannot connect; the finally block restarts it
		// for the tests that follow.
		AnswerServer.stop();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream hostErr = System.err;
		// stderr is captured so that a stack trace from MainActivity3.CheckUpdate can be detected
		// after the toast.
		System.setErr(new PrintStream(err, true));
		try {
			launch();
			AppHost.waitUntil(() -> "本软件需要网络支持请打开网络连接".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setErr(hostErr);
			AnswerServer.start();
		}
		assertNull(dialog());
		assertFalse("the check went on past the toast to read the update info it has not got",
				err.toString().contains("MainActivity3.CheckUpdate"));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity3 main = launch().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// i = 0 sleeps 0 ms and i = 1 sleeps 2100 ms, more than the 2 s window, so the second Back
		// starts a new pair and only warns.
		for (int i = 0; i < 2; i++) { // more than 2 s apart: each Back only warns
			Thread.sleep(i * 2100);
			ShadowToast.reset();
			main.dispatchKeyEvent(back);
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
			assertFalse(main.isFinishing());
		}
		// This turns System.exit into an exception the test can catch, while checkPermission
		// allows everything else, including resetting the manager to null below.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// This Back comes within 2 s of the previous one, so the app exits.
			main.dispatchKeyEvent(back);
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Must be reset, or later tests in the same JVM would also have System.exit blocked.
			System.setSecurityManager(null);
		}
		// The activity was finished before exit was called.
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeSendsToTheScreensOfTheStoredLogin() {
		AppHost.loggedIn("zhangsan", "123456");
		HomeActivity home = page(launch().get(), HomeActivity.class);
		View avatar = home.findViewById(R.id.imageview_profile);
		assertEquals(View.VISIBLE, avatar.getVisibility());
		opens(home, R.id.imageview_search, SearchAnswerActivity.class);
		for (int id : INPUTS) {
			opens(home, id, MyWantPuizActivity.class);
		}
		avatar.performClick();
		Intent my = shadowOf(home).getNextStartedActivity();
		assertEquals(MyAppActivity.class.getName(), my.getComponent().getClassName());

		// A separate MyAppActivity logs out in shared preferences; home is not paused or resumed,
		// so its inputs now opening AnonymityActivity shows they read the login at tap time.
		Robolectric.buildActivity(MyAppActivity.class, my).setup().get().findViewById(R.id.btn_User_Exit).performClick();
		press(DialogInterface.BUTTON_POSITIVE); // logged out there
		for (int id : INPUTS) {
			opens(home, id, AnonymityActivity.class);
		}
	}

	@Test
	public void homeShowsTheLoginStoredSinceItWasLastShown() {
		// Home's own pause and resume, as a host drives them (the shell resumes only its last page)
		AppHost.loggedIn("zhangsan", "123456");
		// HomeActivity is built alone, so this controller drives its own pause and resume.
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		SharePreferenceUtil prefs = new SharePreferenceUtil(home, "SxbAnswer");
		controller.pause();
		prefs.removeKey("UserName"); // logged out as MyAppActivity does
		prefs.removeKey("Key");
		controller.resume();
		// After resuming without a stored login, the avatar is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.imageview_profile).getVisibility());
		opens(home, R.id.button_login, LoginActivity.class);

		controller.pause();
		AppHost.loggedIn("lisi", "654321");
		controller.resume();
		// With lisi stored, the login button is hidden and tapping it starts nothing.
		home.findViewById(R.id.button_login).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals(View.GONE, home.findViewById(R.id.button_login).getVisibility());
	}
}
