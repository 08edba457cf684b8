/*
 * Exercises buying a locked accepted answer across the answer screens, against the AnswerServer
 * restarted before each test. A logged-in user opens a screen with an answer id and a price, and
 * waits for its progress bar to hide. The user presses a buy button, and the test checks the
 * toast, the lock panel, the rows that appear and the balance on the account screen. Further tests
 * cover server refusals, failed replies, unregistering the refresh receiver on destroy, and which
 * recording a row's play button plays.
 */
package com.seldelix.answer.activity;

import static com.seldelix.answer.activity.AppHost.loggedIn;
import static com.seldelix.answer.activity.AppHost.serve;
import static com.seldelix.answer.activity.AppHost.tap;
import static com.seldelix.answer.activity.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.stub.AnswerServer;
import com.seldelix.answer.utils.ConfigUrl;
import com.seldelix.answer.utils.FileUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The accepted answer, its purchase, and the answer lists (question 13: 王五's, price 30, accepted 1015 by chenjing). */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	@Before
	public void setUp() {
		serve();
	}

	/** The screen as the host starts it, once its answers have arrived (its progress bar is gone). */
	private static Activity answers(Class<? extends Activity> screen, String answerId, String price, int progressId) {
		// Both extras are strings; the price reappears in the lock message, such as 30 in the
		// 30-bean text.
		Intent intent = new Intent().putExtra("answerId", answerId).putExtra("price", price);
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		waitUntil(() -> a.findViewById(progressId).getVisibility() == View.GONE);
		return a;
	}

	/** Row i of the list as the list draws it (row 1 is the first, below the header). */
	private static View row(Activity a, int listId, int i) {
		ListView list = a.findViewById(listId);
		// Building the row through the adapter gives its view without a laid-out list, so any
		// position can be checked.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Going through the decor view lets both overloads share the one lookup.
		return text(a.getWindow().getDecorView(), id);
	}

	@Test
	public void aPaidAcceptedAnswerStaysLockedUntilBoughtThenShowsAndIsPaidFor() {
		loggedIn("zhangsan", "123456");
		Activity base = answers(BaseAnswerActivity.class, "1015", "30", R.id.baseinfoloutProgBar);
		ListView list = base.findViewById(R.id.base_answer_listview);
		assertEquals("查看本答案需要花费30个答案豆", text(base, R.id.select_monryvale));
		assertEquals(View.VISIBLE, base.findViewById(R.id.buy_answerinfo).getVisibility());
		// No adapter yet: the locked answer's content is only fetched after a purchase.
		assertNull(list.getAdapter());

		base.findViewById(R.id.buy_answer).performClick();
		// The adapter appearing shows that the purchase reply arrived and the content was loaded.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("购买成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, base.findViewById(R.id.buy_answerinfo).getVisibility());
		assertEquals("用户名:chenjing", text(row(base, R.id.base_answer_listview, 1), R.id.other_baselist_name));
		assertTrue(text(row(base, R.id.base_answer_listview, 1), R.id.other_baselist_context).startsWith("调转需要先到原注册地"));

		// Tapping row 1 yields the Intent for the full answer screen, which is then started with
		// it.
		Activity whole = Robolectric.buildActivity(BaseOtherActivity.class, tap(base, R.id.base_answer_listview, 1)).setup().get();
		assertTrue(text(whole, R.id.baseoeher_detail_context).startsWith("调转需要先到原注册地")); // the HTML rendered, no tags

		Activity account = Robolectric.buildActivity(MyAppActivity.class).setup().get();
		// The balance arrives asynchronously, so the test waits for any text before comparing; 470
		// is what remains after this test's one 30-bean purchase.
		waitUntil(() -> text(account, R.id.tv_coin).length() > 0);
		assertEquals("470", text(account, R.id.tv_coin));
	}

	@Test
	public void buyingWithTooFewBeansOrTwiceShowsTheServersRefusal() {
		// This user cannot cover the price of 30, so the server refuses and the lock panel stays
		// visible.
		loggedIn("lisi", "654321");
		Activity poor = answers(BaseAnswerActivity.class, "1015", "30", R.id.baseinfoloutProgBar);
		poor.findViewById(R.id.buy_answer).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("答案豆余额不足，请到网站充值！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, poor.findViewById(R.id.buy_answerinfo).getVisibility());

		loggedIn("zhangsan", "123456");
		Activity twice = answers(BaseAnswerActivity.class, "1037", "20", R.id.baseinfoloutProgBar);
		// Toasts are not reset within the test, so three in all means the earlier refusal plus one
		// for each press: first a success, then the already-bought refusal.
		twice.findViewById(R.id.buy_answer).performClick();
		twice.findViewById(R.id.buy_answer).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() == 3);
		assertTrue(ShadowToast.showedToast("购买成功！"));
		assertEquals("已经购买！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bothAnswerListsShowTheOtherAnswersAndLockThePaidAcceptedOne() {
		loggedIn("zhangsan", "123456");
		Activity other = answers(OtherAnswerActivity.class, "1015", "30", R.id.otherloutProgBar);
		assertEquals("查看本答案需要花费30个答案豆", text(other, R.id.otherselect_monryvale));
		assertEquals(View.VISIBLE, other.findViewById(R.id.otherbuy_answerinfo).getVisibility());
		assertEquals("用户名:liuyang", text(row(other, R.id.livstview_otheranswer_question, 1), R.id.other_baselist_name));

		Activity two = answers(TwoOtherAnswerActivity.class, "1015", "30", R.id.otherloutProgBar);
		// On this screen the locked accepted answer is row 1 itself, with its content hidden, and
		// the other answers follow.
		View accepted = row(two, R.id.livstview_otheranswer_question, 1);
		assertEquals("查看本答案需要花费30个答案豆", text(accepted, R.id.other_allselect_monryvale));
		assertEquals(View.GONE, accepted.findViewById(R.id.vicontent).getVisibility());
		assertEquals("用户名:liuyang", text(row(two, R.id.livstview_otheranswer_question, 2), R.id.other_baselist_name));
	}

	@Test
	public void theOtherAnswersScreenBuysTheLockedAnswerByItsOwnButtonOrByItsRow() {
		// question 5 (zhangsan's, price 10) once its only answer, 1005 by chenjing, is accepted
		new HttpUtil().getHtml(ConfigUrl.selectBaseUrl + "zhangsan&ansid=1005", "UTF-8");
		answers(OtherAnswerActivity.class, "1005", "10", R.id.otherloutProgBar).findViewById(R.id.otherbuy_answer).performClick();
		// Nobody is logged in yet, so the buy button answers with a login prompt.
		assertEquals("您还没有登录,请登录", ShadowToast.getTextOfLatestToast());
		loggedIn("lisi", "654321");
		answers(OtherAnswerActivity.class, "1005", "10", R.id.otherloutProgBar).findViewById(R.id.otherbuy_answer).performClick();
		waitUntil(() -> "答案豆余额不足，请到网站充值！".equals(ShadowToast.getTextOfLatestToast()));

		loggedIn("liuyang", "zj12");
		Activity only = answers(OtherAnswerActivity.class, "1005", "10", R.id.otherloutProgBar);
		ListView list = only.findViewById(R.id.livstview_otheranswer_question);
		// Locked until bought, as on the other screen; this user can afford the price of 10.
		assertNull(list.getAdapter());
		only.findViewById(R.id.otherbuy_answer).performClick();
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(View.GONE, only.findViewById(R.id.otherbuy_answerinfo).getVisibility());
		assertEquals("用户名:chenjing", text(row(only, R.id.livstview_otheranswer_question, 1), R.id.other_baselist_name));

		// question 13: liuyang's own answer, then the locked accepted one with its own buy button
		Activity other = answers(OtherAnswerActivity.class, "1015", "30", R.id.otherloutProgBar);
		// The user's own answer is row 1, so the locked accepted answer is row 2, and its row
		// button buys it just as the screen's button does.
		row(other, R.id.livstview_otheranswer_question, 2).findViewById(R.id.other_allbuy_answer).performClick();
		waitUntil(() -> other.findViewById(R.id.otherbuy_answerinfo).getVisibility() == View.GONE);
		// After buying, the row's content is shown and the screen-level lock panel is hidden too.
		assertEquals(View.VISIBLE, row(other, R.id.livstview_otheranswer_question, 2).findViewById(R.id.vicontent).getVisibility());
		Activity account = Robolectric.buildActivity(MyAppActivity.class).setup().get();
		waitUntil(() -> text(account, R.id.tv_coin).length() > 0);
		assertEquals("60", text(account, R.id.tv_coin)); // 100 - 10 - 30
	}

	@Test
	public void aPurchaseOrAcceptanceWithoutAReplyIsAnErrorNotASuccess() {
		loggedIn("zhangsan", "123456");
		// Four failures, one for each purchase press below, each made on a freshly opened screen,
		// so none can succeed.
		AnswerServer.failNext("getbuyanswer.ashx", 4);
		answers(BaseAnswerActivity.class, "1015", "30", R.id.baseinfoloutProgBar).findViewById(R.id.buy_answer).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() == 1);
		answers(OtherAnswerActivity.class, "1015", "30", R.id.otherloutProgBar).findViewById(R.id.otherbuy_answer).performClick();
		// Each press must add exactly one toast, which the cumulative count checks.
		waitUntil(() -> ShadowToast.shownToastCount() == 2);
		row(answers(OtherAnswerActivity.class, "1015", "30", R.id.otherloutProgBar), R.id.livstview_otheranswer_question, 2)
				.findViewById(R.id.other_allbuy_answer).performClick(); // the row's own button
		waitUntil(() -> ShadowToast.shownToastCount() == 3);
		row(answers(TwoOtherAnswerActivity.class, "1015", "30", R.id.otherloutProgBar), R.id.livstview_otheranswer_question, 1)
				.findViewById(R.id.other_allbuy_answer).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() == 4);
		assertFalse(ShadowToast.showedToast("购买成功！"));
		// The purchase error toast ends in a full-width mark, while the acceptance error below
		// ends in an ASCII one.
		assertEquals("异常错误！", ShadowToast.getTextOfLatestToast());

		AnswerServer.failNext("getcainaanswer.ashx", 1);
		// The accept screen takes the answer id as a string extra under "id".
		Robolectric.buildActivity(SelectedBaseActivity.class, new Intent().putExtra("id", "1001")).setup().get()
				.findViewById(R.id.yesbase).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() == 5);
		assertEquals("异常错误!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAnswerScreensStopListeningForRefreshesOnceDestroyed() {
		Intent intent = new Intent().putExtra("answerId", "1015").putExtra("price", "30");
		for (Class<? extends Activity> screen : Arrays.asList(BaseAnswerActivity.class, OtherAnswerActivity.class, TwoOtherAnswerActivity.class)) {
			// Setup registers whatever the screen listens on, and destroy must undo it for each of
			// the three screens.
			Robolectric.buildActivity(screen, intent).setup().destroy();
		}
		// The refresh broadcast the answer screens listen on must have no receiver left.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("com.seldelix.answer")));
	}

	@Test
	public void anAnswersPlayButtonPlaysThatAnswersRecording() {
		// The file URI the app is expected to build from its storage root and the recording's
		// name.
		DataSource own = DataSource.toDataSource("file://" + FileUtils.getSDPATH() + "SxbAnswer/myRecorder/rec2.mp3");
		List<DataSource> played = new ArrayList<DataSource>();
		// Records each data source the player is given and reports a 1000 ms length, so the test
		// sees exactly which file was played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		loggedIn("lisi", "654321");
		// question 24 (lisi's): the accepted answer 1033 carries rec2.mp3, the other answer none
		Activity two = answers(TwoOtherAnswerActivity.class, "1033", "30", R.id.otherloutProgBar);
		View withRecording = row(two, R.id.livstview_otheranswer_question, 1);
		// Row 2 is built as well, so drawing a later row must not change what row 1's button
		// plays.
		row(two, R.id.livstview_otheranswer_question, 2);
		withRecording.findViewById(R.id.other_answer_paly).performClick();
		assertTrue("the button of row 1 must play row 1's rec2.mp3", played.equals(Collections.singletonList(own)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // plays to the end: the adapter's playState is static
	}
}
