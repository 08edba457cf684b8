/*
 * Checks each category's expert screen against the AnswerServer started before every test: its
 * title, the top-expert card, every row's name in order, and that the card and first row open the
 * same expert page. It then drives failure paths. A screen whose first page request fails must
 * show that page after a later retry, and a screen that gave up after three failures must ask
 * again on a pull to refresh. Background loads are awaited with waitUntil, and the main looper is
 * run by hand where a failed reply must be handled before the screen resumes.
 */
package com.seldelix.answer.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.seldelix.answer.activity.AppHost.rows;
import static com.seldelix.answer.activity.AppHost.tap;
import static com.seldelix.answer.activity.AppHost.waitUntil;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.seldelix.answer.stub.AnswerServer;
import com.seldelix.answer.views.MyListView;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExpertsTest {

	/**
	 * Questions the opened expert had accepted, in the order the accepted tab lists them; the
	 * all-answers tab must also start with the first one.
	 */
	private static final List<String> CHEN_ACCEPTED = Arrays.asList("初级会计职称报名需要什么条件？", "会计从业资格证书的调转怎么办理？");

	@Before
	public void setUp() {
		AppHost.serve();
	}

	/** The screen's title, card and rows; the card and the first row (the same top expert) open that expert's page. */
	private Intent experts(Class<? extends Activity> screen, String title, int topId, String... names) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		// The progress bar hides once the list request completes, so waiting on it keeps the row
		// reads from racing the load.
		waitUntil(() -> a.findViewById(R.id.ac_homeloutProgBar).getVisibility() == View.GONE);
		assertEquals(title, ((TextView) a.findViewById(R.id.expert_title)).getText().toString());
		assertEquals(names[0], ((TextView) a.findViewById(R.id.head_name)).getText().toString());
		// Rows prefix each name with a label, so the expected list is built the same way; names[0]
		// is both the card and row 1 because the top expert heads the list.
		assertEquals(Arrays.stream(names).map(n -> "用户名:" + n).collect(Collectors.toList()),
				rows(a, R.id.livstview_account_question, R.id.specialist_name));
		a.findViewById(R.id.hot_account).performClick();
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(AccountReadActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(topId, card.getIntExtra("userid", 0));
		// Row 1 is the first expert below the list header and must open the same user id as the
		// card.
		assertEquals(topId, tap(a, R.id.livstview_account_question, 1).getIntExtra("userid", 0));
		return card;
	}

	@Test
	public void eachExpertScreenShowsItsCategorysExpertsWhosePagesListTheirAnswers() {
		experts(AccountActivity.class, "财会类", 11, "陈静", "赵敏", "罗霞", "周强", "郑凯", "冯涛", "刘洋", "孙丽", "吴刚", "王芳");
		experts(JobActivity.class, "职业资格", 13, "赵敏", "孙丽");
		experts(InternetActivity.class, "计算机类", 17, "郑凯", "王芳");
		experts(OfficailActivity.class, "公务员", 15, "周强", "吴刚");
		experts(TradeActivity.class, "外贸类", 19, "冯涛", "王芳", "何平");
		// The card Intent of this screen's top expert is kept to open that expert's page below.
		Intent chen = experts(EducationActivity.class, "学历类", 11, "陈静", "罗霞", "孙丽", "高军");

		ActivityGroup page = Robolectric.buildActivity(AccountReadActivity.class, chen).setup().get();
		Activity all = page.getLocalActivityManager().getActivity("activity01");
		Activity accepted = page.getLocalActivityManager().getActivity("activity02");
		// The two tabs load separately; waiting for a full page of ten rows on one and any row on
		// the other keeps both assertions from racing their loads.
		waitUntil(() -> rows(all, R.id.livstview_allanswer_question, R.id.text_all_sname).size() == 10
				&& !rows(accepted, R.id.livstview_accpeted_question, R.id.text_all_sname).isEmpty());
		assertEquals(CHEN_ACCEPTED.get(0), rows(all, R.id.livstview_allanswer_question, R.id.text_all_sname).get(0));
		assertEquals(CHEN_ACCEPTED, rows(accepted, R.id.livstview_accpeted_question, R.id.text_all_sname));
	}

	/** The first page fails once and the server then answers again: the retry shows the first page. */
	private void retried(Class<? extends Activity> screen, int barId, int listId, int textId, String firstRow)
			throws InterruptedException {
		// With the server stopped before create, the first page request is bound to fail.
		AnswerServer.stop();
		// Only create runs here, so the screen has not resumed when the failure arrives; the
		// Userid extra is passed to every screen, including the two answer tabs.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent().putExtra("Userid", 11)).create();
		// the failed first page's reply waits on the main looper, which only the test runs
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			// Up to 200 sleeps of 50 ms, about ten seconds, while the looper stays idle, that is
			// until the failed reply has been queued.
			Thread.sleep(50);
		}
		// Started again before the queued failure is handled, so the retry it triggers gets the
		// page.
		AnswerServer.start();
		Activity a = c.start().postCreate(null).resume().visible().get();
		waitUntil(() -> a.findViewById(barId).getVisibility() == View.GONE);
		List<String> rows = rows(a, listId, textId);
		// The message names the screen and its rows so a failing case identifies itself; null
		// stands for an empty list.
		assertEquals(screen.getSimpleName() + " " + rows, firstRow, rows.isEmpty() ? null : rows.get(0));
	}

	/** The first page fails three times and the screen gives up: the next pull to refresh asks that page again. */
	private void givenUp(Class<? extends Activity> screen, String service, int listId, int textId, String firstRow)
			throws InterruptedException {
		// Three consecutive failures of the expert list service, one for each attempt the screen
		// makes before giving up.
		AnswerServer.failNext(service, 3);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen).create();
		for (int attempt = 0; attempt < 3; attempt++) {
			// each failed reply waits on the main looper; handling it asks again, the third time not
			for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				Thread.sleep(50);
			}
			// Handling each queued failure triggers the next attempt; after the third, none
			// follows.
			shadowOf(Looper.getMainLooper()).idle();
		}
		Activity a = c.start().postCreate(null).resume().visible().get();
		// Cleared so that a toast left from the failures cannot end the wait below.
		ShadowToast.reset();
		MyListView list = a.findViewById(listId);
		// A down, a 5000-pixel downward move and an up, fed in that order, make the pull gesture
		// that the list handles as a refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 5000, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 5000, 0));
		// Either rows or a toast ends the wait, so a failed refresh reaches the assertion instead
		// of waiting on rows that never come.
		waitUntil(() -> !rows(a, listId, textId).isEmpty() || ShadowToast.getLatestToast() != null);
		List<String> rows = rows(a, listId, textId);
		assertEquals(screen.getSimpleName() + " " + rows, firstRow, rows.isEmpty() ? null : rows.get(0));
	}

	@Test
	public void aFailedPageIsAskedAgain() throws InterruptedException {
		int list = R.id.livstview_account_question, name = R.id.specialist_name, bar = R.id.ac_homeloutProgBar;
		retried(AccountActivity.class, bar, list, name, "用户名:陈静");
		retried(JobActivity.class, bar, list, name, "用户名:赵敏");
		retried(InternetActivity.class, bar, list, name, "用户名:郑凯");
		retried(OfficailActivity.class, bar, list, name, "用户名:周强");
		retried(TradeActivity.class, bar, list, name, "用户名:冯涛");
		retried(EducationActivity.class, bar, list, name, "用户名:陈静");
		// The two answer tabs use their own progress bars and lists, and their rows show questions
		// rather than prefixed names.
		retried(AllAnswersActivity.class, R.id.allloutProgBar, R.id.livstview_allanswer_question, R.id.text_all_sname, CHEN_ACCEPTED.get(0));
		retried(AcceptedAnswerActivity.class, R.id.accpetloutProgBar, R.id.livstview_accpeted_question, R.id.text_all_sname, CHEN_ACCEPTED.get(0));
		givenUp(AccountActivity.class, "getExpertList.ashx", list, name, "用户名:陈静");
	}
}
