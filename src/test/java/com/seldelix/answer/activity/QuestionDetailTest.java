/*
 * Covers the two question detail screens: the owner's and the one other users see. Both are opened
 * with the question id and awaited until their progress bar hides. Tests check the question,
 * supplements and answers shown, the lock on a paid accepted answer, replaying recordings and
 * releasing players, and cleanup on destroy. Further tests cover accepting an answer and the
 * owner's menu for adding a reward, extending and closing. The last test puts a scripted HttpUtil
 * into a screen to reach replies the server never gives. The static helpers open, row, text and
 * menu are shared by the tests.
 */
package com.seldelix.answer.activity;

import static com.seldelix.answer.activity.AppHost.loggedIn;
import static com.seldelix.answer.activity.AppHost.serve;
import static com.seldelix.answer.activity.AppHost.tap;
import static com.seldelix.answer.activity.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.seldelix.answer.net.HttpUtil;
import com.seldelix.answer.utils.FileUtils;
import com.seldelix.answer.views.PopMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class QuestionDetailTest {

	@Before
	public void setUp() {
		serve();
	}

	/** Starts a detail screen as the lists do and waits until its question is shown. */
	static <T extends Activity> T open(Class<T> screen, String id) {
		T a = Robolectric.buildActivity(screen, new Intent().putExtra("id", id)).setup().get();
		// The two screens use different progress bar ids; any other class is given the second one.
		View bar = a.findViewById(screen == QuestinContentActivity.class ? R.id.homeloutProgBar : R.id.other_homeloutProgBar);
		waitUntil(() -> bar.getVisibility() == View.GONE);
		return a;
	}

	static View row(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		// Unlike the lists in PurchaseTest, these lists are read from position 0 for their first
		// entry.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View v, int id) {
		// Line breaks are removed so expected texts can be written on one line.
		return ((TextView) v.findViewById(id)).getText().toString().replace("\n", "");
	}

	@Test
	public void questionShowsAskerBodySupplementAnswerAndPlaysItsOwnRecordingAgain() {
		loggedIn("lisi", "654321");
		String rec1 = "file://" + FileUtils.getSDPATH() + "SxbAnswer/myRecorder/rec1.mp3";
		// A 1000 ms length lets the recording finish while the looper is advanced by two seconds
		// below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec1), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// as on a device, a player used in the wrong state throws IllegalStateException
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		OtherQuestinContentActivity q = open(OtherQuestinContentActivity.class, "23");
		assertEquals("二级C语言指针数组怎么理解？", text(q.getWindow().getDecorView(), R.id.other_answer_detail_title));
		assertEquals("王五", text(q.getWindow().getDecorView(), R.id.other_answer_username));
		TextView body = q.findViewById(R.id.other_answer_question_contents);
		assertTrue(body.getText().toString().startsWith("二级C语言指针数组怎么理解？请各位老师帮忙解答"));
		// The body is rendered HTML, and its single image becomes an ImageSpan whose drawable is
		// sized later, so the test waits for its width of 16.
		ImageSpan[] images = ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class);
		assertEquals(1, images.length);
		waitUntil(() -> images[0].getDrawable().getBounds().width() == 16);
		View supplement = row(q, R.id.other_list_buchong, 0);
		assertEquals("补充1:补充语音：语音补充", text(supplement, R.id.content_buchong));
		assertEquals(View.VISIBLE, supplement.findViewById(R.id.bc_paly).getVisibility());
		// played to its end and played again: the player of the first play is released
		supplement.findViewById(R.id.bc_paly).performClick();
		// The player created last is the one this click started.
		MediaPlayer first = players.get(players.size() - 1);
		// Two seconds passes the 1000 ms length, so the first play has completed before the second
		// click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		supplement.findViewById(R.id.bc_paly).performClick();
		// The first player must have been released (END) rather than reused; with EMULATE, reuse
		// in a wrong state would throw.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertEquals("用户名:zhengkai", text(row(q, R.id.other_list_answercontent, 0), R.id.other_baselist_name));

		// The question's own recording must toggle the same way on the viewer's screen and then on
		// the owner's.
		playsTwice(q.findViewById(R.id.other_answer_button_record));
		loggedIn("王五", "wangwu88");
		playsTwice(open(QuestinContentActivity.class, "23").findViewById(R.id.answer_button_record));
	}

	@Test
	public void aClosedScreenStopsItsRecordingAndHearsNoMoreReloads() {
		loggedIn("王五", "wangwu88");
		String rec1 = "file://" + FileUtils.getSDPATH() + "SxbAnswer/myRecorder/rec1.mp3";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec1), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		for (Class<? extends Activity> screen : Arrays.asList(QuestinContentActivity.class, OtherQuestinContentActivity.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent().putExtra("id", "23")).setup();
			waitUntil(() -> c.get().findViewById(screen == QuestinContentActivity.class ? R.id.homeloutProgBar : R.id.other_homeloutProgBar).getVisibility() == View.GONE);
			c.get().findViewById(screen == QuestinContentActivity.class ? R.id.answer_button_record : R.id.other_answer_button_record).performClick();
			// The one player still playing is the recording just started, and destroying the
			// screen must release it.
			MediaPlayer playing = players.stream().filter(MediaPlayer::isPlaying).findFirst().get();
			c.destroy();
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
			// No receiver for the refresh broadcast may survive destroy either.
			assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.seldelix.answer")).isEmpty());
		}
	}

	private static void playsTwice(Button play) {
		assertEquals(View.VISIBLE, play.getVisibility());
		// Each click flips the button label between playing and stopped, twice over, so both
		// stopping and restarting are covered.
		for (String shown : new String[] { "正在播放", "点击播放", "正在播放", "点击播放" }) {
			play.performClick();
			assertEquals(shown, play.getText().toString());
		}
	}

	@Test
	public void aPaidAcceptedAnswerStaysLockedForOthersAndEachAnswerKeepsItsDate() {
		loggedIn("zhangsan", "123456");
		OtherQuestinContentActivity viewer = open(OtherQuestinContentActivity.class, "13");
		// Row 0 is the accepted answer, locked for this viewer but still showing its own date.
		View accepted = row(viewer, R.id.other_list_answercontent, 0);
		assertEquals("查看本答案需要花费30个答案豆", text(accepted, R.id.other_allselect_monryvale));
		assertEquals(View.GONE, accepted.findViewById(R.id.vicontent).getVisibility());
		assertEquals("2024-04-07 13:34:00", text(accepted, R.id.other_sele_username));
		// The next answer costs nothing, so its content shows.
		assertEquals(View.VISIBLE, row(viewer, R.id.other_list_answercontent, 1).findViewById(R.id.vicontent).getVisibility());

		loggedIn("王五", "wangwu88");
		QuestinContentActivity owner = open(QuestinContentActivity.class, "13");
		accepted = row(owner, R.id.list_answercontent, 0);
		// The owner sees the accepted answer's content and its supplement.
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.vicontent).getVisibility());
		assertEquals("2024-04-07 13:34:00", text(accepted, R.id.other_sele_username));
		assertEquals("补充：跨省调转还要在网上先提交申请。", text(accepted, R.id.other_buchong_context));
	}

	@Test
	public void ownerAcceptsAnAnswerAndTheQuestionThenReadsSolved() {
		loggedIn("zhangsan", "123456");
		QuestinContentActivity q = open(QuestinContentActivity.class, "1");
		assertEquals("补充1:补充：我用的是今年的新版教材。", text(row(q, R.id.list_buchong, 0), R.id.content_buchong));
		View first = row(q, R.id.list_answercontent, 0);
		// No answer is accepted yet, so the accepted marker is hidden.
		assertEquals(View.GONE, first.findViewById(R.id.isbase).getVisibility());
		first.findViewById(R.id.selected_bases).performClick();
		// The accept button starts the confirm screen, whose Intent is then used to build it.
		Intent accept = shadowOf(q).getNextStartedActivity();
		assertEquals(SelectedBaseActivity.class.getName(), accept.getComponent().getClassName());
		Activity select = Robolectric.buildActivity(SelectedBaseActivity.class, accept).setup().get();
		select.findViewById(R.id.yesbase).performClick();
		waitUntil(() -> "采纳成功!".equals(ShadowToast.getTextOfLatestToast()));

		// Reopening reloads from the server: the first answer is now marked, and no row offers
		// accepting again.
		q = open(QuestinContentActivity.class, "1");
		first = row(q, R.id.list_answercontent, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.isbase).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.selected_bases).getVisibility());
		assertEquals(View.GONE, row(q, R.id.list_answercontent, 1).findViewById(R.id.selected_bases).getVisibility());
	}

	/** Picks an item of the owner's menu, fills its dialog, confirms; returns the toast once the wait dialog closes. */
	static String menu(Activity q, int item, String input) {
		// Cleared so that a null result means the action showed no toast.
		ShadowToast.reset();
		if (q instanceof QuestinContentActivity) {
			q.findViewById(R.id.news_detail_refresh).performClick();
			// The owner's menu is a popup window holding a list, and the item is clicked as that
			// list would click it.
			ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
			items.performItemClick(null, item, item);
		} else {
			// nothing in the app shows this screen's copy of the menu; its listener is called as the menu would
			((PopMenu.OnItemClickListener) q).onItemClick(item);
		}
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(new int[] { 0, R.id.add_dreward, R.id.add_date, R.id.close_answer }[item])).setText(input);
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the looper lets the confirm handler show its wait dialog before it is captured
		// as the latest.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
		// The wait dialog closes once the reply is handled, and by then its toast is the latest
		// one.
		waitUntil(() -> !wait.isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	/** My questions (MyPuizActivitys), once its first page is shown. */
	private static ListView myQuestions() {
		ListView list = Robolectric.buildActivity(MyPuizActivitys.class).setup().get().findViewById(R.id.livstview_mypuiz_question);
		// Waits until the adapter holds more than two items, taken as the first page having
		// arrived.
		waitUntil(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	@Test
	public void ownerAddsRewardExtendsAndClosesThroughTheMenu() {
		loggedIn("zhangsan", "123456");
		ListView mine = myQuestions();
		// The first question's reward starts at 20; the menu adds 20, giving the 40 read back at
		// the end.
		assertEquals("20", text(mine.getAdapter().getView(1, null, mine), R.id.money_value));
		// The list's context is the screen hosting it, so the tap goes through that screen.
		Intent tapped = tap((Activity) mine.getContext(), R.id.livstview_mypuiz_question, 1);
		assertEquals("26", tapped.getStringExtra("id"));
		QuestinContentActivity q = open(QuestinContentActivity.class, "26");
		assertEquals("追加成功！", menu(q, 1, "20"));
		// An extension of 0 is refused without any toast, so the result is null.
		assertNull(menu(q, 2, "0"));
		assertEquals("延长成功！", menu(q, 2, "3"));
		assertEquals("关闭成功！", menu(q, 3, "不需要了"));
		// Once closed, a further extension gets the state-changed refusal.
		assertEquals("问题状态已改变，不能进行延长问题！", menu(q, 2, "3"));

		// the reward reads back in My questions; the close in the state the extend then meets
		mine = myQuestions();
		assertEquals("40", text(mine.getAdapter().getView(1, null, mine), R.id.money_value));
	}

	/**
	 * Replies the app handles that the server replacement never gives: the
	 * screen's own HttpUtil is swapped for one that gives them.
	 */
	@Test
	public void noAnswersAndTheOwnerTasksErrorReplies() {
		loggedIn("zhangsan", "123456");
		// a question with no answers ("AnswerInfo":"0"): the rest of the screen is still filled
		QuestinContentActivity q = open(QuestinContentActivity.class, "15");
		// The owner screen fills its answer area in a separate step, so that is awaited apart from
		// the progress bar.
		waitUntil(() -> q.findViewById(R.id.base_answercontext).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, open(OtherQuestinContentActivity.class, "15").findViewById(R.id.no_answercontext).getVisibility());

		// replies the server replacement never gives to the owner tasks: "2" (no case) and "-1"
		// (question missing: retried twice, then told)
		for (Activity a : new Activity[] { q, open(OtherQuestinContentActivity.class, "15") }) {
			List<String> asked = new ArrayList<String>();
			// Held in an array so the anonymous HttpUtil reads a reply that changes between menu
			// calls.
			String[] reply = { "2" };
			HttpUtil fake = new HttpUtil() {
				@Override
				public String getHtml(String url, String charset) {
					asked.add(url);
					return reply[0];
				}
			};
			if (a instanceof QuestinContentActivity) {
				((QuestinContentActivity) a).httpUtil = fake;
			} else {
				((OtherQuestinContentActivity) a).httpUtil = fake;
			}
			// The reply "2" matches no handled case, so adding a reward shows no toast.
			assertNull(menu(a, 1, "20"));
			reply[0] = "-1";
			// Index 0 is unused; items 1 to 3 map to the add-reward, extend and close services.
			String[] service = { null, "getAskZhuijia", "getAskYanchang", "getAskOver" };
			for (int item = 1; item <= 3; item++) {
				asked.clear();
				assertEquals("问题不存在！", menu(a, item, "1"));
				// Three requests per item: the first try and two retries, each to that item's
				// service.
				assertEquals(3, asked.size());
				for (String url : asked) {
					assertTrue(url, url.contains(service[item]));
				}
			}
			// no reply at all (network failure) or an unlisted one (an error page): told, neither a crash nor a success
			for (String unlisted : new String[] { null, "<html>502 Bad Gateway</html>" }) {
				reply[0] = unlisted;
				for (int item = 1; item <= 3; item++) {
					// A missing reply and an error page both lead to the generic error toast for
					// every item.
					assertEquals("异常错误！", menu(a, item, "1"));
				}
			}
		}
	}
}
